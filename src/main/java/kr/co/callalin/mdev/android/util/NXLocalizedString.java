package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads a string resource in the SDK's own locale, which may differ from the device's.
 */
public class NXLocalizedString {

    /**
     * localeCode is a language tag such as "ko_KR" or "en-US"; an empty code gives the string in
     * the device's locale.
     */
    public static String getText(Context context, String localeCode, int resId) {
        if(localeCode == null || localeCode.trim().isEmpty()) {
            return context.getString(resId);
        }

        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(localeCode.trim().replace('_', '-')));
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
