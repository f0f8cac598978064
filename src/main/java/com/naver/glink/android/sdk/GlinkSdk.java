package com.naver.glink.android.sdk;

import android.app.Activity;

/**
 * The community SDK's entry: start() opens the community window over an activity.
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

    private static Listener listener;

    public static void start(Activity activity, Listener listener) {
        GlinkSdk.listener = listener;
    }
}
