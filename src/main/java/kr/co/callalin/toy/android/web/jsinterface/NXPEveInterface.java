/*
 * Connects a web page shown in an NXPEveDialog to native locale, session, billing and navigation
 * services. The page calls the annotated methods and passes the name of a JavaScript function.
 * Each method gathers its data and serializes it to JSON. It then sends the data back by
 * evaluating a "javascript:callback('json')" URL through the same dialog. The only mutable state
 * is the product id list: billingRequestProducts stores it, and billingRestore later reads it.
 */
package kr.co.callalin.toy.android.web.jsinterface;

import android.webkit.JavascriptInterface;

import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;
import com.callalin.npaccount.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kr.co.callalin.mdev.android.web.jsinterface.NXPWebJavascriptInterface;
import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.billing.NXPBilling;
import kr.co.callalin.npaccount.billing.NXPPaymentInfo;
import kr.co.callalin.npaccount.billing.NXPRestoreInfo;
import kr.co.callalin.npaccount.eve.NXPEveInfo;
import kr.co.callalin.npaccount.eve.NXPEveLinkInfo;
import kr.co.callalin.npaccount.eve.result.NXPEveResult;
import kr.co.callalin.toy.android.ui.board.NXPEveDialog;
import kr.co.callalin.toy.listener.NPListener;

import org.json.JSONObject;

/**
 * Holds no WebView of its own: every reply, alert, link and dismissal goes through currentDialog,
 * so that dialog must already have an activity when the constructor runs.
 */
public class NXPEveInterface implements NXPWebJavascriptInterface {

    /**
     * Value returned by getName, under which this bridge is exposed to the page.
     */
    private final String EVE_NAME = "toyEveJS";

    /**
     * JSON keys of the maps that getCountry, getLocale and getUserInfo send to the page.
     */
    private final String EVE_COUNTRY = "country";
    private final String EVE_LOCALE = "locale";
    private final String EVE_TIME_ZONE = "timeZone";
    private final String EVE_NPSN = "npsn";
    private final String EVE_NPTOKEN = "np_token";
    private final String EVE_UUID = "uuid";
    private final String EVE_OPTIONAL = "optional";

    /**
     * Codes sent to the page as {"errorCode":N} when openLink rejects its input.
     */
    private final int EVE_CODE_LINK_PARSE_FAILED = 953001;
    private final int EVE_CODE_INVALID_LINK = 953002;
    private final int EVE_CODE_EMPTY_LINK_INFO_URL = 953003;

    private final NXPEveDialog currentDialog;
    private final NXToyLocaleManager localeManager;
    private final NXPEveInfo nxpEveInfo;

    /**
     * Set by billingRequestProducts and passed unchanged to billingRestore, so a restore uses the
     * most recently requested ids and receives null if no request came first.
     */
    private List<String> eveProductsId;

    public NXPEveInterface(NXPEveDialog currentDialog, NXPEveInfo nxpEveInfo) {
        this.currentDialog = currentDialog;
        this.nxpEveInfo = nxpEveInfo;
        this.localeManager = NXToyLocaleManager.getInstance(this.currentDialog.getActivity().getApplicationContext());
    }

    /**
     * The reply is placed inside a JavaScript string literal, where each backslash is consumed
     * once. Doubling keeps JSON escapes intact: the JSON text a\"b becomes a\\"b, which JavaScript
     * reads back as a\"b, so the page still receives valid JSON.
     */
    private String replaceEscapeCharacter(String target) {
        return target.replace("\\", "\\\\");
    }

    /**
     * Builds a URL that calls the named page function with the parameter as a single-quoted string
     * argument. For example, ("cb", "{}") gives javascript:cb('{}');.
     */
    private String makeJavaScript(String callback, String parameter) {
        return "javascript:" + callback + "('" + parameter + "');";
    }

    @JavascriptInterface
    public void getDisplayCutout(final String callback) {
        ToyLog.d("[Eve] getDisplayCutout");
        // Sends the dialog's display cutout as JSON without escaping backslashes, unlike the user
        // and billing replies.
        String cutoutInfo = NXJsonUtil.toJsonString(this.currentDialog.getDisplayCutOut());
        String jsLink = this.makeJavaScript(callback, cutoutInfo);

        this.currentDialog.evaluateJavascript(jsLink);
    }

    @JavascriptInterface
    public void callback(final String eveErrorCode, String errorMessage) {
        ToyLog.d("[Eve] callback : " + eveErrorCode + ", " + errorMessage);
        // The page must send a numeric string, because a non-numeric code makes parseInt throw
        // before any alert is shown.
        int errorCode = Integer.parseInt(eveErrorCode);
        boolean finishAll = true;

        // A message sent by the page is shown as is. Only an empty or null message is replaced:
        // the network-check text by default, or the request-failed text for an invalid placement
        // id.
        if (NXStringUtil.isNullOrEmpty(errorMessage)) {
            errorMessage = this.localeManager.getString(R.string.npres_check_network);

            if (errorCode == NXToyErrorCode.EVE_INVALID_PLACEMENT_ID.getCode()) {
                errorMessage = this.localeManager.getString(R.string.npres_request_failed);
            }
        }

        NXPEveResult eveResult = new NXPEveResult(errorCode, errorMessage);

        // Passes finishAll as true, so the dialog is asked to finish everything once the alert is
        // handled.
        this.currentDialog.showAlertDialog(null, eveResult, finishAll);
    }

