package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

/**
 * Stand-in for Google Play services' security provider installer (a host service): the
 * platform's own security provider is used as it is, so there is nothing to install.
 */
public class ProviderInstaller {
    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        // This never throws the declared exceptions, which Play services raises when it cannot
        // install.
        if (context == null)
            throw new IllegalArgumentException("Context must not be null");
    }
}
