/*
 * Result of an order request. OrderTask fills orderId and notifyUri from the reply's order_id and
 * notify_uri.
 */
package com.ixbevan.pay.model;

public class OrderInfo {
	public String orderId;
	public String notifyUri;
}
