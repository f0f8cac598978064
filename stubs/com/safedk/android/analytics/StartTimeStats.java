package com.safedk.android.analytics;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for SafeDK's start-time statistics (outside code): measures the real elapsed time of a
 * method between startMeasure and stopMeasure. A stop with no start is ignored.
 */
public class StartTimeStats {

    private static final StartTimeStats INSTANCE = new StartTimeStats();

    private final Map<String, Long> started = new HashMap<>();

    public static StartTimeStats getInstance() {
        return INSTANCE;
    }

    public synchronized void startMeasure(String sdkPackage, String method) {
        started.put(method, SystemClock.elapsedRealtime());
    }

    public synchronized void stopMeasure(String method) {
        Long start = started.remove(method);
        if (start == null) {
            return;
        }
        long took = SystemClock.elapsedRealtime() - start;
        Log.d("SafeDK", method + " took " + took + " ms");
    }
}
