/*
 * Fans each activity lifecycle event out to every registered listener, in the order they were
 * added. One shared instance comes from getInstance, and listeners join and leave through add and
 * remove. Each event method loops over the current list and forwards its arguments unchanged.
 */
package com.callalin.core.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registered once with the Application; hands each activity lifecycle call to the SDK modules'
 * listeners. A listener may add or remove listeners while it is being called.
 */
public class NXPActivityLifecycleCallbackManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Built when the class loads, so every caller of getInstance shares this one list.
     */
    private static final NXPActivityLifecycleCallbackManager INSTANCE = new NXPActivityLifecycleCallbackManager();

    /**
     * Each loop walks a snapshot of the list, so a listener added or removed during a dispatch is
     * first seen, or first skipped, on the next event. The list keeps duplicates: a listener added
     * twice is called twice per event.
     */
    private final List<Application.ActivityLifecycleCallbacks> callbacks = new CopyOnWriteArrayList<>();

    public static NXPActivityLifecycleCallbackManager getInstance() {
        return INSTANCE;
    }

    public void addActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        callbacks.add(callback);
    }

    public void removeActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback) {
        // Removes one occurrence; removing a listener that was never added changes nothing.
        callbacks.remove(callback);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A listener that throws ends this loop, so the listeners after it miss the event.
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivitySaveInstanceState(activity, outState);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            callback.onActivityDestroyed(activity);
        }
    }
}
