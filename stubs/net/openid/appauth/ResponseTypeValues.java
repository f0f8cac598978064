package net.openid.appauth;

/**
 * Stand-in for AppAuth's ResponseTypeValues (the library is served only with a browser library that
 * Maven Central lacks): the authorization-code response type.
 */
public final class ResponseTypeValues {
    public static final String CODE = "code";
}