    @JavascriptInterface
    public void dismissWebView(final String eveErrorCode) {
        ToyLog.d("[Eve] dismissWebView");
        // Reports success with an empty message and link type NONE before closing. The code
        // argument from the page is not read.
        this.currentDialog.makeResult(NXToyErrorCode.SUCCESS.getCode(), "", "", NXPEveLinkInfo.NXPEveLinkType.NONE.getValue());
        this.currentDialog.dismiss();
    }

    @JavascriptInterface
    public void getCountry(final String callback) {
        ToyLog.d("[Eve] getCountry");

        String country = this.localeManager.getCountry().getCountryCode();

        HashMap<String, String> curCountry = new HashMap<>();
        curCountry.put(EVE_COUNTRY, country);

        String jsonCountry = NXJsonUtil.toJsonString(curCountry);
        String jsCountry = makeJavaScript(callback, jsonCountry);

        this.currentDialog.evaluateJavascript(jsCountry);
    }

    @JavascriptInterface
    public void getLocale(final String callback) {
        ToyLog.d("[Eve] getLocale");
        // Converts the locale code to hyphen form, so ko_KR is sent as ko-KR.
        String toyLocale = this.localeManager.getLocale().getLocaleCode().replace("_", "-");

        HashMap<String, String> curLocale = new HashMap<>();
        curLocale.put(EVE_LOCALE, toyLocale);

        String jsonLocale = NXJsonUtil.toJsonString(curLocale);
        String jsLocale = makeJavaScript(callback, jsonLocale);

        this.currentDialog.evaluateJavascript(jsLocale);
    }

    // 유저 정보 데이터 str (optional 는 json)
    @JavascriptInterface
    public void getUserInfo(final String callback) {
        ToyLog.d("[Eve] getUserInfo");
        String npSN = String.valueOf(NXToySessionManager.getInstance().getSession().getNpsn());
        String npToken = NXToySessionManager.getInstance().getSession().getNptoken();
        String uuid2 = NXToyCommonPreferenceController.getInstance().getUUID2();
        JSONObject optionalInfo = this.nxpEveInfo.getOptionalInfo();

        // The time zone offset is always sent. The other fields are added only when they are
        // available.
        String timeZone = NXDateUtil.getCurrentTimeZoneOffset();

        HashMap<String, String> dataMap = new HashMap<>();
        dataMap.put(EVE_TIME_ZONE, timeZone);

        if (NXStringUtil.isNotNull(uuid2)) {
            dataMap.put(EVE_UUID, uuid2);
        }
        // Session fields are sent together or not at all. An npsn of "0" with a null token sends
        // neither. A nonzero npsn with a null token still sends both, so np_token may be null.
        if (!npSN.equals("0") || NXStringUtil.isNotNull(npToken)) {
            dataMap.put(EVE_NPSN, npSN);
            dataMap.put(EVE_NPTOKEN, npToken);
        }
        if (optionalInfo != null) {
            // The optional JSONObject is stored as a string, so the page receives it as a nested
            // JSON string and not as an object.
            dataMap.put(EVE_OPTIONAL, optionalInfo.toString());
        }

        String userInfo = NXJsonUtil.toJsonString(dataMap);
        // Escapes the whole map, because its token and optional values may contain backslashes.
        String jsCallback = makeJavaScript(callback, replaceEscapeCharacter(userInfo));

        this.currentDialog.evaluateJavascript(jsCallback);
    }

    @JavascriptInterface
    public void billingRequestProducts(String[] key, final String callback) {
        ToyLog.d("[Eve] billingRequestProducts");
        // Saves the ids for a later restore as well as using them for this request.
        this.eveProductsId = Arrays.asList(key);

        NXPBilling billing = NXPBilling.getInstance();
        // The billing call is asynchronous. Its result is returned to the page through the same
        // callback name once the listener fires.
        billing.requestProductsInSerialTask(this.currentDialog.getActivity().getApplicationContext(), this.eveProductsId, new NPListener() {
            @Override
            public void onResult(NXToyResult target) {
                if (currentDialog == null) {
                    ToyLog.d("eveDialog is null.");
                    return;
                }

                String resultString = NXJsonUtil.toJsonString(target);
                String makedJavaScript = makeJavaScript(callback, replaceEscapeCharacter(resultString));
                currentDialog.evaluateJavascript(makedJavaScript);
            }
        });
    }

