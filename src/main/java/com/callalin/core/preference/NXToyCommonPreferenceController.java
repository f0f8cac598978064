/*
 * Reads device, network and app values from Android on each call, and keeps two generated ids and
 * a few overrides in a private preferences file. Every method except getOs and getDeviceModel
 * reaches Android through the one stored application context. setApplicationContext must therefore
 * run first; until then those reads fail with a NullPointerException.
 */
package com.callalin.core.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

/**
 * The device and app values the SDK's requests carry, read from Android. The ids are made once and
 * kept in the SDK's preferences, so they stay the same across runs. NPAccount hands over the
 * application context before any of them is read.
 */
public class NXToyCommonPreferenceController {

    private static final String PREFERENCE_NAME = "NXToyCommonPreference";
    private static final String KEY_LOCALE = "locale";
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_UUID2 = "uuid2";
    private static final String KEY_USE_BAN_DIALOG = "useBanDialog";
    private static final String OS_TYPE = "android";

    private static final NXToyCommonPreferenceController INSTANCE = new NXToyCommonPreferenceController();

    /**
     * Set and read under this object's lock, so a context set on one thread is seen on another.
     */
    private Context applicationContext;

    public static NXToyCommonPreferenceController getInstance() {
        return INSTANCE;
    }

    public synchronized void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public synchronized Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Opens the file by the same name on every call, and Android hands back one shared instance
     * per name. A value written through apply is therefore seen by the next read here.
     */
    private SharedPreferences getPreferences() {
        return getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The SDK's locale code, e.g. "ko_KR": the one set for the SDK, else the device's.
     */
    public String getLocale() {
        return getPreferences().getString(KEY_LOCALE, Locale.getDefault().toString());
    }

    /**
     * The SDK's country code, e.g. "KR": the one set for the SDK, else the device's.
     */
    public String getCountry() {
        return getPreferences().getString(KEY_COUNTRY, Locale.getDefault().getCountry());
    }

    public String getUUID() {
        return getOrCreateId(KEY_UUID);
    }

    public String getUUID2() {
        return getOrCreateId(KEY_UUID2);
    }

    /**
     * Synchronized so two first-time callers cannot each make and store a different id. apply
     * updates the in-memory preferences at once and writes the file later, so the id stays the
     * same for this run before the write lands. The two keys are separate, so getUUID and getUUID2
     * give unrelated ids.
     */
    private synchronized String getOrCreateId(String key) {
        SharedPreferences preferences = getPreferences();
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getOs() {
        return OS_TYPE;
    }

    /**
     * Asks the package manager about the app's own package; 0 comes back only when that lookup
     * fails.
     */
    public int getAppVersionCode() {
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getAppId(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getAppId() {
        return getApplicationContext().getPackageName();
    }

    /**
     * Google Play services' advertising id, or "" when it cannot be read.
     */
    public String getAdvertisingId() {
        // The Google call blocks while it reaches Play services, so this belongs off the main
        // thread.
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();
            return id == null ? "" : id;
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * The network operator's code is MCC (3 digits) followed by MNC (2 or 3 digits).
     */
    public String getMNC() {
        String operator = getNetworkOperator();
        // Example: operator "45005" gives MNC "05" and MCC "450". An operator of three characters
        // or fewer, or none at all, gives "" for both.
        return operator.length() > 3 ? operator.substring(3) : "";
    }

    public String getMCC() {
        String operator = getNetworkOperator();
        return operator.length() > 3 ? operator.substring(0, 3) : "";
    }

    private String getNetworkOperator() {
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service and a null operator both become "", so getMNC and getMCC
        // never see null.
        String operator = telephonyManager == null ? null : telephonyManager.getNetworkOperator();
        return operator == null ? "" : operator;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getCarrierName() {
        TelephonyManager telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        String carrierName = telephonyManager == null ? null : telephonyManager.getNetworkOperatorName();
        return carrierName == null ? "" : carrierName;
    }

    /**
     * Whether a banned user sees the ban in a dialog; on unless the SDK's preferences turn it off.
     */
    public boolean useBanDialog() {
        return getPreferences().getBoolean(KEY_USE_BAN_DIALOG, true);
    }
}
