/*
 * Static helper that tells whether an activity is missing, finishing or destroyed.
 */
package kr.co.callalin.mdev.android.util;

import android.app.Activity;

public class NXActivityUtil {

    /**
     * True when there is no activity, or it is finishing or destroyed.
     */
    public static boolean isNotRunningActivity(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
