/*
 * Thin wrappers over android.util.Log: log writes at info level, trace at debug level, and
 * logException at error level with the exception's text and stack trace.
 */
package com.ixbevan.crm.report;

import android.util.Log;

public class CrmLog {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void trace(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logException(String tag, Exception ex) {
        Log.e(tag, ex.toString(), ex);
    }
}
