package com.a.a.a;

import android.content.Context;

/**
 * Stand-in for Volley's toolbox factory (served by no registry under this obfuscated name).
 */
public class o {
    /** Makes a new request queue. */
    public static com.a.a.o a(Context context) {
        return new com.a.a.o();
    }
}
