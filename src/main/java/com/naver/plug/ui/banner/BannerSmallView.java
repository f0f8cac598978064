/*
 * Shows one small home banner image that, when tapped, posts a banner event on the shared event
 * bus. createView inflates the item layout, sets its height from the screen width and keeps the
 * ImageView, and bindBanner later reads that ImageView to load the chosen image URL through a
 * chain of Glide helpers and attach the click handler, so createView must run before bindBanner.
 * Each method first asks SafeDK's DexBridge whether the SDK is enabled and, if not, returns a
 * fallback result or does nothing. Otherwise its work sits between StartTimeStats start and stop
 * calls keyed by a method descriptor string.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.MootUrlBuilder;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public class BannerSmallView extends AbsBanner {

    /**
     * Set only by createView and read by bindBanner, so it stays null until a view has been
     * created.
     */
    private ImageView imageView;

    /**
     * The private constructors call super, log, and start the timing measure; the trailing
     * StartTimeStats argument only keeps their signatures apart from the public overloads.
     */
    private BannerSmallView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;)V");
    }

    private BannerSmallView(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(context, attrs);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    private BannerSmallView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats) {
        super(context, attrs, defStyleAttr);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Each public constructor delegates to its private twin and then stops the measure that twin
     * started, so the recorded time covers the superclass construction.
     */
    public BannerSmallView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;)V");
    }

    public BannerSmallView(Context context, AttributeSet attrs) {
        this(context, attrs, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public BannerSmallView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Adjusts the banner URL for Moot mode only, choosing the small landscape or small portrait
     * media variant from the current screen orientation; for example, a landscape Moot session
     * passes MEIDA_BANNER_LANDSCAPE_SMALL to MootUrlBuilder.
     */
    @Override
    protected String buildImageUrl(String imageUrl) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;->a(Ljava/lang/String;)Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // With the SDK disabled the caller gets DexBridge's generated String object rather
            // than the input URL.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerSmallView;->a(Ljava/lang/String;)Ljava/lang/String;");
        String newUrl = imageUrl;
        // Outside Moot mode the input is returned unchanged, null included, and no URL building
        // happens.
        if (GlinkSdk.isMootMode()) {
            if (GlinkSdk.isLandscape()) {
                newUrl = MootUrlBuilder.buildMediaUrl(imageUrl, MootAccount.MEIDA_BANNER_LANDSCAPE_SMALL);
            } else {
                newUrl = MootUrlBuilder.buildMediaUrl(imageUrl, MootAccount.MEIDA_BANNER_PORTRAIT_SMALL);
            }
        }
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;->a(Ljava/lang/String;)Ljava/lang/String;");
        return newUrl;
    }

    /**
     * Builds the banner item view and records its ImageView for later binding; the view is not
     * attached to this container here.
     */
    @Override
    protected View createView(LayoutInflater inflater, Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        // Without the SDK enabled, an empty placeholder view is returned instead
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerSmallView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        // Passing this as root with attachToRoot false makes LayoutInflater create LayoutParams
        // for this parent, which is why getLayoutParams below can be changed directly.
        final View view = inflater.inflate(R.layout.item_home_banner, this, false);
        final ViewGroup.LayoutParams params = view.getLayoutParams();
        // Height follows the screen width rather than the image: a 1080-pixel-wide screen gives
        // 0.2662 × 1080 = 287.496, truncated by the int cast to 287 pixels.
        params.height = (int) (0.2662 * GlinkSdk.getScreenSize().width);
        imageView = view.findViewById(R.id.image);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        return view;
    }

    /**
     * Loads the banner image into the ImageView kept by createView and makes a tap on the small
     * banner post this banner's event.
     */
    @Override
    protected void bindBanner(Responses.BannersResponse.HomeBanner banner, Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerSmallView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
        String url = buildImageUrl(banner.imageUrl);
        // The calls nest from the inside out: glideWith, then glideLoad, then glideFitCenter, then
        // glideInto; each helper checks the Glide flag on its own, so with Glide disabled the
        // chain passes null or generated objects along without calling Glide.
        glideInto(glideFitCenter(glideLoad(glideWith(context), url)), imageView);
        // The lambda captures this banner, so a later tap posts the banner bound here even if the
        // call returns long before the click.
        setSmallClickListener(() -> postEvent(banner));
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
    }

    /**
     * When the SDK is disabled the view measures as zero by zero and takes no layout space;
     * otherwise the superclass measures normally.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Static so the click lambda can call it with just the banner; posting does nothing when the
     * SDK is disabled.
     */
    static void postEvent(Responses.BannersResponse.HomeBanner banner) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerSmallView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerSmallView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
        // The event wraps the banner together with the fixed value 1 and goes out through the
        // shared EventBusHolder.
        EventBusHolder.post(new AbsBanner.BannerEvent(banner, 1));
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerSmallView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
    }

    // Glide calls guarded by the SDK switch; a disabled SDK yields null or empty objects
    public static Target glideInto(DrawableRequestBuilder builder, ImageView target) {
        // Starts the Glide load into the ImageView and returns Glide's Target for it, timing only
        // the into call.
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        Target result = builder.into(target);
        instance.stopMeasure("Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        return result;
    }

    /**
     * Applies fit-center scaling to the request and returns the resulting builder for glideInto.
     */
    public static DrawableRequestBuilder glideFitCenter(DrawableTypeRequest request) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/DrawableTypeRequest;->fitCenter()Lcom/bumptech/glide/DrawableRequestBuilder;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return (DrawableRequestBuilder) DexBridge.generateEmptyObject("Lcom/bumptech/glide/DrawableRequestBuilder;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/DrawableTypeRequest;->fitCenter()Lcom/bumptech/glide/DrawableRequestBuilder;");
        DrawableRequestBuilder builder = request.fitCenter();
        instance.stopMeasure("Lcom/bumptech/glide/DrawableTypeRequest;->fitCenter()Lcom/bumptech/glide/DrawableRequestBuilder;");
        return builder;
    }

    /**
     * Gets Glide's RequestManager for the context; glideLoad needs this manager unless Glide is
     * disabled, in which case it never uses it.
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
     * Creates the load request for the URL string; a disabled Glide returns a generated
     * DrawableTypeRequest without touching the manager.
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
}
