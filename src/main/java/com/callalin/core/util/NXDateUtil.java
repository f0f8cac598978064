/*
 * Formats the time zone's offset at this instant, so daylight saving time is counted while it is
 * in effect.
 */
package com.callalin.core.util;

import java.util.Locale;
import java.util.TimeZone;

public class NXDateUtil {

    /**
     * The device time zone's current offset from UTC, e.g. "+09:00" or "-03:30".
     */
    public static String getCurrentTimeZoneOffset() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken before the absolute value, so both parts come out positive: -210
        // minutes gives "-03:30", not "-03:-30".
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
