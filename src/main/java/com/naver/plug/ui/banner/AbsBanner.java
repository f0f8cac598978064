/*
 * Gives each banner kind one view. bind() builds the content through createView, which by default
 * delegates to createBannerView, adds it as a child, and then lets bindBanner fill it. The three
 * URL hooks return their input unchanged unless a kind overrides them. Clicks leave as BannerEvent
 * objects that carry the banner and a kind code.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.widget.SmallTouchView;

/**
 * Base of the home's banner views (full, main, small): a SmallTouchView, so a tap on it (not a
 * drag) is a click. bind() makes the view's content and binds the banner to it. The kinds name
 * their hooks their own way: the content comes from createView or createBannerView, the image
 * address from adjustImageUrl, toMootBannerUrl or buildImageUrl.
 */
public abstract class AbsBanner extends SmallTouchView {

    public AbsBanner(Context context) {
        super(context);
    }

    public AbsBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Images load on the application's Glide requests, which BannerController pauses and resumes.
     */
    public void bind(Responses.BannersResponse.HomeBanner banner) {
        // The content is added before bindBanner runs, so bindBanner can find the views that
        // createView built.
        addView(createView(LayoutInflater.from(getContext()), getContext()));
        // The application context outlives this view, so image loads bound to it are not tied to
        // an Activity's lifecycle.
        bindBanner(banner, getContext().getApplicationContext());
    }

    protected View createView(LayoutInflater inflater, Context context) {
        return createBannerView(inflater, context);
    }

    /**
     * Returns null unless overridden. Each kind must override createView or createBannerView,
     * because bind() passes the result to addView, which rejects null.
     */
    protected View createBannerView(LayoutInflater inflater, Context context) {
        return null;
    }

    protected abstract void bindBanner(Responses.BannersResponse.HomeBanner banner, Context context);

    protected String adjustImageUrl(String url) {
        return url;
    }

    protected String toMootBannerUrl(String url) {
        return url;
    }

    protected String buildImageUrl(String url) {
        return url;
    }

    /**
     * A banner clicked; type is what its view passes (0 full and main, 1 small).
     */
    public static class BannerEvent {
        public final Responses.BannersResponse.HomeBanner banner;
        public final int type;

        public BannerEvent(Responses.BannersResponse.HomeBanner banner, int type) {
            this.banner = banner;
            this.type = type;
        }
    }

    /**
     * The full and main banners' click, heard as a BannerEvent.
     */
    public static class BannerClickEvent extends BannerEvent {

        public BannerClickEvent(Responses.BannersResponse.HomeBanner banner, int type) {
            super(banner, type);
        }
    }
}
