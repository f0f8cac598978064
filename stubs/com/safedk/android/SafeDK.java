package com.safedk.android;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the SafeDK monitoring SDK (outside code no registry serves): only the members the
 * project calls. The application context is the running Application's.
 */
public class SafeDK {

    private static final SafeDK INSTANCE = new SafeDK();

    public static SafeDK getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (application != null) {
                return application;
            }
        } catch (ReflectiveOperationException ignored) {
        }
        throw new IllegalStateException("No application is running");
    }
}
