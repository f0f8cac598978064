/*
 * Static helper that builds a context whose configuration carries the requested locale and reads
 * the resource from it. The caller's context and the device's configuration are left unchanged.
 */
package kr.co.callalin.mdev.android.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Reads a string resource in the SDK's own locale, which may differ from the device's.
 */
public class NXLocalizedString {

    /**
     * localeCode is a language and an optional country, such as "ko_KR" or "en-US"; an empty code
     * gives the string in the device's locale.
     */
    public static String getText(Context context, String localeCode, int resId) {
        if(localeCode == null || localeCode.trim().isEmpty()) {
            return context.getString(resId);
        }

        // Splits on underscore or hyphen: "ko_KR" gives language ko and country KR, "en" gives
        // language en only, and anything after the second part is ignored.
        String[] parts = localeCode.trim().split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration).getString(resId);
    }
}
