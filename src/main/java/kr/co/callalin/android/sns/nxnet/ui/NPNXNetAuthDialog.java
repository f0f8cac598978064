/*
 * Runs a web login inside a full-screen dialog: a WebView opens the login page with the product id
 * and redirect URI from NPNXNetInfo, and the flow ends when a page starting with that redirect URI
 * begins loading. onCreate clears cookies, shows a progress dialog that the first finished page
 * hides, then builds and loads the WebView. On the redirect, the ticket query parameter goes into
 * bundle with a success code; a back press instead sets a user-canceled code and a null bundle.
 * Either way the dialog dismisses itself, and the outcome stays in errorCode, errorDetail and
 * bundle.
 */
package kr.co.callalin.android.sns.nxnet.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.toylog.ToyLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import kr.co.callalin.android.sns.nxnet.NPNXNetInfo;
import kr.co.callalin.mdev.android.view.NXProgressDialog;

public class NPNXNetAuthDialog extends Dialog {

    public static final String NX_NET_LOGIN_URL = "https://accounts.example/auth/login";
    public static final String NX_NET_LOGIN_PARAM_PROD_ID = "prod_id";
    public static final String NX_NET_LOGIN_PARAM_REDIRECT_URI = "redirect_uri";
    public static final String CODE_TICKET = "ticket";

    private Activity activity;
    private FrameLayout mContent;
    private NPNXNetInfo nxNetInfo;
    private WebView mWebView;
    private NXProgressDialog progressDialog;

    public int errorCode;
    public String errorDetail;
    public Bundle bundle;

    public NPNXNetAuthDialog(Context context) {
        super(context);

    }

    /**
     * Uses a translucent, no-title theme; activity hosts the progress dialog and nxNetInfo
     * supplies the URL values and the redirect prefix.
     */
    public NPNXNetAuthDialog(Activity activity, NPNXNetInfo nxNetInfo) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.activity = activity;
        this.nxNetInfo = nxNetInfo;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ToyLog.d("onDetachedFromWindow");
    }

    private void stopWebview() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.stopLoading();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        errorCode = NXToyErrorCode.NXNET_USER_CANCELED.getCode();
        errorDetail = "cancel";
        bundle = null;
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mContent = new FrameLayout(getContext());
        // Runs before setUpWebView so that clearing is requested before the login page starts
        // loading.
        removeCookie();
        progressDialog = new NXProgressDialog(activity);
        progressDialog.show();
        // 20 is the padding in pixels on each side of the WebView.
        setUpWebView(20);
        addContentView(mContent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    private void setUpWebView(int margin) {
        LinearLayout webViewContainer = new LinearLayout(getContext());
        mWebView = new WebView(getContext());
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(webViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(getUrl());
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        webViewContainer.setPadding(margin, margin, margin, margin);

        if (mWebView != null) webViewContainer.addView(mWebView);
        if (webViewContainer != null) mContent.addView(webViewContainer);

    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The query may carry the login ticket, so only the part before it is logged
            ToyLog.d("NXMP SDK URL: " + url.split("\\?")[0]);

            // This is a prefix match on the redirect URI, and such a load is not passed to super.
            // Example: url R?ticket=a%2Bb gives the map ticket -> a+b, and a url without '?' gives
            // an empty map.
            if (url.startsWith(nxNetInfo.getRedirectUri())) {
                String[] urls = url.split("\\?");
                HashMap<String, String> parse = parseQueryString(urls.length > 1 ? urls[1] : "");

                errorCode = NXToyErrorCode.SUCCESS.getCode();
                errorDetail = "";
                bundle = new Bundle();
                // Null when the query had no ticket pair.
                bundle.putString(CODE_TICKET, parse.get(CODE_TICKET));
                dismiss();
            } else {
                super.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        }
    };

    private String getUrl() {
        // Values are inserted as given: product id P and redirect R give the login URL followed by
        // ?prod_id=P&redirect_uri=R.
        return String.format("%s?%s=%s&%s=%s", NX_NET_LOGIN_URL, NX_NET_LOGIN_PARAM_PROD_ID
                , nxNetInfo.getProductId(), NX_NET_LOGIN_PARAM_REDIRECT_URI, nxNetInfo.getRedirectUri());
    }

    private void removeCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies exists from API 21 and runs without a completion callback here; older
        // versions fall back to removeAllCookie.
        if (Build.VERSION.SDK_INT > 20)
            cookieManager.removeAllCookies(null);
        else
            cookieManager.removeAllCookie();
    }

    /**
     * Splits on '&' and each pair on '='; only pairs with exactly two parts are kept, so a, a= and
     * a=b=c are dropped. Values are URL-decoded as UTF-8 but keys are not, a repeated key keeps
     * its last value, and an empty string gives an empty map.
     */
    public static HashMap<String, String> parseQueryString(String queryString) {
        HashMap<String, String> queryParam = new HashMap<>();
        String[] split = queryString.split("&");
        for (int i = 0; i < split.length; i++) {
            String[] param = split[i].split("=");
            if (param.length == 2) {
                try {
                    queryParam.put(param[0], URLDecoder.decode(param[1], "UTF8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        }

        return queryParam;
    }
}
