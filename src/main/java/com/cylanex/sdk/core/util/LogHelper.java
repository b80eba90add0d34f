/*
 * Sends debug and error messages to Logcat under one tag; String.valueOf turns a null message into
 * the text "null" before it reaches Log.
 */
package com.cylanex.sdk.core.util;

import android.util.Log;

/**
 * 日志帮助类
 */
public class LogHelper {
    private static final String TAG = "CylaNexSDK";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
