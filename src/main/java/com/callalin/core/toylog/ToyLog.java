/*
 * Writes SDK log lines to Android's log: d at debug level, e at error level, and it at info level
 * with the check code in square brackets. All three build their text through format.
 */
package com.callalin.core.toylog;

import android.util.Log;

import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;

/**
 * The toy SDK's logger. A message may be followed by key and value pairs, e.g.
 * d("Login failed.", "error", text) logs "Login failed. error : text".
 */
public class ToyLog {

    private static final String TAG = "ToyLog";

    public static void d(String message, Object... keyValues) {
        Log.d(TAG, format(message, keyValues));
    }

    public static void e(String message, Object... keyValues) {
        Log.e(TAG, format(message, keyValues));
    }

    /**
     * Logs a step of an integration check, tagged with its code.
     */
    public static void it(NXToyIntegrationTestCode code, String... messageAndKeyValues) {
        // The first string is the message and the rest are key and value pairs. For example,
        // it(ActivateGoogleSignIn, "Done.", "user", "x") logs "[ActivateGoogleSignIn] Done. user :
        // x".
        String message = messageAndKeyValues.length > 0 ? messageAndKeyValues[0] : "";
        Object[] keyValues = new Object[Math.max(0, messageAndKeyValues.length - 1)];
        System.arraycopy(messageAndKeyValues, 1, keyValues, 0, keyValues.length);
        Log.i(TAG, "[" + code + "] " + format(message, keyValues));
    }

    private static String format(String message, Object... keyValues) {
        // A null message prints as "null" rather than failing.
        StringBuilder builder = new StringBuilder(String.valueOf(message));
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.append(i == 0 ? " " : ", ").append(keyValues[i]);
            // With an odd count the last key prints alone: ("a", 1, "b") gives " a : 1, b".
            if (i + 1 < keyValues.length) {
                builder.append(" : ").append(keyValues[i + 1]);
            }
        }
        return builder.toString();
    }
}
