/*
 * Writes patcher messages to Android's log under one tag, one method per level; log maps to
 * verbose and debug maps to debug output.
 */
package com.callalin.pub.bar;

import android.util.Log;

/**
 * Patcher log, written to the Android log under one tag.
 */
class NXDebugLog
{
    private static final String TAG = "NXPatcher";

    static void debug(String message)
    {
        Log.d(TAG, message);
    }

    static void info(String message)
    {
        Log.i(TAG, message);
    }

    static void log(String message)
    {
        Log.v(TAG, message);
    }

    static void warn(String message)
    {
        Log.w(TAG, message);
    }

    static void error(String message)
    {
        Log.e(TAG, message);
    }
}
