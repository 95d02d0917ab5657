/*
 * Login callbacks: success with the user, failure with a message, or logout. ExampleGameActivity
 * implements all three.
 */
package com.ixbevan.pay.login;

public interface IXUserActionListener {
	public void onLoginSuccess(IXUser user);

	public void onLoginFail(String msg);

	public void onLogout();
}
