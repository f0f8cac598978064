package com.a.a;

/**
 * Stand-in for Volley's default retry policy (served by no registry under this obfuscated name):
 * initial timeout, retries after a timeout, and the factor each retry's timeout grows by.
 */
public class e {
    final int timeoutMs;
    final int maxRetries;
    final float backoffMultiplier;

    public e(int timeoutMs, int maxRetries, float backoffMultiplier) {
        this.timeoutMs = timeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }
}
