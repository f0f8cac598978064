/*
 * Gives null-or-empty and null-or-blank checks and their negations; isNullOrEmpty runs the same
 * test as isNull.
 */
package com.callalin.core.util;

/**
 * String checks. "Null" here means null or empty; "blank" also counts text of only whitespace.
 */
public class NXStringUtil {

    public static boolean isNull(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotNull(String value) {
        return !isNull(value);
    }

    public static boolean isNullOrEmpty(String value) {
        return isNull(value);
    }

    public static boolean isNullOrBlank(String value) {
        // Example: "  " passes isNotNull but counts as blank here. trim drops every character up
        // to the space code, tabs and newlines included.
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isNullOrBlank(value);
    }
}
