/*
 * Defines one check code, ActivateGoogleSignIn, which ToyLog.it prints in brackets before the
 * message.
 */
package com.callalin.core.toylog.constant;

/**
 * Codes of the integration checks that ToyLog.it reports.
 */
public enum NXToyIntegrationTestCode {
    ActivateGoogleSignIn
}
