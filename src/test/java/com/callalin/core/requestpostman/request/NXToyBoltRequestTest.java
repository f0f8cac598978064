/*
 * Checks the headers and body that NXToyBoltRequest builds. npsn and the token come from a passed
 * session, and the service id from the current session. Locale headers come from the device. The
 * advertising id goes out raw inside npparams and hashed as gaid, and uuid and uuid2 stay the same
 * across requests. A second test covers an empty advertising id.
 */
package com.callalin.core.requestpostman.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.callalin.bnb2.ToyMainActivity;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.core.session.model.NXToySession;
import com.callalin.core.util.NXCrypto.NXCrypto;
import com.callalin.core.util.NXJsonUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NXToyBoltRequestTest {

    /**
     * Two hex digits per byte, then UTF-8; an odd length drops the last digit, so 5 characters
     * give 2 bytes.
     */
    private static String fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    @Test
    public void boltRequestCarriesTheSessionHeadersAndTheJsonBody() throws Exception {
        // The activity is built first so the app's setup has run before the session is read.
        Robolectric.buildActivity(ToyMainActivity.class).setup();
        Context context = RuntimeEnvironment.getApplication();
        NXToySession current = NXToySessionManager.getInstance().getSession();
        current.setNpsn(42);
        current.setServiceId("svc-1");
        // The passed session has no service id, so the svcID check below shows that the current
        // session's "svc-1" is used.
        NXToySession session = new NXToySession();
        session.setNpsn(77);
        session.setNPToken("token-77");

        NXToyBoltRequest request = new NXToyBoltRequest();
        request.setRequestHeader(session);
        Map<String, Object> body = new HashMap<>();
        body.put("itemId", "sword");
        request.setMessageBody(body);

        assertEquals(context.getString(com.callalin.npaccount.R.string.toy_bolt_server_url), request.getHttpURLWithoutPath());
        Map<String, String> header = request.getMessageHeader();
        assertEquals("77", header.get("npsn"));
        // npparams travels as hex-encoded JSON, so fromHex turns it back before parsing.
        Map<?, ?> npparams = NXJsonUtil.fromObject(fromHex(header.get("npparams")), Map.class);
        assertEquals("token-77", npparams.get("npToken"));
        assertEquals("svc-1", npparams.get("svcID"));
        assertEquals("com.callalin.bnb2", npparams.get("appId"));
        assertEquals("android", npparams.get("os"));
        assertEquals("en_US", header.get("acceptLanguage"));
        assertEquals("US", header.get("acceptCountry"));
        assertEquals("utf-8", header.get("charset"));
        String gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        assertEquals(gaid, npparams.get("adid"));
        // gaid is the HMAC-SHA256 of the advertising id as hex, recomputed here with the same key.
        assertEquals(NXCrypto.encodeHmacSha256ToHexString("GAID_HMAC_KEY_PLACEHOLDER", gaid), header.get("gaid"));
        // A single-entry body keeps the JSON key order fixed, so the exact string can be compared.
        assertEquals("{\"itemId\":\"sword\"}", new String(request.getMessageBody(), StandardCharsets.UTF_8));

        // The ids stay the same for the next request; without a session argument the current
        // session's npsn goes out.
        NXToyBoltRequest next = new NXToyBoltRequest();
        next.setRequestHeader();
        assertEquals(header.get("uuid"), next.getMessageHeader().get("uuid"));
        assertEquals(header.get("uuid2"), next.getMessageHeader().get("uuid2"));
        assertTrue(!header.get("uuid").equals(header.get("uuid2")));
        assertEquals("42", next.getMessageHeader().get("npsn"));
    }

    @Test
    public void anEmptyAdvertisingIdGoesOutEmpty() {
        Robolectric.buildActivity(ToyMainActivity.class).setup();
        RuntimeEnvironment.getApplication().getSharedPreferences("gms.ads.identifier", Context.MODE_PRIVATE)
                .edit().putString("id", "").commit();

        NXToyBoltRequest request = new NXToyBoltRequest();
        request.setRequestHeader();

        // An empty advertising id gives an empty gaid header, not a hash.
        assertEquals("", request.getMessageHeader().get("gaid"));
    }
}
