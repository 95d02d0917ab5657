/*
 * Callback for the SDK's exit step, which is given the activity and a showExitDialog flag.
 */
package com.ixbevan.pay.app;

import android.app.Activity;

public interface IXExitListener {
	public void onExit(Activity activity, boolean showExitDialog);
}