    @JavascriptInterface
    public void billingPayment(String key, final String callback) {
        ToyLog.d("[Eve] billingPayment");

        // Meta and payload are read once and made final so the listener can pass the same objects
        // to a restore.
        final JSONObject meta = this.nxpEveInfo.getBillingMeta();
        final JSONObject servicePayload = this.nxpEveInfo.getBillingServicePayload();

        NXPPaymentInfo paymentInfo = new NXPPaymentInfo(key).setMeta(meta).setServicePayload(servicePayload).setCharacterId(this.nxpEveInfo.getCharacterID());
        NXPBilling billing = NXPBilling.getInstance();

        billing.paymentInSerialTask(this.currentDialog.getActivity(), paymentInfo, new NPListener() {
            @Override
            public void onResult(NXToyResult target) {
                // When an item was bought but not yet consumed by the vendor, the payment result
                // is not sent. A restore runs instead, and its result reaches the page through
                // this same callback.
                if (target.errorCode == NXToyErrorCode.BILLING_ITEM_NOT_VENDOR_CONSUMED_ERR.getCode()) {
                    billingRestore(meta, servicePayload, callback);
                } else {
                    String resultString = NXJsonUtil.toJsonString(target);
                    String makedJavaScript = makeJavaScript(callback, replaceEscapeCharacter(resultString));
                    currentDialog.evaluateJavascript(makedJavaScript);
                }
            }
        });
    }

    /**
     * Not exposed to the page; called only from the billingPayment listener. It restores with the
     * flag set to true and the product ids saved by billingRequestProducts.
     */
    public void billingRestore(JSONObject meta, JSONObject servicePayload, final String callback) {
        ToyLog.d("[Eve] billingRestore");

        NXPRestoreInfo restoreInfo = new NXPRestoreInfo().setMeta(meta).setServicePayload(servicePayload).setCharacterId(this.nxpEveInfo.getCharacterID());
        NXPBilling billing = NXPBilling.getInstance();

        billing.restoreInSerialTask(this.currentDialog.getActivity(), restoreInfo, true, this.eveProductsId, new NPListener() {
            @Override
            public void onResult(NXToyResult target) {
                String resultString = NXJsonUtil.toJsonString(target);
                // Serializes the result to JSON and then serializes that JSON string a second time
                // before escaping it.
                String makedJavaScript = makeJavaScript(callback, replaceEscapeCharacter(NXJsonUtil.toJsonString(resultString)));
                currentDialog.evaluateJavascript(makedJavaScript);
            }
        });
    }

    // 웹뷰 링크 이동
    @JavascriptInterface
    public void openLink(String homeLinkJsonString, final String callback) {
        ToyLog.d("[Eve] openLink : " + homeLinkJsonString);

        NXPEveLinkInfo eveLinkInfo = null;
        try {
            // Any exception while parsing, including a null result whose toString fails, is
            // reported to the page as the link-parse-failed code, and nothing is opened.
            eveLinkInfo = NXJsonUtil.fromObject(homeLinkJsonString, NXPEveLinkInfo.class);
            ToyLog.d("[Eve] eveBannerLink : " + eveLinkInfo.toString());
        } catch (Exception ex) {
            ToyLog.d("Failed to parse eveLinkJsonString. Exception : " + ex.toString());

            ex.printStackTrace();
            String errorCode = String.format("{\"errorCode\":%d}", this.EVE_CODE_LINK_PARSE_FAILED);
            String errorJavaScript = makeJavaScript(callback, replaceEscapeCharacter(errorCode));
            this.currentDialog.evaluateJavascript(errorJavaScript);
            return;
        }

        // The linkType text must exactly match a constant name. Constants that parse but are not
        // listed below, such as NONE, fall to the default branch.
        NXPEveLinkInfo.NXPEveLinkType eveLinkType = NXPEveLinkInfo.NXPEveLinkType.valueOf(eveLinkInfo.linkType);
        switch (eveLinkType) {
            // These types are handed to the dialog without any check on their fields.
            case META:
            case META_PURCHASED:
            case FORUM:
            case COMMUNITY:
            case URL_BROWSER:
                this.currentDialog.openLink(eveLinkType, eveLinkInfo);
                break;

            case URL_WEBVIEW:
            case URL_SCHEME:
            case URL_SCHEME_PURCHASED:
                String urlScheme = eveLinkInfo.urlScheme;

                // Chooses which field must be non-empty: url for URL_WEBVIEW, urlScheme for the
                // two scheme types. An empty field sends the empty-url code and stops before
                // opening anything.
                if (NXStringUtil.isNullOrEmpty(eveLinkType.equals(NXPEveLinkInfo.NXPEveLinkType.URL_WEBVIEW) ? eveLinkInfo.url : urlScheme)) {
                    String errorCode = String.format("{\"errorCode\":%d}", this.EVE_CODE_EMPTY_LINK_INFO_URL);
                    String errorJavaScript = makeJavaScript(callback, replaceEscapeCharacter(errorCode));
                    this.currentDialog.evaluateJavascript(errorJavaScript);
                    return;
                }

                this.currentDialog.openLink(eveLinkType, eveLinkInfo);
                break;

            default:
                // Produces {"errorCode":953002} for link types that this bridge does not open.
                String errorCode = String.format("{\"errorCode\":%d}", this.EVE_CODE_INVALID_LINK);
                String errorJavaScript = makeJavaScript(callback, replaceEscapeCharacter(errorCode));
                this.currentDialog.evaluateJavascript(errorJavaScript);
                break;
        }
    }

    @Override
    public String getName() {
        return EVE_NAME;
    }

}
