/*
 * A single shared logger whose on/off switch lives in one instance, so disabling it silences every
 * caller.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/**
 * The community screens' log, written to the "CafeLogger" tag while it is enabled.
 */
public class CafeLogger {

    private static final String TAG = "CafeLogger";
    private static final CafeLogger INSTANCE = new CafeLogger();

    /**
     * On until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public static CafeLogger getInstance() {
        return INSTANCE;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Logs that a list starts (true) or stops (false) refreshing.
     */
    public void setRefreshing(boolean refreshing) {
        // Goes through log, so it is dropped while disabled; it prints e.g. "refreshing: true".
        log("refreshing: " + refreshing);
    }

    public void log(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
