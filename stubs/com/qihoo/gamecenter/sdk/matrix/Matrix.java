/*
 * Stand-in for the channel SDK's entry point (a sign-in and billing service that is not rebuilt
 * here). invokeActivity keeps the intent it was given and answers with the data that a test set
 * for that function_code; otherwise it answers as a user who closes each screen: login and
 * account switch cancelled, pay cancelled (unpaid), exit declined.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

import java.util.HashMap;
import java.util.Map;

public class Matrix {
    private static final Map<Integer, String> answers = new HashMap<Integer, String>();
    private static Intent lastIntent;
    private static boolean initialized;

    public static void init(Context context) {
        initialized = true;
    }

    public static void destroy(Context context) {
        initialized = false;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The channel's app id: the manifest meta-data QHOPENSDK_APPID, or 0 without it. */
    public static int getAppId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            return metaData == null ? 0 : metaData.getInt("QHOPENSDK_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        lastIntent = intent;
        int functionCode = intent.getIntExtra("function_code", 0);
        String answer = answers.remove(functionCode);
        if (answer == null) {
            answer = functionCode == 1025 ? "{\"error_code\":-1}" : functionCode == 2050 ? "{\"which\":0}" : "{\"errno\":-1}";
        }
        // The callback runs at once on the calling thread and no activity is started, unlike the
        // channel SDK, which opens its screen and answers after the user leaves it.
        callback.onFinished(answer);
    }

    /** Sets the data that the next screen with this function_code answers with. */
    public static void setAnswer(int functionCode, String data) {
        answers.put(functionCode, data);
    }

    public static Intent getLastIntent() {
        return lastIntent;
    }

    /** Forgets the answers and the last intent. */
    public static void reset() {
        answers.clear();
        lastIntent = null;
    }
}
