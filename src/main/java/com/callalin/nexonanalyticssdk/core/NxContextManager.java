/*
 * Keeps one context for the analytics code; getContext returns null until setContext runs.
 */
package com.callalin.nexonanalyticssdk.core;

import android.content.Context;

/**
 * Holds the application context the game hands to the SDK when it starts analytics.
 */
public class NxContextManager
{
    private static final NxContextManager instance = new NxContextManager();

    private Context context;

    public static NxContextManager getInstance()
    {
        return instance;
    }

    public Context getContext()
    {
        return context;
    }

    public void setContext(Context context)
    {
        // Storing the application context instead of the given one keeps an activity from being
        // held; a null argument throws NullPointerException.
        this.context = context.getApplicationContext();
    }
}
