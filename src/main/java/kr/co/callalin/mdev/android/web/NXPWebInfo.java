/*
 * Mutable description of a page: the URL is fixed at construction, and the full-screen and event
 * flags stay false until set.
 */
package kr.co.callalin.mdev.android.web;

/**
 * A web page for the SDK's web dialogs: its URL, whether it fills the screen, and whether it is an
 * event page. It travels to the dialog as JSON through NXJsonUtil, so the field names are its JSON
 * names.
 */
public class NXPWebInfo {
    /**
     * Renaming any of these fields changes the JSON the dialog receives.
     */
    private String url;
    private boolean fullScreen;
    private boolean eventWeb;

    public NXPWebInfo(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setEventWeb(boolean eventWeb) {
        this.eventWeb = eventWeb;
    }
}
