/*
 * Shows a home banner as one edge-to-edge image, with a movie icon and gradient that appear only
 * for movie banners. Tapping it posts a click event on the event bus. Each constructor, override
 * and Glide call is wrapped: it logs an execution line, asks DexBridge whether the com.naver or
 * com.bumptech.glide SDK is enabled, and runs the real work between StartTimeStats start and stop
 * measurements. When that check fails, each wrapper returns a neutral result instead, such as a
 * bare View, no binding, a generated empty object, null, or a zero size. bindBannerViews reads the
 * child views that inflateBannerView stores, so inflation must happen before any bind.
 */
package com.naver.plug.ui.banner;

import android.content.Context;
import android.net.Uri;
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
import com.naver.plug.cafe.util.ImageUriUtil;
import com.naver.plug.cafe.util.ViewLayoutUtil;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.moot.util.MootAccount;
import com.naver.plug.moot.util.MootUrlBuilder;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * 여백 없이 가득 차 이미지 배너.
 * <pre>
 * <image-view class="#image_view">
 * </pre>
 *
 */
public class BannerFullView extends AbsBanner {

    /**
     * Set by inflateBannerView and used as the Glide target in bindBannerViews; it stays null if
     * inflation was skipped.
     */
    private ImageView imageView;
    /**
     * Made visible only for movie banners; inflateBannerView sets its last two margins from scaled
     * sizes.
     */
    private View movieIcon;
    /**
     * Overlay whose visibility is toggled together with movieIcon on every bind.
     */
    private ImageView movieGradient;

    /**
     * Each public constructor hands off to a private overload whose extra StartTimeStats parameter
     * only separates the signatures. The stop measurement runs once the superclass constructor has
     * returned.
     */
    public BannerFullView(Context context) {
        // logConstruction runs while the this(...) argument is evaluated, so the log line comes
        // before any construction work.
        this(context, logConstruction("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;)V");
    }

    public BannerFullView(Context context, AttributeSet attrs) {
        this(context, attrs, logConstruction("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public BannerFullView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, logConstruction("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"));
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * The measurement starts inside the super(...) argument, so the timing covers the AbsBanner
     * constructor; the public constructor stops it.
     */
    private BannerFullView(Context context, StartTimeStats stats) {
        super(startConstructionMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;)V",
                "com.naver|Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;)V"));
    }

    /**
     * Same pattern as the Context-only overload, with the attributes passed through to AbsBanner.
     */
    private BannerFullView(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(startConstructionMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.naver|Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"),
                attrs);
    }

    /**
     * Same pattern again, with both the attributes and defStyleAttr forwarded to AbsBanner.
     */
    private BannerFullView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats) {
        super(startConstructionMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V",
                "com.naver|Lcom/naver/plug/ui/banner/BannerFullView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"),
                attrs, defStyleAttr);
    }

    // No statement may precede this(...) or super(...), so the logging runs while the argument is evaluated.
    private static StartTimeStats logConstruction(String message) {
        Logger.d(message);
        // The returned instance is not used by the private constructors; it only fills their extra
        // parameter.
        return StartTimeStats.getInstance();
    }

    private static Context startConstructionMeasure(Context context, String message, String measureKey) {
        Logger.d(message);
        // Timing starts only if the SDK is enabled. The context is returned unchanged so this call
        // can sit inside super(...).
        DexBridge.startMeasureIfSDKEnabled(measureKey);
        return context;
    }

    @Override
    protected View createView(LayoutInflater inflater, Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        // With com.naver disabled, a bare View built on SafeDK's application context is returned,
        // so the banner layout is never inflated and the fields stay null.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerFullView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        // Only the real inflation falls between start and stop, so the measurement excludes the
        // enabled check.
        View view = inflateBannerView(inflater, context);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;->b(Landroid/view/LayoutInflater;Landroid/content/Context;)Landroid/view/View;");
        return view;
    }

    protected View inflateBannerView(LayoutInflater inflater, Context context) {
        // attachToRoot is false: the layout gets params from this banner but is returned
        // unattached for the caller to place.
        final View view = inflater.inflate(R.layout.fragment_main_banner, this, false);
        imageView = view.findViewById(R.id.image_view);

        movieIcon = view.findViewById(R.id.movie_icon);
        // The first two margin arguments are zero; each of the last two comes from a pair of sizes
        // passed through scaledSize.
        ViewLayoutUtil.setMargins(movieIcon, 0, 0,
                ViewLayoutUtil.scaledSize(16.0F, 18.0F),
                ViewLayoutUtil.scaledSize(16.0F, 44.0F));
        movieGradient = view.findViewById(R.id.movie_gradient);
        return view;
    }

