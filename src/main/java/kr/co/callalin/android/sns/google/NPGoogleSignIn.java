package kr.co.callalin.android.sns.google;

/**
 * Google sign-in offered next to a Nexon.com login. NPNXComLoginDialog only holds the instance its
 * caller gives it; the sign-in itself runs through the Google auth plugins.
 */
public class NPGoogleSignIn {
}
