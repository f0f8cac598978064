/*
 * Builds a fragment-based dialog that subclasses fill with their own view. onCreate reads the
 * context, locale manager and theme, and onCreateDialog builds a Dialog that forwards back presses
 * here. onCreateView then asks the subclass for its view through createView(). dismiss() is the
 * single exit: it closes any progress spinner, removes the fragment if it is added, then calls the
 * dismiss delegate. The progress dialog is one field owned by the fragment, so at most one is
 * shown at a time.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.toylog.ToyLog;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.view.NXProgressDialog;
import kr.co.callalin.npaccount.NXToyLocaleManager;

/**
 * Base of the SDK's dialogs. The subclass builds its view in createView(); the base shows it in a
 * dialog styled by the "android:theme" argument, routes back presses to onBackPressed(), and on
 * dismiss() tells the dismiss delegate, which finishes the hosting NPDialogActivity.
 */
public abstract class NPDialogBase extends DialogFragment {
    protected Context applicationContext;
    protected NXToyLocaleManager localeManager;

    /**
     * Called on every dismiss() call, whether or not the fragment was still added, so a second
     * call reaches it again; null means only the fragment closes.
     */
    private NPDialogDismissDelegate dismissDelegate;
    private NXProgressDialog progressDialog;

    public interface NPDialogDismissDelegate {
        void dismiss();
    }

    /**
     * The dialog theme for the given activity: the full-screen variant when the activity's window
     * is full screen, so the dialog does not bring the status bar back.
     */
    public static int getToyDefaultTheme(Activity activity) {
        // A null activity or window falls back to the plain theme; only a set FLAG_FULLSCREEN bit
        // in the window's flags picks the full-screen one.
        if(activity != null && activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return R.style.NPToyDefaultTheme_Fullscreen;
        }

        return R.style.NPToyDefaultTheme;
    }

    public abstract View createView();

    /**
     * The request this dialog answers; null for none.
     */
    public NXToyRequestTag getRequestTag() {
        return null;
    }

    public String getDialogName() {
        return getClass().getSimpleName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applicationContext = getActivity().getApplicationContext();
        localeManager = NXToyLocaleManager.getInstance(applicationContext);

        // Without arguments or the key, theme 0 is passed, and the Dialog built in onCreateDialog
        // then uses the context's default dialog theme.
        int theme = getArguments() != null ? getArguments().getInt("android:theme", 0) : 0;
        setStyle(STYLE_NO_TITLE, theme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Forwarding here replaces Dialog's own back handling, so back never cancels the
                // dialog by itself; subclasses decide through onBackPressed().
                NPDialogBase.this.onBackPressed();
            }
        };
        // Touches outside do not close it, leaving back and dismiss() as the ways out.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * DialogFragment puts this view into the dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    /**
     * Back closes the dialog; subclasses report their cancel first.
     */
    public void onBackPressed() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The spinner goes first, so it never outlives the dialog it was shown over.
        dismissProgressDialog();

        // A dialog never shown or already removed skips the fragment transaction; the state-loss
        // variant also works after onSaveInstanceState, where plain dismiss would throw.
        if(isAdded()) {
            super.dismissAllowingStateLoss();
        }

        if(dismissDelegate != null) {
            dismissDelegate.dismiss();
        }
    }

    public void showDialog(Activity activity, String tag) {
        ToyLog.d("showDialog " + getDialogName() + " tag:" + tag);
        show(activity.getFragmentManager(), tag);
    }

    public void setDismissDelegate(NPDialogDismissDelegate dismissDelegate) {
        this.dismissDelegate = dismissDelegate;
    }

    public void showProgressDialog() {
        // No spinner is shown on a finishing or destroyed activity, and none is stacked on one
        // already showing.
        if(isRunningActivity() == false || isShowingProgressDialog()) {
            return;
        }

        progressDialog = new NXProgressDialog(getActivity());
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if(progressDialog == null) {
            return;
        }

        if(progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when the spinner was already hidden, so isShowingProgressDialog() and the
        // next showProgressDialog() see a clean state.
        progressDialog = null;
    }

    public boolean isShowingProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Runs at once on the UI thread, else posts to it; a result that comes back after the
     * activity is gone still runs.
     */
    public void runOnUiThread(Runnable runnable) {
        // Compares loopers, so a call from the main thread runs synchronously before this method
        // returns.
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public boolean isRunningActivity() {
        Activity activity = getActivity();
        if(activity == null || activity.isFinishing()) {
            return false;
        }

        // isDestroyed() exists from API 17; below that only isFinishing() is checked.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return activity.isDestroyed() == false;
        }
        return true;
    }
}
