package com.naver.plug.cafe.util;

import android.net.Uri;

/**
 * Image addresses as Uris for Glide.
 */
public class ImageUriUtil {

    /**
     * Parses the text as it is, without encoding or checking it.
     */
    public static Uri toUri(String url) {
        return Uri.parse(url);
    }
}
