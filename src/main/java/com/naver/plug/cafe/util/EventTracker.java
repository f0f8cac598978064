/*
 * Writes each statistics event to Logcat at debug level, prefixed with "scene" or "occur". Nothing
 * else is done with the events here.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

/**
 * Records the community's statistics events in the "EventTracker" log.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    public static void trackScene(JackpotEvent.SCENE_ENTER scene) {
        Log.d(TAG, "scene " + scene);
    }

    public static void track(JackpotEvent.OCCUR occur) {
        Log.d(TAG, "occur " + occur);
    }
}
