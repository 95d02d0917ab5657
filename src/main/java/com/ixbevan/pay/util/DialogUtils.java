/*
 * Shows a spinning progress dialog that the user can cancel, and dismisses dialogs without failing
 * when one is null or already hidden.
 */
package com.ixbevan.pay.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

public class DialogUtils {

	/**
	 * 显示可取消的加载框
	 */
	public static Dialog showLoading(Activity activity, String msg, DialogInterface.OnCancelListener listener) {
		// The dialog is both indeterminate and cancelable, and the listener runs when the user
		// cancels it.
		return ProgressDialog.show(activity, null, msg, true, true, listener);
	}

	public static void dismiss(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
