/*
 * Each method forwards its arguments unchanged to ViewUtils, so results and preconditions are
 * those of ViewUtils.
 */
package com.naver.plug.cafe.util;

import android.view.View;

/**
 * ViewUtils under the names the full banner uses.
 */
public class ViewLayoutUtil {

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        ViewUtils.setMargins(view, left, top, right, bottom);
    }

    public static int scaledSize(float portraitDp, float landscapeDp) {
        return ViewUtils.responsiveSize(portraitDp, landscapeDp);
    }
}
