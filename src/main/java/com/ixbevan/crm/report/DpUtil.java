/*
 * Static helpers for converting dp to pixels, checking connectivity and reading the application's
 * manifest meta-data.
 */
package com.ixbevan.crm.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class DpUtil {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 33 dp at
        // density 1.5 is 49.5, plus 0.5 gives 50.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and an absent active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 读取AndroidManifest.xml中application的meta-data，没有时返回""
     */
    public static String getConfigValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Meta-data that is not a string is turned into text, so an integer 100 comes back as
            // "100". A missing key or an absent meta-data bundle gives "".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getCookieValue(Context context, String key) {
        // Reads the same manifest meta-data as getConfigValue and has no separate store.
        return getConfigValue(context, key);
    }
}
