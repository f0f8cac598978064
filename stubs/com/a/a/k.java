package com.a.a;

/**
 * Stand-in for Volley's network response (served by no registry under this obfuscated name):
 * status code and body bytes.
 */
public class k {
    public final int a;
    public final byte[] b;

    public k(int statusCode, byte[] data) {
        a = statusCode;
        b = data;
    }
}
