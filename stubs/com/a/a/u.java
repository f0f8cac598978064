package com.a.a;

/**
 * Stand-in for Volley's error (served by no registry under this obfuscated name): the network
 * response when the server answered, else null.
 */
public class u extends Exception {
    public final k a;

    public u(k response, Throwable cause) {
        super(cause == null ? (response == null ? null : "HTTP " + response.a) : cause.toString(), cause);
        a = response;
    }
}
