/*
 * Wraps the sign-in service for the community. The access token is looked up from the service on
 * every call rather than cached here. Changes in sign-in state are announced on the bus as
 * LoginEvent after the service has acted.
 */
package com.naver.plug.cafe.login;

import android.content.Context;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.util.bus.EventBusHolder;

import cafesignin.CafeSignIn;

/**
 * The community member signed in through the sign-in service; the server calls carry the member's
 * access token. A sign-in or sign-out posts LoginEvent on the community's bus.
 */
public class LoginHelper {

    public static class LoginEvent {
        public final boolean loggedIn;

        public LoginEvent(boolean loggedIn) {
            this.loggedIn = loggedIn;
        }
    }

    /**
     * Null while nobody is signed in.
     */
    public static String getAccessToken() {
        return CafeSignIn.getAccessToken(GlinkSdk.getApplicationContext());
    }

    /**
     * Runs the action now when a member is signed in, else after the sign-in; a cancelled sign-in
     * drops it.
     */
    public static void runLoggedIn(Context context, final Runnable action) {
        // With a token already present, the action runs at once on the caller's thread and no
        // LoginEvent is posted.
        if (getAccessToken() != null) {
            action.run();
            return;
        }
        // The action runs inside the sign-in callback, after LoginEvent(true) is posted, so bus
        // subscribers see the new state before the action runs.
        CafeSignIn.signIn(context, accessToken -> {
            EventBusHolder.post(new LoginEvent(true));
            action.run();
        });
    }

    public static void signOut() {
        CafeSignIn.signOut(GlinkSdk.getApplicationContext());
        // Posted after the sign-out call returns.
        EventBusHolder.post(new LoginEvent(false));
    }
}
