/*
 * String constants only. Each value is the text passed as the type parameter when an image's
 * address is built.
 */
package com.naver.plug.moot.util;

/**
 * The moot community's image types: the size an image is asked for in, by banner kind and
 * orientation (MootUrlBuilder adds them to the image's address).
 */
public class MootAccount {
    /**
     * The names keep the MEIDA spelling as declared. Each value pairs a banner kind (full, main or
     * small) with an orientation.
     */
    public static final String MEIDA_BANNER_LANDSCAPE_FULL = "banner_landscape_full";
    public static final String MEIDA_BANNER_PORTRAIT_FULL = "banner_portrait_full";
    public static final String MEIDA_BANNER_LANDSCAPE_MAIN = "banner_landscape_main";
    public static final String MEIDA_BANNER_PORTRAIT_MAIN = "banner_portrait_main";
    public static final String MEIDA_BANNER_LANDSCAPE_SMALL = "banner_landscape_small";
    public static final String MEIDA_BANNER_PORTRAIT_SMALL = "banner_portrait_small";
}
