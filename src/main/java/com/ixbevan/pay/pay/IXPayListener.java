/*
 * Payment outcomes: success or pending with an IXPayResult, or failure with a message.
 */
package com.ixbevan.pay.pay;

public interface IXPayListener {
	public void onSuccess(IXPayResult result);

	public void onPending(IXPayResult result);

	public void onFail(String msg);
}
