/*
 * Loads a page into a WebView that sits inside the dialog's own content. createView() makes or
 * keeps the WebView, and initContent() parses the web info argument and wraps the WebView in a
 * container with a fixed id. initWebView() then turns on JavaScript, sets the client and starts
 * loading. The order matters because the container needs the WebView, and the layout and the load
 * need webInfo. On dismiss the container is emptied, and on destroy the close listener is told.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.List;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogBase;

/**
 * Dialog showing a web page, webInfo's URL (the "web_info" argument, as JSON), in a WebView.
 * createView() puts the content into the dialog with initContent() and sets the WebView up with
 * initWebView(); a subclass may build its own WebView first and give its own content and client.
 * As it is, it shows the page alone in a FrameLayout, and the close listener hears when it closes.
 */
public class NPWebDialogBase extends NPDialogBase {
    /**
     * Argument key whose string value initContent() parses into NXPWebInfo; a missing key is read
     * as "{}".
     */
    public static final String KEY_WEB_INFO = "web_info";

    /**
     * A subclass may assign it before createView(); only a null value makes a new one.
     */
    protected WebView currentWebView;
    protected FrameLayout webViewContainer;
    protected NXPWebInfo webInfo;

    private NPCloseListener closeListener;

    @Override
    public View createView() {
        if (currentWebView == null) {
            currentWebView = new WebView(getActivity());
        }

        Dialog dialog = getDialog();
        initContent(dialog);
        // Reads webInfo, which initContent() has just set; calling it before initContent() would
        // read the field's earlier value.
        if (webInfo.isFullScreen()) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        initWebView(currentWebView);

        // The content is in the dialog already, so DialogFragment is handed no view to put there.
        return null;
    }

    /**
     * Reads webInfo and sets the dialog's content with the WebView in webViewContainer.
     */
    public void initContent(Dialog dialog) {
        webInfo = NXJsonUtil.fromObject(getArguments().getString(KEY_WEB_INFO, "{}"), NXPWebInfo.class);
        webViewContainer = new FrameLayout(getActivity());
        // The fixed id is how onDismiss finds this container again through getManagedViewIdList().
        webViewContainer.setId(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(-1, -1));
        dialog.setContentView(webViewContainer);
    }

    protected void initWebView(WebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
        // getWebViewClient() is the hook for a subclass's client; it is set before loadUrl, so the
        // first load already goes through it.
        webView.setWebViewClient(getWebViewClient());
        webView.loadUrl(webInfo.getUrl());
    }

    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient();
    }

    /**
     * Ids of the content's views that hold the WebView; they let it go when the dialog is dismissed.
     */
    List<Integer> getManagedViewIdList() {
        // Package-private, so only subclasses in this package can add the ids of other holders.
        return Arrays.asList(R.id.webViewContainer);
    }

    /**
     * Runs the script in the page.
     */
    public void evaluateJavascript(String script) {
        currentWebView.evaluateJavascript(script, null);
    }

    /**
     * A step back in the page while it has one, else close.
     */
    @Override
    public void onBackPressed() {
        // Example: after moving from page A to page B, the first back returns to A and the next
        // one closes the dialog.
        if (currentWebView.canGoBack()) {
            currentWebView.goBack();
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The WebView leaves the window with the dialog, so it is detached when it is destroyed.
        for (int id : getManagedViewIdList()) {
            ((ViewGroup) ((Dialog) dialog).findViewById(id)).removeAllViews();
        }

        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (closeListener != null) {
            // A fresh NXToyCloseResult goes out each time the fragment is destroyed; with no
            // listener nothing is reported.
            closeListener.onClose(new NXToyCloseResult());
        }
    }

    public void setCloseListener(NPCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * The page's WebViewClient; links load in the WebView itself.
     */
    public class NPWebViewClient extends WebViewClient {
    }
}
