/*
 * Returns a SmallClickListener that, on a tap, hands the captured banner to
 * BannerMainView.postBannerClick.
 */
package com.naver.plug.ui.banner;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.widget.SmallTouchView;

/**
 * The main banner's click: posts the banner's click event.
 */
public class BannerClickAction {

    public static SmallTouchView.SmallClickListener create(final Responses.BannersResponse.HomeBanner banner) {
        return () -> BannerMainView.postBannerClick(banner);
    }
}
