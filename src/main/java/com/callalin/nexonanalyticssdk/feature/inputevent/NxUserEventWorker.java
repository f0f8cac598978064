/*
 * Hooks into an activity's window from outside the activity. A dynamic proxy stands in for the
 * window's callback so touches can be seen, and one shared listener on the decor view reports its
 * size. Both pass what they see to NxDisplayEventInfo.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Watches an activity's touch input (through its window callback) and its layout changes (through
 * a listener on its decor view) and hands them to NxDisplayEventInfo.
 */
public class NxUserEventWorker
{
    /**
     * One shared instance, so remove finds exactly what add registered; width is right minus left.
     */
    private static final View.OnLayoutChangeListener layoutChangeListener =
            (view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                    NxDisplayEventInfo.getInstance().onLayoutChange(right - left, bottom - top);

    /**
     * Wraps the window's callback: touch events are seen first, then passed on unchanged.
     */
    public static void setWindowCallback(Activity activity)
    {
        Window window = activity.getWindow();
        // Every call goes on to the callback in place now, by default the activity itself. Calling
        // this twice wraps the proxy again, so each touch is counted twice.
        final Window.Callback callback = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[] {Window.Callback.class}, (proxy, method, args) -> {
                    // Only dispatchTouchEvent is looked at; every other callback method passes
                    // straight through.
                    if (method.getName().equals("dispatchTouchEvent"))
                    {
                        NxDisplayEventInfo.getInstance().onTouchEvent((MotionEvent) args[0]);
                    }
                    try
                    {
                        return method.invoke(callback, args);
                    }
                    catch (InvocationTargetException e)
                    {
                        // Rethrows the callback's own exception, so callers see it rather than the
                        // reflection wrapper.
                        throw e.getCause();
                    }
                }));
    }

    public static void addOnLayoutChangeListener(Activity activity)
    {
        activity.getWindow().getDecorView().addOnLayoutChangeListener(layoutChangeListener);
    }

    public static void releaseOnLayoutChangeListener(Activity activity)
    {
        activity.getWindow().getDecorView().removeOnLayoutChangeListener(layoutChangeListener);
    }
}
