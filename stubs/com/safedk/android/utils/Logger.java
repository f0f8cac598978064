package com.safedk.android.utils;

import android.util.Log;

/** Stand-in for SafeDK's logger (outside code): writes to android.util.Log. */
public class Logger {

    private static final String TAG = "SafeDK";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
