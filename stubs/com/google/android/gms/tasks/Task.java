package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' Task (the device's host service, not runnable here): the
 * outcome of a call, a result or an exception. Listeners are called on the main thread; one added
 * with an activity is dropped when that activity has stopped for good (finishing or destroyed).
 * The stand-in's calls complete at once, so a Task is made complete through Tasks.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        // Play services throws RuntimeExecutionException for a failed task, not
        // IllegalStateException.
        if (exception != null) {
            throw new IllegalStateException("The task failed.", exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                listener.onComplete(Task.this);
            }
        });
        return this;
    }
}
