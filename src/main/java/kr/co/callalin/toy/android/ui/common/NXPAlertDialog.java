/*
 * Builds an alert entirely in code. Builder collects the text, listeners and flags, then create()
 * makes the dialog through its private constructor. It fills a vertical layout with the message
 * and a right-aligned button row and sets that as content. show() on the dialog applies the
 * immersive flags once the window is up. makeButton() wraps each listener so the dialog is
 * dismissed first.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Alert with a message and up to two buttons. A button closes the alert and then runs its
 * listener. The buttons carry the ids android.R.id.button1 (positive) and button2 (negative), the
 * message android.R.id.message.
 */
public class NXPAlertDialog extends Dialog {

    private boolean hideSoftNavigation;

    /**
     * Private, so only Builder makes these; the no-title feature has to be requested before any
     * content is set, which create() does afterwards.
     */
    private NXPAlertDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void show() {
        super.show();

        // Keeps the game's immersive mode: the navigation bar stays hidden while the alert is up.
        if(hideSoftNavigation && getWindow() != null) {
            // With IMMERSIVE_STICKY a swipe shows the bar only for a moment before it hides again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static class Builder {
        private final Activity activity;
        private String message;
        /**
         * A null text leaves that button out of the row; with neither set the row is empty.
         */
        private String positiveText;
        private View.OnClickListener positiveListener;
        private String negativeText;
        private View.OnClickListener negativeListener;
        /**
         * Heard on back, the only way to cancel since outside touches are off; button dismissals
         * are not cancels and skip it.
         */
        private DialogInterface.OnCancelListener cancelListener;
        private boolean hideSoftNavigation;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * A null listener gives a button that only closes the alert.
         */
        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder hideSoftNavigation() {
            this.hideSoftNavigation = true;
            return this;
        }

        public NXPAlertDialog create() {
            final NXPAlertDialog dialog = new NXPAlertDialog(activity);
            // The dialog's private field is reachable here because Builder is nested in it.
            dialog.hideSoftNavigation = hideSoftNavigation;
            dialog.setOnCancelListener(cancelListener);
            dialog.setCanceledOnTouchOutside(false);

            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            // 16dp in pixels, truncated: density 2.0 gives 32, 1.5 gives 24, 1.33 gives 21.
            int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);

            TextView messageView = new TextView(activity);
            messageView.setId(android.R.id.message);
            // A null message shows an empty text.
            messageView.setText(message);
            content.addView(messageView);

            LinearLayout buttons = new LinearLayout(activity);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // Negative is added before positive, so with END gravity the positive button sits
            // rightmost: [negative][positive].
            buttons.setGravity(Gravity.END);
            if(negativeText != null) {
                buttons.addView(makeButton(dialog, android.R.id.button2, negativeText, negativeListener));
            }
            if(positiveText != null) {
                buttons.addView(makeButton(dialog, android.R.id.button1, positiveText, positiveListener));
            }
            content.addView(buttons);

            dialog.setContentView(content);
            return dialog;
        }

        /**
         * Creates a fresh dialog on each call, so calling show() twice gives two alerts.
         */
        public NXPAlertDialog show() {
            NXPAlertDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * listener is final so the anonymous click handler can capture it.
         */
        private Button makeButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
            Button button = new Button(activity);
            button.setId(id);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // dismiss() has already run, so a listener that opens another alert does so
                    // after this one is gone.
                    if(listener != null) {
                        listener.onClick(v);
                    }
                }
            });
            return button;
        }
    }
}
