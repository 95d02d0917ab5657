/*
 * Small working replacement for the maker's stats SDK (the SDK itself is not available). It keeps
 * the init values, creates StatData.current on init, and writes each event and the exit as one
 * android.util.Log line with the tag "AStatAgent".
 */
package com.ixbevan.stat;

import android.content.Context;
import android.util.Log;

import com.ixbevan.stat.data.StatData;

import java.util.Map;
import java.util.TreeMap;

public class AStatAgent {
    public static final String TAG = "AStatAgent";

    public static String initType;
    public static String appId;
    public static boolean debug;
    public static String sdkVersion;
    public static String channel;
    public static String appVersion;

    public static void setInitType(Context context, String type, String appId) {
        AStatAgent.initType = type;
        AStatAgent.appId = appId;
    }

    public static void setDebug(boolean debug) {
        AStatAgent.debug = debug;
    }

    public static void setpaySdkInfo(Context context, String sdkVersion, String channel, String appVersion, String appId) {
        AStatAgent.sdkVersion = sdkVersion;
        AStatAgent.channel = channel;
        AStatAgent.appVersion = appVersion;
        AStatAgent.appId = appId;
    }

    public static void init(Context context) {
        StatData.current = new StatData();
    }

    public static void event(Context context, String name, Map<String, String> values) {
        Log.i(TAG, "event " + name + " " + new TreeMap<String, String>(values));
    }

    public static void OnExit(int code) {
        Log.i(TAG, "exit " + code);
    }
}
