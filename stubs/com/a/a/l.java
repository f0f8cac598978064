package com.a.a;

/**
 * Stand-in for Volley's no-connection error (served by no registry under this obfuscated name).
 */
public class l extends u {
    public l(Throwable cause) {
        super(null, cause);
    }
}
