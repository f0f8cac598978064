/*
 * Process-wide registry shared by the SDK's screens. A callback must be registered under its
 * request code before the result arrives; the host's onActivityResult, passed on by NPAccount, is
 * then routed here to that callback.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;
import android.util.SparseArray;

/**
 * Routes activity results by request code to the callback registered for that code. Registering a
 * code again replaces its callback.
 */
public class NPActivityResultManager {

    private static final NPActivityResultManager INSTANCE = new NPActivityResultManager();

    /**
     * Guarded by this object's lock; callbacks are never removed, so one stays registered for
     * later results with the same code.
     */
    private final SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();

    public interface ActivityResultCallback {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public static NPActivityResultManager getInstance() {
        return INSTANCE;
    }

    public synchronized void registerActivityResultCallback(int requestCode, ActivityResultCallback callback) {
        callbacks.put(requestCode, callback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultCallback callback;
        // Only the lookup holds the lock, so the callback runs outside it; a code with no callback
        // is ignored.
        synchronized (this) {
            callback = callbacks.get(requestCode);
        }
        if (callback != null) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }
}
