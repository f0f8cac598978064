/*
 * Holds link data that is filled field by field from JSON into public fields. linkType is kept as
 * a string naming an enum constant, and the enum maps each constant to the int that results carry.
 */
package kr.co.callalin.npaccount.eve;

/**
 * A link on the Eve page, read from the page's JSON by NXJsonUtil: linkType is the name of an
 * NXPEveLinkType, the other fields are what that type opens.
 */
public class NXPEveLinkInfo {
    public String linkType;
    public String meta;
    public String pid;
    public String urlScheme;
    public String url;
    public long threadID;
    public long forumID;

    /**
     * What a link opens; getValue() is the number results carry as their link type.
     */
    public enum NXPEveLinkType {
        /**
         * Values run 0 to 8 in declaration order, so getValue() always equals ordinal().
         */
        NONE(0),
        META(1),
        META_PURCHASED(2),
        URL_SCHEME(3),
        URL_SCHEME_PURCHASED(4),
        URL_WEBVIEW(5),
        URL_BROWSER(6),
        FORUM(7),
        COMMUNITY(8);

        private final int value;

        NXPEveLinkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
