/*
 * Sends SDK messages to Android's log at info, debug, warning and error levels, all under the one
 * tag so they can be filtered together.
 */
package com.callalin.nexonanalyticssdk.util;

import android.util.Log;

/**
 * The SDK's logcat output, under one tag.
 */
public class NxLogcat
{
    private static final String TAG = "NxAnalytics";

    public static void i(String message)
    {
        Log.i(TAG, message);
    }

    public static void d(String message)
    {
        Log.d(TAG, message);
    }

    public static void w(String message)
    {
        Log.w(TAG, message);
    }

    public static void e(String message)
    {
        Log.e(TAG, message);
    }
}
