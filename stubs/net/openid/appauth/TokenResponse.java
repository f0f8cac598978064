package net.openid.appauth;

/**
 * Stand-in for AppAuth's TokenResponse: the tokens the issuer gave; idToken is null when it gave
 * none.
 */
public class TokenResponse {
    public final String tokenType;
    public final String accessToken;
    public final String idToken;

    public TokenResponse(String tokenType, String accessToken, String idToken) {
        this.tokenType = tokenType;
        this.accessToken = accessToken;
        this.idToken = idToken;
    }
}
