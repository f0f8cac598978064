/*
 * Maps each sign-in provider to a fixed int code. The code, not the ordinal, is what leaves the
 * enum, so reordering the constants keeps the codes.
 */
package com.callalin.core.requestpostman.constants;

/**
 * The sign-in providers; getValue() is the code a session and an auth plugin carry.
 */
public enum NXToyLoginType {
    LoginTypeNXCom(1),
    LoginTypeGameCenter(2),
    LoginTypeAmazon(3);

    private final int value;

    NXToyLoginType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
