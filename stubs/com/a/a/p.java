package com.a.a;

/**
 * Stand-in for Volley's response listener types (served by no registry under this obfuscated
 * name).
 */
public final class p {
    private p() {
    }

    /** Error listener. */
    public interface a {
        void a(u error);
    }

    /** Result listener. */
    public interface b<T> {
        void a(T response);
    }
}
