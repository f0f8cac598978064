/*
 * Per-application singleton that reads the locale and country codes from
 * NXToyCommonPreferenceController on every call and wraps them in ToyLocale and ToyCountry, so a
 * change stored there shows at the next call. getString builds a context configured for the SDK's
 * locale and reads the resource through it.
 */
package kr.co.callalin.npaccount;

import android.content.Context;
import android.content.res.Configuration;

import com.callalin.core.preference.NXToyCommonPreferenceController;

import java.util.Locale;

/**
 * The SDK's locale and country (NXToyCommonPreferenceController's, else the device's), and the
 * SDK's strings in that locale.
 */
public class NXToyLocaleManager {

    private static NXToyLocaleManager instance;

    private final Context applicationContext;

    private NXToyLocaleManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized NXToyLocaleManager getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new NXToyLocaleManager(context.getApplicationContext());
        }
        return instance;
    }

    public ToyLocale getLocale() {
        return new ToyLocale(NXToyCommonPreferenceController.getInstance().getLocale());
    }

    public ToyCountry getCountry() {
        return new ToyCountry(NXToyCommonPreferenceController.getInstance().getCountry());
    }

    /**
     * The string resource in the SDK's locale, whatever the device's is.
     */
    public String getString(int resId) {
        // Same split as NXLocalizedString: "ko_KR" gives language ko and country KR, while "ko"
        // gives the language only.
        String[] parts = getLocale().getLocaleCode().split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        // Copies the application's configuration so that only the locale differs and the shared
        // configuration is left untouched.
        Configuration configuration = new Configuration(applicationContext.getResources().getConfiguration());
        configuration.setLocale(locale);
        return applicationContext.createConfigurationContext(configuration).getString(resId);
    }

    /**
     * Value wrappers built fresh by each getLocale or getCountry call; one that is held keeps the
     * code read at that moment.
     */
    public static class ToyLocale {
        private final String localeCode;

        ToyLocale(String localeCode) {
            this.localeCode = localeCode;
        }

        /**
         * e.g. "ko_KR".
         */
        public String getLocaleCode() {
            return localeCode;
        }
    }

    public static class ToyCountry {
        private final String countryCode;

        ToyCountry(String countryCode) {
            this.countryCode = countryCode;
        }

        /**
         * e.g. "KR".
         */
        public String getCountryCode() {
            return countryCode;
        }
    }
}
