/*
 * Shares one Gson instance across all calls and threads, which Gson supports. Malformed JSON
 * passed to fromObject makes Gson throw JsonSyntaxException.
 */
package com.callalin.core.util;

import com.google.gson.Gson;

/**
 * JSON through Gson: objects are written and read by their field names.
 */
public class NXJsonUtil {

    private static final Gson GSON = new Gson();

    public NXJsonUtil() {
    }

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromObject(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
