package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception when its services are missing (a host service).
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
