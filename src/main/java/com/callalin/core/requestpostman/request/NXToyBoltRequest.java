/*
 * Builds requests for the server configured as Bolt. The constructor points the request at that
 * base URL with no encryption. setMessageBody turns the body map into JSON and encrypts it, and
 * setRequestHeader fills the header map from the session and the device preferences. Both steps
 * read encryptType when they run, so setEncryptType must be called before them to take effect. The
 * body is keyed by cryptoKey when it is 1 or more and otherwise by the session's npsn, while the
 * npparams header is always keyed by the session's npsn.
 */
package com.callalin.core.requestpostman.request;

import com.callalin.core.android.NXPApplicationConfigInterface;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.preference.NXToyCommonPreferenceController;
import com.callalin.core.requestpostman.constants.NXToyCryptoType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXByteUtil;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXDateUtil;
import com.callalin.core.util.NXJsonUtil;

import java.util.HashMap;
import java.util.Map;

public class NXToyBoltRequest extends NXToyRequest {
    private static final String ACCEPT_COUNTRY_HEADER_FIELD_NAME = "acceptCountry";
    private static final String ACCEPT_LANGUAGE_HEADER_FIELD_NAME = "acceptLanguage";
    private static final String ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME = "adid";
    private static final String APP_ID_HEADER_FIELD_NAME = "appId";
    private static final String APP_VERSION_CODE_HEADER_FIELD_NAME = "appVersionNumber";
    private static final String CARRIER_NAME_HEADER_FIELD_NAME = "carrierName";
    private static final String CHARSET_HEADER_FIELD_NAME = "charset";
    private static final String CHARSET_HEADER_FIELD_VALUE = "utf-8";
    private static final String GAID_ENCODING_KEY = "GAID_HMAC_KEY_PLACEHOLDER";
    private static final String GAID_HEADER_FIELD_NAME = "gaid";
    private static final String MCC_HEADER_FIELD_NAME = "mcc";
    private static final String MNC_HEADER_FIELD_NAME = "mnc";
    private static final String MODEL_HEADER_FIELD_NAME = "model";
    private static final String NPPARAMS_HEADER_FIELD_NAME = "npparams";
    private static final String NPSN_HEADER_FIELD_NAME = "npsn";
    private static final String NPTOKEN_HEADER_FIELD_NAME = "npToken";
    private static final String OS_TYPE_HEADER_FIELD_NAME = "os";
    private static final String SDK_VERSION_HEADER_FIELD_NAME = "sdkVer";
    private static final String SERVICE_ID_HEADER_FIELD_NAME = "svcID";
    private static final String TIME_ZONE_UTC_HEADER_FIELD_NAME = "timeZone";
    private static final String UUID2_HEADER_FIELD_NAME = "uuid2";
    private static final String UUID_HEADER_FIELD_NAME = "uuid";
    /**
     * decryptType is only stored and returned here; nothing in this class reads it to decrypt.
     */
    protected NXToyCryptoType decryptType;
    protected NXToyCryptoType encryptType;
    /**
     * A value below 1, including the default 0, means no explicit key, and setMessageBody falls
     * back to the current session's npsn.
     */
    protected long cryptoKey = 0;

    /**
     * The Bolt server URL is read from the application config once, here, and both crypto types
     * end as NONE.
     */
    public NXToyBoltRequest() {
        this.encryptType = null;
        this.decryptType = null;
        super.setHttpURLWithoutPath(NXPApplicationConfigManager.getInstance().getServerURL(NXPApplicationConfigInterface.ServerType.Bolt).getUrl());
        this.encryptType = NXToyCryptoType.NONE;
        this.decryptType = NXToyCryptoType.NONE;
    }

    @Override
    protected void setMessageBody(Map<String, Object> bodyArgs) {
        ToyLog.d("BodyArguments", "bodyArgs", bodyArgs);
        // Example: with cryptoKey 0 the current session's npsn is used; after setCryptoKey(42) the
        // body is encrypted with 42 and the session is not read.
        long requestNpsn = this.cryptoKey;
        if (requestNpsn < 1) {
            requestNpsn = NXToySessionManager.getInstance().getSession().getNpsn();
        }
        NXCrypto crypto = new NXCrypto();
        // getBytes() uses the platform default charset, which is UTF-8 on Android and matches the
        // charset header value.
        byte[] messageBody = crypto.encrypt(NXJsonUtil.toJsonString(bodyArgs).getBytes(), this.encryptType, requestNpsn);
        super.setMessageBody(messageBody);
    }

    /**
     * Overload that signs the header with the current session.
     */
    protected void setRequestHeader() {
        setRequestHeader(null);
    }

