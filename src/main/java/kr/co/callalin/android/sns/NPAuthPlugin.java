/*
 * Common contract of the sign-in plugins. Each subclass implements the account calls, which report
 * through the listener passed in, while isConnected, getProviderCode and getServiceName answer at
 * once. Friend lists go to NPAuthFriendsListener and everything else to NPAuthListener.
 */
package kr.co.callalin.android.sns;

import android.app.Activity;
import android.content.Context;

/**
 * Base of the sign-in plugins (Amazon, Google Play Games): each plugin signs in with its service
 * and answers the account calls with NPAuthListener results.
 */
public abstract class NPAuthPlugin {

    /**
     * Taken from the constructor's context, so the plugin holds the application context rather
     * than an activity passed in.
     */
    protected Context applicationContext;

    public NPAuthPlugin(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public abstract void login(Activity activity, NPAuthListener listener);

    public abstract void logout(Context context, NPAuthListener listener);

    public abstract void getUserInfo(Context context, NPAuthListener listener);

    /**
     * isContainAppOnly true limits the list to friends who use the app.
     */
    public abstract void getFriends(Context context, boolean isContainAppOnly, NPAuthFriendsListener listener);

    /**
     * All friends, not only those who use the app.
     */
    public void getFriendsAll(Context context, NPAuthFriendsListener listener) {
        getFriends(context, false, listener);
    }

    public abstract void getAccessToken(Context context, NPAuthListener listener);

    public abstract void isConnect(Context context, NPAuthListener listener);

    public abstract boolean isConnected();

    public abstract int getProviderCode();

    public abstract String getServiceName();

    /**
     * Whether the service's member id is linked to the npsn; a plugin that signs in without one
     * returns false.
     */
    public boolean needToLinkMemIdToNpsn() {
        return true;
    }

    /**
     * Whether a guest account may be connected to this service.
     */
    public boolean supportSocialConnectWithGuest() {
        return false;
    }
}
