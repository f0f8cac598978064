/*
 * Shows a full-screen, immersive web dialog that loads an event page and reports what the user did
 * to one NXPEveListener. newInstance packs the theme and the web info (as JSON) into the fragment
 * arguments. createView builds a transparent WebView and records the host activity, initContent
 * parses the web info and attaches the WebView, and initWebView registers a JavaScript bridge and
 * turns page alerts into native alert dialogs. The public methods openLink, showAlertDialog,
 * getDisplayCutOut and evaluateJavascript handle link, alert, layout and script requests, and
 * their outcomes flow through makeResult or directly to the listener. setEveInfo must run before
 * initWebView, because the bridge is built with the eveInfo value held at that moment.
 */
package kr.co.callalin.toy.android.ui.board;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyRequestTag;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.core.util.NXToastUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.callalin.mdev.android.view.listener.NXClickListener;
import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.mdev.android.web.NXWebChromeClient;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.board.NXBoardManager;
import kr.co.callalin.npaccount.board.NXPCommunityManager;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.npaccount.listener.NXPEveListener;
import kr.co.callalin.toy.android.ui.common.NXPAlertDialog;
import kr.co.callalin.toy.android.web.jsinterface.NXPEveInterface;
import kr.co.callalin.toy.listener.NPListener;

public class NXPEveDialog extends NPWebDialogBase {

    /**
     * Name the bridge is registered under in initWebView and removed under in onDestroy; it also
     * serves as the log tag in evaluateJavascript.
     */
    private final String EVE_INTERFACE_NAME = "Eve";
    public static final String TAG = "NXPEveDialog";
    /**
     * Host activity captured in createView and used afterwards for alert dialogs, intents, cutout
     * insets and system UI flags.
     */
    private Activity mainActivity;
    /**
     * Receives every result; the community banner handler clears it, after which makeResult and
     * the other reporting paths do nothing.
     */
    private NXPEveListener eveListener;
    private NXPEveInfo eveInfo;
    private boolean webViewErrorFlag;

    /**
     * Keys of the map built by makeDisplayCutOutMap and returned by getDisplayCutOut.
     */
    private final String DISPLAY_CUT_OUT_TOP = "top";
    private final String DISPLAY_CUT_OUT_BOTTOM = "bottom";
    private final String DISPLAY_CUT_OUT_RIGHT = "right";
    private final String DISPLAY_CUT_OUT_LEFT = "left";


    /**
     * Reports the clicked community banner's meta with the COMMUNITY link type, then drops the
     * listener so that a later community close reports nothing more.
     */
    private final NPBannerClickListener communityBannerClickListener = new NPBannerClickListener() {
        @Override
        public void onClickBanner(String meta) {
            if (eveListener == null) {
                return;
            }

            NXPEveResult nxToyResult = new NXPEveResult();
            nxToyResult.result.meta = meta;
            nxToyResult.result.linkType = NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue();
            eveListener.onResult(nxToyResult);
            eveListener = null;
        }
    };

    /**
     * Normal close of the community screen counts as success, tagged with the COMMUNITY link type.
     */
    private final NPCloseListener communityCloseListener = new NPCloseListener() {
        @Override
        public void onClose(NXToyCloseResult closeResult) {
            makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
        }
    };

