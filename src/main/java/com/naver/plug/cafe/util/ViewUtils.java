/*
 * Static helpers that turn dp into pixels by the current orientation and apply pixel margins.
 */
package com.naver.plug.cafe.util;

import android.view.View;
import android.view.ViewGroup;

import com.naver.glink.android.sdk.GlinkSdk;

/**
 * View sizes for the community screens, in pixels.
 */
public class ViewUtils {

    /**
     * Sets the view's margins (pixels); its layout params must be margin params.
     */
    public static void setMargins(View view, int left, int top, int right, int bottom) {
        // Throws ClassCastException if the params are not margin params, and NullPointerException
        // if the view has none yet.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        // Setting the params again makes the view lay itself out with the new margins.
        view.setLayoutParams(params);
    }

    /**
     * The size in pixels of dp: the portrait value, or the landscape one in landscape.
     */
    public static int responsiveSize(float portraitDp, float landscapeDp) {
        float dp = GlinkSdk.isLandscape() ? landscapeDp : portraitDp;
        // Rounds to the nearest pixel: 10dp at density 1.5 gives 15, and 10.3dp gives 15.45, which
        // rounds to 15.
        return Math.round(dp * GlinkSdk.getApplicationContext().getResources().getDisplayMetrics().density);
    }
}