    /**
     * A null session is replaced by the current session. A caller can pass another session to use
     * its npsn and npToken, but svcID is still read from the current session.
     */
    public void setRequestHeader(NXToySession session) {
        if (session == null) {
            session = NXToySessionManager.getInstance().getSession();
        }
        Map<String, String> messageHeader = new HashMap<>();
        NXToyCommonPreferenceController commonPref = NXToyCommonPreferenceController.getInstance();
        // npsn goes out as plain decimal text, next to the encrypted npparams value built below.
        messageHeader.put(NPSN_HEADER_FIELD_NAME, Long.toString(session.getNpsn()));
        // Device and session fields are gathered into one JSON object that travels as a single
        // encrypted header value, not as separate headers.
        Map<String, Object> npparamsJson = new HashMap<>();
        npparamsJson.put(SDK_VERSION_HEADER_FIELD_NAME, "1.5.11.1");
        npparamsJson.put(OS_TYPE_HEADER_FIELD_NAME, commonPref.getOs());
        npparamsJson.put(SERVICE_ID_HEADER_FIELD_NAME, NXToySessionManager.getInstance().getSession().getServiceId());
        npparamsJson.put(NPTOKEN_HEADER_FIELD_NAME, session.getNptoken());
        npparamsJson.put(APP_VERSION_CODE_HEADER_FIELD_NAME, commonPref.getAppVersionCode());
        npparamsJson.put(APP_ID_HEADER_FIELD_NAME, commonPref.getAppId());
        npparamsJson.put(TIME_ZONE_UTC_HEADER_FIELD_NAME, NXDateUtil.getCurrentTimeZoneOffset());
        npparamsJson.put(ANDROID_ADVERTISING_ID_HEADER_FIELD_NAME, commonPref.getAdvertisingId());
        npparamsJson.put(MNC_HEADER_FIELD_NAME, commonPref.getMNC());
        npparamsJson.put(MCC_HEADER_FIELD_NAME, commonPref.getMCC());
        npparamsJson.put(MODEL_HEADER_FIELD_NAME, commonPref.getDeviceModel());
        npparamsJson.put(CARRIER_NAME_HEADER_FIELD_NAME, commonPref.getCarrierName());
        String plainNPParams = NXJsonUtil.toJsonString(npparamsJson);
        // Only the field names are logged; the values include the session token
        ToyLog.d("NPParams header : " + npparamsJson.keySet());
        // Encryption uses encryptType, which is NONE unless changed, and the session's npsn, never
        // cryptoKey. The result is hex encoded so the binary ciphertext fits in a header value. If
        // encryption throws, npparams is left out and the remaining headers are still set.
        try {
            byte[] encryptedNPParams = new NXCrypto().encrypt(plainNPParams.getBytes(), this.encryptType, session.getNpsn());
            String encryptedNPParamsString = NXByteUtil.bytesToHexString(encryptedNPParams);
            messageHeader.put(NPPARAMS_HEADER_FIELD_NAME, encryptedNPParamsString);
        } catch (Exception e) {
            ToyLog.e("Catch exception. message is " + e.getMessage());
            e.printStackTrace();
        }
        messageHeader.put(ACCEPT_LANGUAGE_HEADER_FIELD_NAME, commonPref.getLocale());
        messageHeader.put(ACCEPT_COUNTRY_HEADER_FIELD_NAME, commonPref.getCountry());
        messageHeader.put(UUID_HEADER_FIELD_NAME, commonPref.getUUID());
        messageHeader.put(UUID2_HEADER_FIELD_NAME, commonPref.getUUID2());
        messageHeader.put(CHARSET_HEADER_FIELD_NAME, CHARSET_HEADER_FIELD_VALUE);
        // The advertising ID goes into npparams as it is, but the gaid header carries its
        // HMAC-SHA256 hex digest. An empty ID is sent as an empty string without hashing. If
        // hashing throws, gaid keeps the value read from preferences.
        String gaid = commonPref.getAdvertisingId();
        if (!gaid.isEmpty()) {
            try {
                gaid = NXCrypto.encodeHmacSha256ToHexString(GAID_ENCODING_KEY, gaid);
            } catch (Exception e) {
                ToyLog.e("Catch exception. message is " + e.getMessage());
                e.printStackTrace();
            }
        }
        messageHeader.put(GAID_HEADER_FIELD_NAME, gaid);
        ToyLog.d("Set message header : " + messageHeader);
        // The assembled map is handed to the base class in one call, after every field is set.
        super.putMessageHeader(messageHeader);
    }

    public NXToyCryptoType getDecryptType() {
        return this.decryptType;
    }

    /**
     * Affects only later setMessageBody or setRequestHeader calls; a body or header already built
     * keeps its earlier encryption.
     */
    public void setEncryptType(NXToyCryptoType encryptType) {
        this.encryptType = encryptType;
    }

    public void setDecryptType(NXToyCryptoType decryptType) {
        this.decryptType = decryptType;
    }

    public long getCryptoKey() {
        return this.cryptoKey;
    }

    /**
     * Values below 1 make setMessageBody use the session npsn instead; this key never affects the
     * npparams header.
     */
    public void setCryptoKey(long cryptoKey) {
        this.cryptoKey = cryptoKey;
    }
}
