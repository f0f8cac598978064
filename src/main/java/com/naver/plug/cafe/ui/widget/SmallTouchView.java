/*
 * A horizontal LinearLayout base that reports a "small click" only when a touch ends close to
 * where it began. Each constructor registers click and touch listeners on the view itself through
 * setOnHomeBannerTouchEvent, but only when the SDK measurement check passes. Touch events go
 * through onBannerTouch into handleBannerTouch, which records the down position in this instance's
 * downX/downY. On ACTION_UP it compares that position against touchSlop and, if the finger stayed
 * inside it, calls the SmallClickListener set through setSmallClickListener. Each guarded entry
 * point does nothing, or returns false, when DexBridge.isSDKEnabled fails for the SDK key.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

public abstract class SmallTouchView extends LinearLayout {
    /**
     * Movement limit in pixels, since MotionEvent.getX/getY report pixels; it is shared by all
     * instances and is not changed anywhere in this class.
     */
    private static int touchSlop = 30;

    /**
     * Position of the last ACTION_DOWN, relative to the view; stays stale after a cancelled
     * gesture until the next down overwrites it.
     */
    private float downX, downY;

    static {
        // Class initialisation only times the empty staticClinit when the SDK check passes.
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.naver"))
        {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><clinit>()V");
            staticClinit();
            instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><clinit>()V");
        }
    }

    /**
     * Has no body, so initialisation does the same work whether or not the SDK check passes.
     */
    static void staticClinit()
    {
    }

    /**
     * Callback for a touch that moved less than touchSlop on both axes between down and up.
     */
    public interface SmallClickListener {
        void onSmallClick();
    }

    // The StartTimeStats parameter only marks these as the measured constructors.
    private SmallTouchView(Context context, StartTimeStats stats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;)V");
        // If the measurement cannot start because the SDK check fails, the listeners are never
        // registered, and this view never reports small clicks.
        if (!DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;)V"))
        {
            return;
        }
        // Registers on the view itself, so gestures anywhere inside this layout that reach it are
        // tracked.
        setOnHomeBannerTouchEvent(this);
    }

    private SmallTouchView(Context context, AttributeSet attrs, StartTimeStats stats)
    {
        super(context, attrs);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"))
        {
            return;
        }
        setOnHomeBannerTouchEvent(this);
    }

    private SmallTouchView(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats)
    {
        super(context, attrs, defStyleAttr);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        if (!DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V"))
        {
            return;
        }
        setOnHomeBannerTouchEvent(this);
    }

    /**
     * Public constructors pair with the private ones: the private constructor starts the timing
     * and this one stops it under the same signature string.
     */
    public SmallTouchView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;)V");
    }

    public SmallTouchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public SmallTouchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Collapses the layout to zero size while the SDK check fails, matching the constructors that
     * then skip listener registration.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A failing SDK check leaves the current listener unchanged.
     */
    public void setSmallClickListener(SmallClickListener smallClickListener)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->setSmallClickListener(Lcom/naver/plug/cafe/ui/widget/SmallTouchView$a;)V");
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->setSmallClickListener(Lcom/naver/plug/cafe/ui/widget/SmallTouchView$a;)V");
        applySmallClickListener(smallClickListener);
        instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->setSmallClickListener(Lcom/naver/plug/cafe/ui/widget/SmallTouchView$a;)V");
    }

    /**
     * Guarded entry point; the work happens in applyOnHomeBannerTouchEvent, and the timing label
     * uses this method's signature.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnHomeBannerTouchEvent(View view)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->setOnHomeBannerTouchEvent(Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            return;
        }

        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->setOnHomeBannerTouchEvent(Landroid/view/View;)V");
        applyOnHomeBannerTouchEvent(view);
        instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->setOnHomeBannerTouchEvent(Landroid/view/View;)V");
    }

    /**
     * Unguarded setter; null makes ACTION_UP events do nothing.
     */
    public void applySmallClickListener(SmallClickListener smallClickListener)
    {
        this.smallClickListener = smallClickListener;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public void applyOnHomeBannerTouchEvent(View view)
    {
        // A plain click listener keeps the view clickable, so the framework keeps delivering
        // events after ACTION_DOWN; the handler reached here has an empty body.
        view.setOnClickListener(clickedView -> onBannerClick(clickedView));
        // The lambda captures this SmallTouchView, so the down position is stored on the instance
        // that registered the listener, even if a different view is passed in.
        view.setOnTouchListener((touchedView, event) -> onBannerTouch(this, touchedView, event));
    }

    /**
     * Static so the lambda can delegate to it; times handleBannerView when the SDK check passes.
     */
    static void onBannerClick(View view)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->a(Landroid/view/View;)V");
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->a(Landroid/view/View;)V");
        handleBannerView(view);
        instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->a(Landroid/view/View;)V");
    }

    /**
     * Returns false when the SDK check fails, so the touch still reaches the view's normal click
     * handling.
     */
    static boolean onBannerTouch(SmallTouchView view, View touchedView, MotionEvent event)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->a(Lcom/naver/plug/cafe/ui/widget/SmallTouchView;Landroid/view/View;Landroid/view/MotionEvent;)Z");
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->a(Lcom/naver/plug/cafe/ui/widget/SmallTouchView;Landroid/view/View;Landroid/view/MotionEvent;)Z");
        boolean ret = handleBannerTouch(view, touchedView, event);
        instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/SmallTouchView;->a(Lcom/naver/plug/cafe/ui/widget/SmallTouchView;Landroid/view/View;Landroid/view/MotionEvent;)Z");
        return ret;
    }

    /**
     * Intentionally empty: clicks are reported through handleBannerTouch and SmallClickListener
     * instead.
     */
    static void handleBannerView(View bannerView) {}

    static boolean handleBannerTouch(SmallTouchView view, View touchedView, MotionEvent motionEvent) {
        // ACTION_MASK removes the pointer index bits, so secondary-pointer events fall to default
        // rather than matching DOWN or UP.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                view.downX = motionEvent.getX();
                view.downY = motionEvent.getY();
                break;
            // Example with touchSlop 30: down at (100,100) and up at (120,125) gives distances 20
            // and 25, both below 30, so the listener fires; up at (100,130) gives 30, which is not
            // below 30, so nothing is reported.
            case MotionEvent.ACTION_UP:
                // 일정거리 이상 움직이면 클릭으로 인식하지 않는다.
                if (Math.abs(motionEvent.getX() - view.downX) < touchSlop && Math.abs(motionEvent.getY() - view.downY) < touchSlop) {
                    if (view.smallClickListener != null) {
                        view.smallClickListener.onSmallClick();
                    }
                }
                break;
            default:
                break;
        }
        // Always false, so the event is never consumed and the view's standard touch and click
        // handling still runs after this.
        return false;
    }

    /**
     * Read by handleBannerTouch on each ACTION_UP; written only through applySmallClickListener.
     */
    private SmallClickListener smallClickListener;

}
