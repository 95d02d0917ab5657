/*
 * Small app helpers: a network check that tells the user when the device is offline, and the app's
 * label and version name read from the package manager.
 */
package com.ixbevan.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ixbevan.crm.report.DpUtil;

public class AppUtils {

	/**
	 * 无网络时提示并返回false
	 */
	public static boolean checkNetwork(Context context) {
		if (DpUtil.isNetworkAvailable(context)) {
			return true;
		}
		// Toast.makeText needs a thread with a Looper, so call this from the main thread.
		Toast.makeText(context, "网络不可用，请检查网络设置", Toast.LENGTH_SHORT).show();
		return false;
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
