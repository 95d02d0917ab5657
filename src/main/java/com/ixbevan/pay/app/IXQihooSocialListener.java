/*
 * Declares a single callback, onFinished, that receives a result string.
 */
package com.ixbevan.pay.app;

public interface IXQihooSocialListener {
	public void onFinished(String data);


}