    /**
     * A community failure is not reported at once: a localized alert is shown first, and the error
     * code, text and detail are passed on only when the user confirms.
     */
    private final NPListener communityListener = new NPListener() {
        @Override
        public void onResult(NXToyResult result) {
            new NXPAlertDialog.Builder(mainActivity).setMessage(localeManager.getString(R.string.npres_community_error_in_baseplate))
                    .setPositiveButton(localeManager.getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            makeResult(result.errorCode, result.errorText, result.errorDetail, NXPEveLinkInfo.NXPEveLinkType.COMMUNITY.getValue());
                        }
                    }).create().show();
        }
    };

    /**
     * Normal close of the forum screen counts as success, tagged with the FORUM link type.
     */
    private final NPCloseListener forumCloseListener = new NPCloseListener() {
        @Override
        public void onClose(NXToyCloseResult closeResult) {
            makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.FORUM.getValue());
        }
    };


    public NXPEveDialog() {
    }

    /**
     * Arguments hold only a theme id and a JSON string, so a recreated fragment can rebuild its
     * state; initContent parses the web info back.
     */
    public static NXPEveDialog newInstance(Activity activity, NXPWebInfo webInfo) {
        NXPEveDialog myFragment = new NXPEveDialog();
        Bundle args = new Bundle();
        args.putInt("android:theme", getToyDefaultTheme(activity));
        args.putString("web_info", NXJsonUtil.toJsonString(webInfo));
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public NXToyRequestTag getRequestTag() {
        return NXToyRequestTag.ShowEve;
    }

    @Override
    public View createView() {
        // The WebView is built on the application context and gets the same immersive flags as the
        // window.
        currentWebView = new WebView(getActivity().getApplicationContext());
        currentWebView.setBackgroundColor(Color.TRANSPARENT);
        currentWebView.setSystemUiVisibility(getEveSystemVisibility());
        currentWebView.setVerticalScrollBarEnabled(false);
        currentWebView.setHorizontalScrollBarEnabled(false);
        // Later steps read mainActivity, so it is set here, while the view is being created.
        mainActivity = getActivity();
        return super.createView();
    }

    @Override
    public void initContent(final Dialog dialog) {
        dialog.setContentView(R.layout.nxp_eve);
        // Falls back to an empty JSON object when the argument is missing, which yields a default
        // NXPWebInfo.
        webInfo = NXJsonUtil.fromObject(getArguments().getString("web_info", "{}"), NXPWebInfo.class);
        webViewContainer = dialog.findViewById(R.id.webViewContainer);
        webViewContainer.addView(currentWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initWebView(WebView webView) {
        super.initWebView(webView);
        // The bridge gets the eveInfo value current at this call; a later setEveInfo call replaces
        // only this dialog's field, not the value the bridge already holds.
        currentWebView.addJavascriptInterface(new NXPEveInterface(this, eveInfo), EVE_INTERFACE_NAME);

        webView.setWebChromeClient(new NXWebChromeClient(mainActivity, this) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Page alerts become native dialogs; both confirm and cancel call result.confirm
                // so the page's alert call returns, and returning true tells the WebView the alert
                // was handled.
                new NXPAlertDialog.Builder(mainActivity)
                        .setMessage(message)
                        .hideSoftNavigation()
                        .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                            @Override
                            protected void onSwallowClick(View v) {
                                result.confirm();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                result.confirm();
                            }
                        })
                        .create()
                        .show();

                return true;
            }
        });
    }

    @Override
    public void onResume() {
        // The immersive flags are applied again on every resume, to both the dialog's root view
        // and the host activity's decor view.
        currentWebView.getRootView().setSystemUiVisibility(getEveSystemVisibility());
        mainActivity.getWindow().getDecorView().setSystemUiVisibility(getEveSystemVisibility());

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back ends the event only when the page has no history; it then reports success with link
        // type NONE, and super still handles the key either way.
        if (!currentWebView.canGoBack()) {
            makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // JavascriptInterface 제거.
        if (currentWebView != null) {
            // The bridge is removed before the WebView is destroyed.
            currentWebView.removeJavascriptInterface(EVE_INTERFACE_NAME);
            currentWebView.destroy();
        }

        super.onDestroy();
    }

    @Override
    protected NPWebViewClient getWebViewClient() {
        return new NPWebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error sets the flag, dismisses the dialog, reports EVE_PAGE_FAILED with
                // the localized network message as text and the WebView's description as detail,
                // then shows that message as a toast.
                ToyLog.e("onReceivedError", "errorCode " + errorCode + " description " + description + " url " + failingUrl);
                webViewErrorFlag = true;
                dismiss();
                String message = localeManager.getString(R.string.npres_check_network);
                makeResult(NXToyErrorCode.EVE_PAGE_FAILED.getCode(), message, description, NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
                NXToastUtil.show(applicationContext, message, Toast.LENGTH_SHORT);
            }
        };
    }

    public void setEveListener(NXPEveListener eveListener) {
        this.eveListener = eveListener;
    }

    public void setEveInfo(NXPEveInfo eveInfo) {
        this.eveInfo = eveInfo;
    }

    @Override
    List<Integer> getManagedViewIdList() {
        return Arrays.asList(R.id.webViewContainer);
    }

    /**
     * Does nothing without a listener; unlike the banner handler, it keeps the listener, so
     * several calls report several results.
     */
    public void makeResult(int errorCode, String errorText, String errorDetail, int linkType) {
        if (eveListener == null) {
            return;
        }

        NXPEveResult nxToyResult = new NXPEveResult(errorCode, errorText, errorDetail);
        nxToyResult.result.linkType = linkType;

        eveListener.onResult(nxToyResult);
    }

    @Override
    public void evaluateJavascript(final String script) {
        ToyLog.d(EVE_INTERFACE_NAME, "evaluateJavascript", script);
        currentWebView.post(new Runnable() {
            @Override
            public void run() {
                NXPEveDialog.super.evaluateJavascript(script);
            }
        });
    }

    /**
     * Returns the safe cutout insets in dp, for example a top inset of 100 px at density 3.0 gives
     * (int) 33.3, so 33. All four values are 0 below API 28, when there is no cutout, or when the
     * window is not in short-edges cutout mode.
     */
    public HashMap<String, Integer> getDisplayCutOut() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return makeDisplayCutOutMap(0, 0, 0, 0);
        }

        DisplayCutout displayCutout = mainActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
        if (displayCutout == null || mainActivity.getWindow().getAttributes().layoutInDisplayCutoutMode != WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES) {
            return makeDisplayCutOutMap(0, 0, 0, 0);
        }

        float density = mainActivity.getWindow().getDecorView().getResources().getDisplayMetrics().density;
        return makeDisplayCutOutMap((int) (displayCutout.getSafeInsetTop() / density),
                (int) (displayCutout.getSafeInsetBottom() / density),
                (int) (displayCutout.getSafeInsetRight() / density),
                (int) (displayCutout.getSafeInsetLeft() / density));
    }

    private HashMap<String, Integer> makeDisplayCutOutMap(int top, int bottom, int right, int left) {
        HashMap<String, Integer> cutOutMap = new HashMap<>();
        cutOutMap.put(DISPLAY_CUT_OUT_TOP, top);
        cutOutMap.put(DISPLAY_CUT_OUT_BOTTOM, bottom);
        cutOutMap.put(DISPLAY_CUT_OUT_RIGHT, right);
        cutOutMap.put(DISPLAY_CUT_OUT_LEFT, left);
        return cutOutMap;
    }

    /**
     * An empty alertMessage falls back to the result's errorText; the result is reported only on
     * confirm, with its detail left empty, and needDismiss closes this dialog before the alert
     * appears.
     */
    public void showAlertDialog(String alertMessage, final NXPEveResult result, boolean needDismiss) {
        String message = alertMessage;
        if (NXStringUtil.isNullOrEmpty(message)) {
            message = result.errorText;
        }

        if (needDismiss) {
            dismiss();
        }

        new NXPAlertDialog.Builder(mainActivity)
                .setMessage(message)
                .hideSoftNavigation()
                .setPositiveButton(localeManager.getString(R.string.confirm), new NXClickListener() {
                    @Override
                    protected void onSwallowClick(View v) {
                        makeResult(result.errorCode, result.errorText, "", result.result.linkType);
                    }
                })
                .create()
                .show();
    }

    /**
     * The dialog is always dismissed first; each link type then reports its result and, where
     * needed, opens the target.
     */
    public void openLink(NXPEveLinkInfo.NXPEveLinkType eveLinkType, NXPEveLinkInfo param) {
        dismiss();

        switch (eveLinkType) {
            case META:
            case META_PURCHASED:
                // With no listener the META cases stop here, and nothing is reported.
                if (eveListener == null) {
                    return;
                }

                NXPEveResult nxPResult = new NXPEveResult();
                nxPResult.result.linkType = eveLinkType.getValue();
                nxPResult.result.meta = param.meta;
                // The product id is copied only for META_PURCHASED; plain META carries only meta.
                if (eveLinkType.equals(NXPEveLinkInfo.NXPEveLinkType.META_PURCHASED)) {
                    nxPResult.result.pid = param.pid;
                }
                eveListener.onResult(nxPResult);
                break;
            case URL_SCHEME:
            case URL_SCHEME_PURCHASED:
                // Success is reported before the scheme is launched, so a missing handler only
                // gets logged and the result is not changed.
                makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", eveLinkType.getValue());
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param.urlScheme));
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mainActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ToyLog.d(e.getMessage());
                }
                break;
            case URL_WEBVIEW:
                // The linked page opens full-screen as an event web; its result is sent only when
                // that page closes and holds just the link type.
                NXPWebInfo webInfo = new NXPWebInfo(param.url);
                webInfo.setFullScreen(true);
                webInfo.setEventWeb(true);

                NXBoardManager.getInstance(mainActivity.getApplicationContext())
                        .showWeb(mainActivity, webInfo, new NPCloseListener() {
                            @Override
                            public void onClose(NXToyCloseResult closeResult) {
                                if (eveListener == null) {
                                    return;
                                }

                                NXPEveResult nxPResult = new NXPEveResult();
                                nxPResult.result.linkType = eveLinkType.getValue();
                                eveListener.onResult(nxPResult);
                            }
                        });
                break;
            case URL_BROWSER:
                makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", eveLinkType.getValue());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(param.url));
                // NEW_TASK lets the browser start from this context; any launch exception is
                // logged after success has already been reported.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mainActivity.startActivity(intent);
                } catch (Exception e) {
                    ToyLog.d("exception :" + e);
                }
                break;
            case FORUM:
                // A threadID of 0 opens the forum by forumID; otherwise the thread opens directly
                // and the forum id is passed as -1.
                if (param.threadID == 0) {
                    NXBoardManager.getInstance(mainActivity.getApplicationContext())
                            .showForum(mainActivity, param.forumID, -1, forumCloseListener);
                } else {
                    NXBoardManager.getInstance(mainActivity.getApplicationContext())
                            .showForum(mainActivity, -1, param.threadID, forumCloseListener);
                }
                break;
            case COMMUNITY:
                // A threadID of 0 opens the community home; otherwise the thread id is passed as
                // the threadId parameter.
                if (param.threadID == 0) {
                    NXPCommunityManager.getInstance()
                            .showCommunity(mainActivity, communityBannerClickListener, communityCloseListener, communityListener);
                } else {
                    Map<String, String> params = new HashMap<>();
                    params.put("threadId", String.valueOf(param.threadID));
                    NXPCommunityManager.getInstance()
                            .showCommunity(mainActivity, params, communityBannerClickListener, communityCloseListener, communityListener);
                }
                break;
        }
    }

    /**
     * Hides both the status and navigation bars and lays content out behind them; the sticky
     * immersive mode lets swiped-in bars hide again on their own.
     */
    private int getEveSystemVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    @Override
    public String getDialogName() {
        // Fixed name "eve" that identifies this dialog.
        return "eve";
    }
}
