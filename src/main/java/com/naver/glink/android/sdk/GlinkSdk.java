/*
 * Holds, as statics, the state the community window shares. start() records the application
 * context and the listener, then has FragmentViewManager replace any open window with a new one
 * over the activity. The other getters read resources through the stored context, so they need
 * start() to have run first. All callers share one ViewResizer instance.
 */
package com.naver.glink.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;

/**
 * The community SDK's entry: start() opens the community window over an activity and keeps the
 * caller's listener. The screens read the orientation, the screen size and the moot mode setting
 * (glink_moot_mode) here.
 */
public class GlinkSdk {

    /**
     * What the window tells its caller.
     */
    public interface Listener {
        void onClickBanner(String meta);

        void onClosed();

        void onError(String detail);
    }

    private static final ViewResizer VIEW_RESIZER = new ViewResizer();

    private static Context applicationContext;
    private static Listener listener;

    /**
     * A window still open is closed first, and its caller hears it.
     */
    public static void start(Activity activity, Listener listener) {
        // The window already open is dismissed before the new caller's context and listener are
        // stored.
        FragmentViewManager.getInstance().close();
        applicationContext = activity.getApplicationContext();
        GlinkSdk.listener = listener;
        FragmentViewManager.getInstance().open(activity);
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static Listener getListener() {
        return listener;
    }

    /**
     * Read from a boolean resource, so the value can differ per resource configuration;
     * isMootEnabled returns the same value.
     */
    public static boolean isMootMode() {
        return applicationContext.getResources().getBoolean(R.bool.glink_moot_mode);
    }

    public static boolean isMootEnabled() {
        return isMootMode();
    }

    /**
     * Follows the current configuration, so the answer changes with rotation rather than being
     * fixed at start().
     */
    public static boolean isLandscape() {
        return applicationContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static ScreenSize getScreenSize() {
        // Only the width is captured, in pixels of the display at the moment of the call.
        return new ScreenSize(applicationContext.getResources().getDisplayMetrics().widthPixels);
    }

    public static ViewResizer getViewResizer() {
        return VIEW_RESIZER;
    }

    public static ViewResizer getSizeHelper() {
        return VIEW_RESIZER;
    }

    /**
     * Posted on the community's bus when data a screen waits for has arrived (a search's results).
     */
    public static class SdkEvent {
    }

    public static class ScreenSize {
        /**
         * In pixels.
         */
        public final int width;

        ScreenSize(int width) {
            this.width = width;
        }
    }

    /**
     * Sizes views in dp.
     */
    public static class ViewResizer {

        /**
         * Converts dp to pixels with the view's display density and rounds. At density 2.75, a 100
         * dp width becomes 275 px and 33 dp becomes 91 px (90.75 rounded). The view must already
         * have layout params; they are changed in place and set again so the view lays out anew.
         */
        public void resize(View view, int widthDp, int heightDp) {
            float density = view.getResources().getDisplayMetrics().density;
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.width = Math.round(widthDp * density);
            params.height = Math.round(heightDp * density);
            view.setLayoutParams(params);
        }

        public void setSize(View view, int widthDp, int heightDp) {
            resize(view, widthDp, heightDp);
        }
    }
}
