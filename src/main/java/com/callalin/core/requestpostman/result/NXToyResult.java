/*
 * Carries an outcome in three public, mutable fields. The no-argument constructor leaves errorCode
 * 0, meaning success, and both texts null.
 */
package com.callalin.core.requestpostman.result;

/**
 * A result handed to the SDK's listeners: a code (0 is success), a text for the user and a detail.
 */
public class NXToyResult {
    public int errorCode;
    public String errorText;
    public String errorDetail;

    public NXToyResult() {
    }

    public NXToyResult(int errorCode, String errorText, String errorDetail) {
        this.errorCode = errorCode;
        this.errorText = errorText;
        this.errorDetail = errorDetail;
    }
}