    @Override
    protected void bindBanner(Responses.BannersResponse.HomeBanner banner, Context context) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
        // When com.naver is disabled nothing is bound, so the image, overlays and click listener
        // keep whatever they had before.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerFullView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
        bindBannerViews(banner, context);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;->b(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;Landroid/content/Context;)V");
    }

    protected void bindBannerViews(Responses.BannersResponse.HomeBanner banner, Context context) {
        // Read from the inside out: glideWith, then glideLoad on the Uri of the adjusted URL, then
        // glideCenterCrop, then glideInto the image view. In Moot mode the URL is rewritten before
        // loading.
        glideInto(glideCenterCrop(glideLoad(glideWith(context),
                ImageUriUtil.toUri(adjustImageUrl(banner.imageUrl)))), imageView);

        // Both overlays follow isMovie with an explicit GONE, so binding a plain banner after a
        // movie banner hides them again.
        movieIcon.setVisibility(banner.isMovie() ? View.VISIBLE : View.GONE);
        movieGradient.setVisibility(banner.isMovie() ? View.VISIBLE : View.GONE);

        // The icon is resized to 62 by 62 through the SDK's view resizer on every bind, whether or
        // not it is visible.
        GlinkSdk.getViewResizer().resize(movieIcon, 62, 62);

        // The lambda captures the banner passed to this bind, and the click goes through
        // postBannerClick's enabled check.
        setSmallClickListener(() -> postBannerClick(banner));
    }

    static void postBannerClick(Responses.BannersResponse.HomeBanner banner) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
        // Clicks are dropped when com.naver is disabled, and no event is posted.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerFullView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
        postBannerClickEvent(banner);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;->a(Lcom/naver/plug/cafe/api/Responses$BannersResponse$HomeBanner;)V");
    }

    static void postBannerClickEvent(Responses.BannersResponse.HomeBanner banner) {
        // The event carries the banner and the fixed value 0; subscribers on the bus receive it.
        EventBusHolder.post(new AbsBanner.BannerClickEvent(banner, 0));
    }

    @Override
    protected String adjustImageUrl(String url) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/banner/BannerFullView;->a(Ljava/lang/String;)Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // When disabled, the URL is not resolved and the object DexBridge generates for String
            // is returned instead.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/banner/BannerFullView;->a(Ljava/lang/String;)Ljava/lang/String;");
        String adjusted = resolveImageUrl(url);
        instance.stopMeasure("Lcom/naver/plug/ui/banner/BannerFullView;->a(Ljava/lang/String;)Ljava/lang/String;");
        return adjusted;
    }

    protected String resolveImageUrl(String url) {
        // Only Moot mode rewrites the URL, and orientation chooses the media type. For example, in
        // Moot mode and landscape the result is MootUrlBuilder.build(url,
        // MEIDA_BANNER_LANDSCAPE_FULL); outside Moot mode the url comes back as given.
        if (GlinkSdk.isMootMode()) {
            if (GlinkSdk.isLandscape()) {
                return MootUrlBuilder.build(url, MootAccount.MEIDA_BANNER_LANDSCAPE_FULL);
            } else {
                return MootUrlBuilder.build(url, MootAccount.MEIDA_BANNER_PORTRAIT_FULL);
            }
        }
        return url;
    }

    // SafeDK measurement wrappers around the Glide calls.
    public static Target glideInto(DrawableRequestBuilder builder, ImageView view) {
        // bindBannerViews ignores the returned Target.
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/DrawableRequestBuilder;->into(Landroid/widget/ImageView;)Lcom/bumptech/glide/request/target/Target;");
        // If Glide is disabled, no request is started and null is returned in place of a Target.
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

    public static DrawableRequestBuilder glideCenterCrop(DrawableTypeRequest request) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/DrawableTypeRequest;->centerCrop()Lcom/bumptech/glide/DrawableRequestBuilder;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            // A generated builder is returned instead of null, so the chain can reach glideInto,
            // which repeats the same Glide check.
            return (DrawableRequestBuilder) DexBridge.generateEmptyObject("Lcom/bumptech/glide/DrawableRequestBuilder;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/DrawableTypeRequest;->centerCrop()Lcom/bumptech/glide/DrawableRequestBuilder;");
        DrawableRequestBuilder builder = request.centerCrop();
        instance.stopMeasure("Lcom/bumptech/glide/DrawableTypeRequest;->centerCrop()Lcom/bumptech/glide/DrawableRequestBuilder;");
        return builder;
    }

    public static RequestManager glideWith(Context context) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/Glide;->with(Landroid/content/Context;)Lcom/bumptech/glide/RequestManager;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            // This null goes on to glideLoad, which hits the same Glide check first and returns
            // before it would use the manager.
            return null;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/Glide;->with(Landroid/content/Context;)Lcom/bumptech/glide/RequestManager;");
        RequestManager manager = Glide.with(context);
        instance.stopMeasure("Lcom/bumptech/glide/Glide;->with(Landroid/content/Context;)Lcom/bumptech/glide/RequestManager;");
        return manager;
    }

    public static DrawableTypeRequest glideLoad(RequestManager manager, Uri uri) {
        Logger.d("Glide|SafeDK: Call> Lcom/bumptech/glide/RequestManager;->load(Landroid/net/Uri;)Lcom/bumptech/glide/DrawableTypeRequest;");
        if (!DexBridge.isSDKEnabled("com.bumptech.glide")) {
            return (DrawableTypeRequest) DexBridge.generateEmptyObject("Lcom/bumptech/glide/DrawableTypeRequest;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.bumptech.glide",
                "Lcom/bumptech/glide/RequestManager;->load(Landroid/net/Uri;)Lcom/bumptech/glide/DrawableTypeRequest;");
        // The typed request is returned as the raw DrawableTypeRequest to match the declared
        // return type.
        DrawableTypeRequest<Uri> request = manager.load(uri);
        instance.stopMeasure("Lcom/bumptech/glide/RequestManager;->load(Landroid/net/Uri;)Lcom/bumptech/glide/DrawableTypeRequest;");
        return request;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A disabled com.naver SDK makes the banner measure 0 by 0 so it takes no space; otherwise
        // AbsBanner does the measuring.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
