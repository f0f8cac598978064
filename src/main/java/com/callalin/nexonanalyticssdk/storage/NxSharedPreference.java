/*
 * Reads and writes string values in the SDK's private preferences file. Each call reopens the file
 * by name through the given context. setDataInNxPreference writes with commit, so the value is on
 * disk before it returns.
 */
package com.callalin.nexonanalyticssdk.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;

/**
 * The SDK's own preferences file.
 */
public class NxSharedPreference
{
    private static final String PREFERENCE_NAME = "NxAnalyticsPreference";
    /**
     * getUuidInNxPreference returns this string, not null, when KEY_MID has no value.
     */
    private static final String VALUE_NOT_EXIST = "isNotExist";

    /**
     * The mid stored by NxLogInfo.midForDevice under KEY_MID.
     * @param context
     * @return stored mid, or "isNotExist" when nothing is stored
     */
    public String getUuidInNxPreference(Context context)
    {
        return getPreference(context).getString(NxLogInfo.KEY_MID, VALUE_NOT_EXIST);
    }

    public void setDataInNxPreference(Context context, String key, String value)
    {
        getPreference(context).edit().putString(key, value).commit();
    }

    private SharedPreferences getPreference(Context context)
    {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
