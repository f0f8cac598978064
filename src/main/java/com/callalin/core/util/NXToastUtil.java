/*
 * Shows a toast at once; Toast needs a thread with a Looper, normally the main thread.
 */
package com.callalin.core.util;

import android.content.Context;
import android.widget.Toast;

public class NXToastUtil {

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void show(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}
