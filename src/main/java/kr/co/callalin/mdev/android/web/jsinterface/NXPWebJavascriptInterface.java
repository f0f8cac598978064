package kr.co.callalin.mdev.android.web.jsinterface;

/**
 * A JavaScript bridge an SDK web page is given.
 */
public interface NXPWebJavascriptInterface {
    /**
     * The bridge's own name.
     */
    String getName();
}
