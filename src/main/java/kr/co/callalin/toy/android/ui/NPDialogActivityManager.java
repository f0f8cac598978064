/*
 * Keeps track of dialogs shown through NPDialogActivity, one activity per request. showDialog
 * gives each request a new id, stores the dialog and tag under it, and starts the activity with
 * the id as an intent extra. Lifecycle callbacks, registered on the first request, use that extra
 * to link the created activity to its entry, show the dialog on each start and drop the entry on
 * destroy. They unregister once no entries remain. closeDialog finishes the newest activity
 * matching a tag and drops its entry.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.callalin.core.android.NXPActivityLifecycleCallbackAdapter;
import com.callalin.core.android.NXPActivityLifecycleCallbackManager;
import com.callalin.core.util.NXStringUtil;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

public class NPDialogActivityManager {
    private static final String KEY_DIALOG_ACTIVITY_ID = "DialogActivityId";

    /**
     * Keyed by activity id. SparseArray keeps keys sorted and ids only grow, so the highest index
     * is the newest request.
     */
    private SparseArray<NPDialogInfo> dialogInfos = new SparseArray<>();
    /**
     * incrementAndGet makes the first id 1, so 0 never names a request and serves as the
     * missing-extra value.
     */
    private AtomicInteger lastActivityId = new AtomicInteger();
    /**
     * Non-null exactly while the callbacks are registered with the callback manager.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public static NPDialogActivityManager getInstance() {
        return Singleton.instance;
    }

    public void showDialog(@NonNull Activity act, @NonNull NPDialogBase dialog, @Nullable String tag) {
        int activityId = lastActivityId.incrementAndGet();
        setDialogInfo(activityId, dialog, tag);
        addActivityLifecycleCallbacks();

        Intent intent = new Intent(act, NPDialogActivity.class);
        // Because of the no-animation flag, the activity appears without a transition.
        safedk_Intent_setFlags_c9741ede8d18c2a93a7c15cde8d92cfb(intent, Intent.FLAG_ACTIVITY_NO_ANIMATION);
        safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(intent, KEY_DIALOG_ACTIVITY_ID, activityId);

        safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(act, intent);
    }

    public boolean closeDialog(@Nullable String tag) {
        // A null tag picks the newest entry; otherwise the newest entry with an equal tag is used.
        NPDialogInfo info = getLastDialogInfo(tag);
        if(info == null) {
            return false;
        }

        // Null when the activity is not created yet or has been collected. The entry is removed
        // either way; an activity created after this finishes at once.
        NPDialogActivity activity = info.getActivity();
        if(activity != null) {
            activity.closeDialog();
        }
        removeDialogInfo(info);

        return true;
    }

    private void addActivityLifecycleCallbacks() {
        // Registered once; later requests reuse the same callbacks.
        if(activityLifecycleCallbacks != null) {
            return;
        }

        activityLifecycleCallbacks = new NXPActivityLifecycleCallbackAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);

                // Compares exact class names, so subclasses of NPDialogActivity are not handled.
                if(NPDialogActivity.class.getName().equals(activity.getClass().getName()) == false) {
                    return;
                }

                NPDialogInfo info = getDialogInfo(activity);
                if(info != null) {
                    // Only a weak reference is stored, so the singleton does not keep a finished
                    // activity alive.
                    info.setActivity((NPDialogActivity)activity);
                } else {
                    // Its dialog was closed before it was created: nothing to show, so it finishes.
                    ((NPDialogActivity)activity).closeDialog();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);

                if(NPDialogActivity.class.getName().equals(activity.getClass().getName()) == false) {
                    return;
                }

                // Called on every start. NPDialogActivity.showDialog skips a tag already present,
                // so returning to the activity does not add the dialog again.
                NPDialogInfo info = getDialogInfo(activity);
                if(info == null) {
                    return;
                }

                ((NPDialogActivity)activity).showDialog(info.getDialog(), info.getTag());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);

                if(NPDialogActivity.class.getName().equals(activity.getClass().getName()) == false) {
                    return;
                }

                removeDialogInfo(activity);

                // When the last entry is gone, the callbacks unregister and the field is cleared,
                // so the next showDialog registers them again.
                if(dialogInfos.size() <= 0) {
                    NXPActivityLifecycleCallbackManager.getInstance().removeActivityLifecycleCallbacks(this);
                    activityLifecycleCallbacks = null;
                }
            }
        };

        NXPActivityLifecycleCallbackManager.getInstance().addActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private void setDialogInfo(int activityId, @NonNull NPDialogBase dialog, String tag) {
        dialogInfos.put(activityId, new NPDialogInfo(activityId, dialog, tag));
    }

    @Nullable
    private NPDialogInfo getDialogInfo(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        if(intent == null) {
            return null;
        }

        int activityId = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(intent, KEY_DIALOG_ACTIVITY_ID, 0);
        // Activities started without the extra yield 0 and match no entry.
        if(activityId <= 0) {
            return null;
        }

        return dialogInfos.get(activityId);
    }

    @Nullable
    private NPDialogInfo getLastDialogInfo(@Nullable String tag) {
        int dialogCount = dialogInfos.size();
        if(dialogCount <= 0) {
            return null;
        }

        if(NXStringUtil.isNull(tag) == true) {
            // Example: entries with ids 3, 5 and 8 give valueAt(2), the entry for id 8.
            return dialogInfos.valueAt(dialogCount - 1);
        }

        // Walks from the newest down, so with tags a, b, a under ids 1, 2, 3, a search for a finds
        // id 3.
        for(int i=dialogCount-1; i>=0; i--) {
            NPDialogInfo info = dialogInfos.valueAt(i);
            if(tag.equals(info.getTag()) == true) {
                return info;
            }
        }

        return null;
    }

    private void removeDialogInfo(@NonNull Activity activity) {
        Intent intent = activity.getIntent();
        if(intent == null) {
            return;
        }

        int activityId = safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(intent, KEY_DIALOG_ACTIVITY_ID, 0);
        if(activityId <= 0) {
            return;
        }

        dialogInfos.remove(activityId);
    }

    private void removeDialogInfo(@NonNull NPDialogInfo info) {
        dialogInfos.remove(info.getActivityId());
    }

    /**
     * Logs the call, then starts the activity unless the intent is null.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity p0, Intent p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (p1 == null) {
            return;
        }
        p0.startActivity(p1);
    }

    /**
     * Logs the call and returns 0 for a null intent, which callers treat like a missing extra.
     */
    public static int safedk_Intent_getIntExtra_97da7053a853e359d46ad61039c31a36(Intent p0, String p1, int p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->getIntExtra(Ljava/lang/String;I)I");
        if (p0 == null) {
            return 0;
        }
        return p0.getIntExtra(p1, p2);
    }

    /**
     * Logs the call; for a null intent the result comes from DexBridge and nothing is stored.
     */
    public static Intent safedk_Intent_putExtra_b31e690a1e346846dff74fe73f780049(Intent p0, String p1, int p2) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->putExtra(Ljava/lang/String;I)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.putExtra(p1, p2);
    }

    /**
     * Same pattern as the putExtra wrapper: log, then set the flags unless the intent is null.
     */
    public static Intent safedk_Intent_setFlags_c9741ede8d18c2a93a7c15cde8d92cfb(Intent p0, int p1) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Intent;->setFlags(I)Landroid/content/Intent;");
        if (p0 == null) {
            return (Intent) DexBridge.generateEmptyObject("Landroid/content/Intent;");
        }
        return p0.setFlags(p1);
    }

    /**
     * One shown or pending dialog: its id, dialog, tag and, once created, its activity.
     */
    private class NPDialogInfo {
        private int activityId;
        private NPDialogBase dialog;
        private String tag;
        private WeakReference<NPDialogActivity> weakActivity;

        NPDialogInfo(@NonNull int activityId, @Nullable NPDialogBase dialog, String tag) {
            this.activityId = activityId;
            this.dialog = dialog;
            this.tag = tag;
        }

        int getActivityId() {
            return activityId;
        }

        @NonNull
        NPDialogBase getDialog() {
            return dialog;
        }

        @Nullable
        String getTag() {
            return tag;
        }

        void setActivity(@NonNull NPDialogActivity activity) {
            weakActivity = new WeakReference<>(activity);
        }

        /**
         * Null until onActivityCreated links an activity, or after the activity has been
         * collected.
         */
        @Nullable
        NPDialogActivity getActivity() {
            if(weakActivity == null) {
                return null;
            }

            return weakActivity.get();
        }
    }

    /**
     * The instance is created when getInstance first loads this holder class, and JVM class
     * initialisation makes that happen once.
     */
    private static class Singleton {
        public static final NPDialogActivityManager instance = new NPDialogActivityManager();
    }
}
