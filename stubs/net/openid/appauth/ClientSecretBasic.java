package net.openid.appauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for AppAuth's ClientSecretBasic: the client id and secret sent with HTTP Basic
 * authentication, each form-encoded first (RFC 6749, 2.3.1).
 */
public class ClientSecretBasic implements ClientAuthentication {
    private final String clientSecret;

    public ClientSecretBasic(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * AppAuth's class also has getRequestParameters, which returns null there, but this stub
     * offers only headers.
     */
    @Override
    public Map<String, String> getRequestHeaders(String clientId) {
        String credentials;
        try {
            credentials = URLEncoder.encode(clientId, "UTF-8") + ":" + URLEncoder.encode(clientSecret, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        String encoded = Base64.encodeToString(credentials.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        return Collections.singletonMap("Authorization", "Basic " + encoded);
    }
}
