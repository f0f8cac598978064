package net.openid.appauth;

/**
 * Stand-in for AppAuth's ResponseTypeValues (see AuthorizationService for why a stand-in): the
 * authorization-code response type.
 */
public final class ResponseTypeValues {
    public static final String CODE = "code";
}
