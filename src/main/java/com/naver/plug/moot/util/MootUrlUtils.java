/*
 * Forwards to MootUrlBuilder.build unchanged, so both give the same result for the same arguments.
 */
package com.naver.plug.moot.util;

/**
 * MootUrlBuilder under the name the main banner uses.
 */
public class MootUrlUtils {

    public static String buildUrl(String url, String type) {
        return MootUrlBuilder.build(url, type);
    }
}
