/*
 * Looks up SDK settings as string resources on every call and caches nothing. The server address
 * and the Amazon and Google ids all go through the one lookup in getSetting.
 */
package com.callalin.core.android;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.npaccount.R;

/**
 * Reads the SDK settings the application ships as string resources (res/values/core.xml), through
 * the application context NPAccount hands to NXToyCommonPreferenceController.
 */
public class NXPApplicationConfigManager implements NXPApplicationConfigInterface {

    private static final NXPApplicationConfigManager INSTANCE = new NXPApplicationConfigManager();

    public static NXPApplicationConfigManager getInstance() {
        return INSTANCE;
    }

    @Override
    public ServerURL getServerURL(ServerType serverType) {
        // Every server type, including one added later without its own case, falls to the Bolt
        // address.
        switch (serverType) {
            case Bolt:
            default:
                return new ServerURL(getSetting(R.string.toy_bolt_server_url));
        }
    }

    public String getAmazonApiKey() {
        return getSetting(R.string.toy_amazon_api_key);
    }

    public String getAmazonClientId() {
        return getSetting(R.string.toy_amazon_client_id);
    }

    public String getAmazonGameId() {
        return getSetting(R.string.toy_amazon_game_id);
    }

    public String getGoogleGameAppId() {
        return getSetting(R.string.toy_google_game_app_id);
    }

    /**
     * Reads through the context held by NXToyCommonPreferenceController, so that context must be
     * set first. A missing resource id makes getString throw Resources.NotFoundException.
     */
    private String getSetting(int resId) {
        return NXToyCommonPreferenceController.getInstance().getApplicationContext().getString(resId);
    }
}
