/*
 * Shows one home-screen banner as a view. It inflates a layout holding an image, a movie icon and
 * a gradient, fills them from a HomeBanner, and posts banner clicks on the shared event bus. Each
 * overridden hook and postBannerClick first logs, then checks DexBridge.isSDKEnabled for
 * "com.naver", times the call with StartTimeStats and hands off to the matching Internal method;
 * when the check fails it returns a fallback instead. The Glide helpers wrap each step of the
 * image request the same way under "com.bumptech.glide". createBannerView must run before
 * bindBanner, because binding reads the views that creation stores in the fields.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.ViewUtils;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.MootUrlUtils;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class BannerMainView extends AbsBanner {

    /**
     * Logs, then chains to a private constructor that starts timing before the superclass
     * constructor runs; timing stops here only after the whole chain, superclass included, has
     * returned.
     */
    public BannerMainView(Context context) {
        this(logExecution(context, "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;)V"),
                StartTimeStats.getInstance());
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Follows the same order as the one-argument constructor and forwards attrs, stopping the
     * timing under this signature's own key.
     */
    public BannerMainView(Context context, AttributeSet attrs) {
        this(logExecution(context, "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"),
                attrs, StartTimeStats.getInstance());
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    /**
     * Follows the same order again and forwards both attrs and defStyleAttr to the superclass.
     */
    public BannerMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(logExecution(context, "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"),
                attrs, defStyleAttr, StartTimeStats.getInstance());
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Reached only through the public one-argument constructor; startInitMeasure is the super
     * argument because Java allows nothing to run before a super call.
     */
    private BannerMainView(Context context, StartTimeStats stats) {
        super(startInitMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;)V",
                "com.naver|Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;)V"));
    }

    private BannerMainView(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(startInitMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.naver|Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"),
                attrs);
    }

    private BannerMainView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats) {
        super(startInitMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
                "com.naver|Lcom/naver/plug/ui/banner/BannerMainView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"),
                attrs, defStyleAttr);
    }

    // Evaluated as a constructor argument so the logging runs before the superclass constructor.
    private static Context logExecution(Context context, String message) {
        Logger.d(message);
        return context;
    }

    // Evaluated as a constructor argument so the logging and measuring start before the superclass constructor.
    private static Context startInitMeasure(Context context, String message, String measureKey) {
        Logger.d(message);
        DexBridge.startMeasureIfSDKEnabled(measureKey);
        return context;
    }

    /**
     * Assigned in createBannerViewInternal and read in bindBannerInternal; these fields stay null
     * if creation took the fallback path.
     */
    private ImageView mainBannerImage;
    /**
     * The icon and the gradient are shown only for video banners.
     */
    private View movieIcon;
    private View movieGradient;

    /**
     * Inflating against this view with attachToRoot false makes layout params for this parent from
     * the XML, but leaves attaching the returned root to the caller.
     */
    protected View createBannerViewInternal(LayoutInflater inflater, Context context) {
        View root = inflater.inflate(R.layout.item_home_main_banner, this, false);
        root.getLayoutParams();

        movieIcon = root.findViewById(R.id.movie_icon);
        movieGradient = root.findViewById(R.id.movie_gradient);
        mainBannerImage = root.findViewById(R.id.main_banner_image);
        return root;
    }

    /**
     * Passes one spec for both dimensions to AbsBanner's onMeasure: in portrait the width spec
     * also bounds the height, in landscape the height spec also bounds the width. For example, a
     * portrait width spec of exactly 1080 px measures both sides against exactly 1080. Calling
     * super here, not onMeasure, avoids re-entering the timed wrapper.
     */
    protected void onMeasureInternal(int widthMeasureSpec, int heightMeasureSpec) {
        if (!GlinkSdk.isLandscape()) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }

    protected void bindBannerInternal(Responses.BannersResponse.HomeBanner banner, Context context) {
        // GONE rather than INVISIBLE, so a non-video banner gives no layout space to the icon.
        movieIcon.setVisibility(banner.isVideo() ? VISIBLE : GONE);
        // The first two margins stay 0 and the last two get the same responsive size.
        ViewUtils.setMargins(movieIcon, 0, 0, ViewUtils.responsiveSize(6.f, 18.f), ViewUtils.responsiveSize(6.f, 18.f));
        movieGradient.setVisibility(banner.isVideo() ? VISIBLE : GONE);
        GlinkSdk.getSizeHelper()
                .setSize(movieIcon,
                        62,
                        62);
        // Goes through the timed toMootBannerUrl wrapper, so when the "com.naver" check fails
        // Glide receives the placeholder string instead of a converted URL.
        String imageUrl = toMootBannerUrl(banner.imageUrl);
        // Builds the request inside out: with(context), load(url), centerCrop, then into the image
        // view. When the Glide check fails, each helper returns null or a placeholder without
        // touching its input, so this chain completes without loading anything.
        glideInto(glideCenterCrop(glideLoad(glideWith(context), imageUrl)), mainBannerImage);

        // Installs a click action built from this banner through AbsBanner's
        // setSmallClickListener.
        setSmallClickListener(BannerClickAction.create(banner));
    }

    static void postBannerClickInternal(Responses.BannersResponse.HomeBanner banner) {
        // Posts the click on the shared bus with 0 as the second argument. Subscribers decide
        // what the click does.
        EventBusHolder.post(new AbsBanner.BannerClickEvent(banner, 0));
    }

    /**
     * Adds an orientation-specific media key only when Moot is enabled. For example, Moot enabled
     * in landscape gives MootUrlUtils.buildUrl(url, MEIDA_BANNER_LANDSCAPE_MAIN); Moot disabled
     * returns the same url unchanged.
     */
    protected String toMootBannerUrlInternal(String url) {
        return GlinkSdk.isMootEnabled() ?
                GlinkSdk.isLandscape() ?
                        MootUrlUtils.buildUrl(url, MootAccount.MEIDA_BANNER_LANDSCAPE_MAIN) :
                        MootUrlUtils.buildUrl(url, MootAccount.MEIDA_BANNER_PORTRAIT_MAIN) :
                url;
    }

    /**
     * Posts only when the "com.naver" check passes; otherwise it returns first, and subscribers
     * see no click event. The timing covers only the post itself.
     */
    static void postBannerClick(Responses.BannersResponse.HomeBanner banner) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerMainView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
        postBannerClickInternal(banner);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
    }

    /**
     * Starts loading into the view and returns Glide's Target. When the Glide check fails it
     * returns null without calling into, so callers must allow a null result.
     */
    public static Target glideInto(DrawableRequestBuilder builder, ImageView view) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        Target target = builder.into(view);
        instance.stopMeasure("Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        return target;
    }

    /**
     * When the Glide check fails, it returns a placeholder builder from
     * DexBridge.generateEmptyObject and applies no center crop.
     */
    public static DrawableRequestBuilder glideCenterCrop(DrawableTypeRequest request) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/DrawableTypeRequest;->centerCrop()Lcom/bumptech/glide/DrawableRequestBuilder;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return (DrawableRequestBuilder) DexBridge.generateEmptyObject("Lcom/bumptech/glide/DrawableRequestBuilder;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/DrawableTypeRequest;->centerCrop()Lcom/bumptech/glide/DrawableRequestBuilder;");
        DrawableRequestBuilder builder = request.centerCrop();
        instance.stopMeasure("Lcom/bumptech/glide/DrawableTypeRequest;->centerCrop()Lcom/bumptech/glide/DrawableRequestBuilder;");
        return builder;
    }

    /**
     * Returns null when the Glide check fails; glideLoad then never uses that manager, because it
     * checks the same key first.
     */
    public static RequestManager glideWith(Context context) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/Glide;->with(Landroid/content/Context;)Lcom/bumptech/glide/RequestManager;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/Glide;->with(Landroid/content/Context;)Lcom/bumptech/glide/RequestManager;");
        RequestManager manager = Glide.with(context);
        instance.stopMeasure("Lcom/bumptech/glide/Glide;->with(Landroid/content/Context;)Lcom/bumptech/glide/RequestManager;");
        return manager;
    }

    /**
     * When the Glide check fails, it returns a placeholder request without calling load, so a null
     * manager is never dereferenced here.
     */
    public static DrawableTypeRequest glideLoad(RequestManager manager, String url) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/RequestManager;->load(Ljava/lang/String;)Lcom/bumptech/glide/DrawableTypeRequest;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return (DrawableTypeRequest) DexBridge.generateEmptyObject("Lcom/bumptech/glide/DrawableTypeRequest;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/RequestManager;->load(Ljava/lang/String;)Lcom/bumptech/glide/DrawableTypeRequest;");
        DrawableTypeRequest<String> request = manager.load(url);
        instance.stopMeasure("Lcom/bumptech/glide/RequestManager;->load(Ljava/lang/String;)Lcom/bumptech/glide/DrawableTypeRequest;");
        return request;
    }

    /**
     * The fallback returns a placeholder from generateEmptyObject rather than any form of the
     * given URL.
     */
    @Override
    protected String toMootBannerUrl(String url) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;->a(Ljava/lang/String;)Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerMainView;->a(Ljava/lang/String;)Ljava/lang/String;");
        String result = toMootBannerUrlInternal(url);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;->a(Ljava/lang/String;)Ljava/lang/String;");
        return result;
    }

    /**
     * The fallback returns a bare View on the application context, so the superclass still
     * receives a non-null view; the three fields stay unassigned.
     */
    @Override
    protected View createBannerView(LayoutInflater inflater, Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerMainView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        View root = createBannerViewInternal(inflater, context);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        return root;
    }

    /**
     * The check matches createBannerView's, so while its result does not change, the unassigned
     * fields from the fallback path are never read.
     */
    @Override
    protected void bindBanner(Responses.BannersResponse.HomeBanner banner, Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerMainView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
        bindBannerInternal(banner, context);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
    }

    /**
     * The fallback runs the superclass measure and then forces a 0 by 0 size, so the banner takes
     * no space. Calling setMeasuredDimension also meets the onMeasure rule that a measured size
     * must be set.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerMainView;->onMeasure(II)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(0, 0);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/banner/BannerMainView;->onMeasure(II)V");
        onMeasureInternal(widthMeasureSpec, heightMeasureSpec);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerMainView;->onMeasure(II)V");
    }
}
