package net.openid.appauth;

import java.util.Map;

/**
 * Stand-in for AppAuth's ClientAuthentication: how the client proves itself on the token request.
 */
public interface ClientAuthentication {
    Map<String, String> getRequestHeaders(String clientId);
}
