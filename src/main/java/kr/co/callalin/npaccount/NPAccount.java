/*
 * Per-application singleton that the host activity forwards its lifecycle calls to. Construction
 * hands the application context to NXToyCommonPreferenceController. The first onActivityCreated
 * registers NXPActivityLifecycleCallbackManager with the Application once. onActivityResult passes
 * results on to NPActivityResultManager, while the new-intent and permission calls are only
 * logged.
 */
package kr.co.callalin.npaccount;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.preference.NXToyCommonPreferenceController;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * The account SDK's entry point: the host activity hands it its create, new-intent, result and
 * permission-result calls.
 */
public class NPAccount {

    private static final String TAG = "NPAccount";

    private static NPAccount instance;

    /**
     * Compared by identity in getInstance to detect a different Application.
     */
    private final Context applicationContext;
    /**
     * Guarded by this instance's lock; it keeps the lifecycle callbacks from being registered
     * twice when several activities are created.
     */
    private boolean lifecycleRegistered;

    private NPAccount(Context applicationContext) {
        this.applicationContext = applicationContext;
        NXToyCommonPreferenceController.getInstance().setApplicationContext(applicationContext);
    }

    public static synchronized NPAccount getInstance(Context context) {
        // One Application per process; a new one (a new process) gets a new instance.
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new NPAccount(context.getApplicationContext());
        }
        return instance;
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated " + activity.getClass().getSimpleName());
        // The lock makes the check and the set one step, so two activities created on different
        // threads still register only once.
        synchronized (this) {
            if (!lifecycleRegistered) {
                ((Application) applicationContext).registerActivityLifecycleCallbacks(NXPActivityLifecycleCallbackManager.getInstance());
                lifecycleRegistered = true;
            }
        }
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent " + intent);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult " + requestCode);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
        // Results whose request code has no registered callback are dropped there.
        NPActivityResultManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
