package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception when its services need a user repair (a host
 * service).
 */
public class GooglePlayServicesRepairableException extends Exception {
    private final int connectionStatusCode;

    /**
     * Carries no repair Intent, unlike Play services.
     */
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        this.connectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return connectionStatusCode;
    }
}
