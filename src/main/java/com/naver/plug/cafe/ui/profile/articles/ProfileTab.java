/*
 * Pairs each article list's server key with the string resource used as its title.
 */
package com.naver.plug.cafe.ui.profile.articles;

import com.naver.glink.android.sdk.R;

/**
 * A profile's article lists: the member's articles of each type, as the server names the type.
 */
public class ProfileTab {

    public enum Type {
        WRITTEN("written", R.string.glink_profile_written),
        COMMENTED("commented", R.string.glink_profile_commented);

        /**
         * The text the server knows the list by, such as "written".
         */
        public final String key;
        public final int title;

        Type(String key, int title) {
            this.key = key;
            this.title = title;
        }
    }
}
