/*
 * initialize() asks CafeApi for the banners and, if the view is still attached, adds one AbsBanner
 * per banner to the list and binds it. Each BannerEvent reaches handleBannerEvent, which passes
 * the banner's meta to the SDK listener. pause and resume act on Glide for the application
 * context, so they halt or restart every image request made through that context, not only the
 * banners'.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.api.Responses;

/**
 * The home's banners: loads them from the community server and shows each, in the server's order,
 * in the view of its kind; a clicked banner's meta goes to the SDK's caller. The banners' image
 * loads pause while the screen or the game's page is away.
 */
public class BannerController {

    private final BannersFragmentView view;

    public BannerController(BannersFragmentView view) {
        this.view = view;
    }

    public void initialize() {
        CafeApi.getBanners(response -> {
            // The window may have closed while the banners were on their way.
            if (!view.isAttachedToWindow()) {
                return;
            }
            ViewGroup list = view.findViewById(R.id.banner_list);
            for (Responses.BannersResponse.HomeBanner banner : response.banners) {
                AbsBanner bannerView = newBannerView(banner.kind, view.getContext());
                // The banner view is added before bind(), so it is already in the list when its
                // content is built; it takes the full width and the height of its content.
                list.addView(bannerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bannerView.bind(banner);
            }
        });
    }

    private static AbsBanner newBannerView(String kind, Context context) {
        switch (kind) {
            case "full":
                return new BannerFullView(context);
            case "main":
                return new BannerMainView(context);
            // Any kind other than full or main, including an unknown one, becomes a small banner.
            default:
                return new BannerSmallView(context);
        }
    }

    public void handleBannerEvent(AbsBanner.BannerEvent event) {
        GlinkSdk.getListener().onClickBanner(event.banner.meta);
    }

    public void pause() {
        Glide.with(view.getContext().getApplicationContext()).pauseRequests();
    }

    public void resume() {
        Glide.with(view.getContext().getApplicationContext()).resumeRequests();
    }

    public void onPageResumed() {
        resume();
    }

    public void onPagePaused() {
        pause();
    }
}
