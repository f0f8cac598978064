/*
 * Adds the image type to an address as a query parameter.
 */
package com.naver.plug.moot.util;

import android.net.Uri;

/**
 * A moot image's address for one of MootAccount's image types: the type as the "type" query
 * parameter.
 */
public class MootUrlBuilder {

    public static String build(String url, String type) {
        // appendQueryParameter encodes the value and joins it with & if a query exists: "img.png"
        // with "banner_portrait_main" gives "img.png?type=banner_portrait_main".
        return Uri.parse(url).buildUpon().appendQueryParameter("type", type).build().toString();
    }

    public static String buildMediaUrl(String url, String type) {
        return build(url, type);
    }
}
