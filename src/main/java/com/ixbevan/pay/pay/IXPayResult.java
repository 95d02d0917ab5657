/*
 * Immutable payment result. The order id and the user's id and name are set in the constructor and
 * read only through getters.
 */
package com.ixbevan.pay.pay;

public class IXPayResult {
	private String orderId;
	private String userId;
	private String userName;

	public IXPayResult(String orderId, String userId, String userName) {
		this.orderId = orderId;
		this.userId = userId;
		this.userName = userName;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
