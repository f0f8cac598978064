/*
 * A dialog with no title whose only content is a ProgressBar over a transparent window background.
 * Back presses and outside touches do not close it, so only a dismiss call from code does.
 */
package kr.co.callalin.mdev.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner shown over an activity while a request runs. The user cannot cancel it; its owner
 * dismisses it when the request ends.
 */
public class NXProgressDialog extends Dialog {

    public NXProgressDialog(Activity activity) {
        super(activity);
        // Android requires window features to be requested before content is set, so this must
        // precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(activity));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        if(getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
