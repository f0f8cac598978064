/*
 * Holds the activity and the NPDialogBase for its subclasses, both fixed at construction. It
 * overrides none of WebChromeClient's callbacks itself, so their default behaviour applies.
 */
package kr.co.callalin.mdev.android.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * WebChromeClient of the SDK's web dialogs. It keeps the activity the page is shown over and the
 * dialog showing it, for subclasses that answer the page with the SDK's own alerts.
 */
public class NXWebChromeClient extends WebChromeClient {
    protected final Activity activity;
    protected final NPDialogBase dialog;

    public NXWebChromeClient(Activity activity, NPDialogBase dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }
}
