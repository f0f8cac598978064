/*
 * Hosts an NPDialogBase for the dialog manager: showDialog attaches the dialog with a dismiss
 * delegate that finishes this activity, and activity results and permission callbacks are
 * forwarded to the NPAccount instance.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import kr.co.callalin.npaccount.NPAccount;

public class NPDialogActivity extends Activity {

    public void showDialog(@NonNull final NPDialogBase dialog, @Nullable final String tag) {
        // A fragment already holding this tag means the dialog is shown, so a repeat call does
        // nothing.
        Fragment findFragment = getFragmentManager().findFragmentByTag(tag);
        if(findFragment != null) {
            return;
        }

        NPDialogBase.NPDialogDismissDelegate delegate = new NPDialogBase.NPDialogDismissDelegate() {
            @Override
            public void dismiss() {
                NPDialogActivity.this.finishActivity();
            }
        };

        if(dialog != null) {
            dialog.setDismissDelegate(delegate);
        } else {
            return;
        }

        dialog.showDialog(this, tag);
    }

    public void closeDialog() {
        finishActivity();
    }

    private void finishActivity() {
        // Guards against finishing twice when both the delegate and closeDialog fire; the exit
        // uses no animation.
        if(isActivityFinishing() == true) {
            return;
        }

        finish();
        overridePendingTransition(0, 0);
    }

    private boolean isActivityFinishing() {
        // isDestroyed exists only from API 17.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isFinishing() || isDestroyed();
        } else {
            return isFinishing();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result is passed on to NPAccount with this activity as the host.
        NPAccount npAccount = NPAccount.getInstance(this);
        npAccount.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        NPAccount npAccount = NPAccount.getInstance(this);
        npAccount.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
