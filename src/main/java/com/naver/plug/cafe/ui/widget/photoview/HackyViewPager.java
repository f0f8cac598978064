/*
 * Wraps a ViewPager so that a lock flag can make it ignore touches, and passes each touch, lock
 * and measure call through DexBridge.isSDKEnabled. When the check passes, each public override
 * starts a StartTimeStats measure, delegates to a matching do* method that holds the real logic,
 * and then stops the measure. When it fails, touches still reach ViewPager but report false, lock
 * calls do nothing, isLocked reports false and the view measures 0 by 0. The locked field is the
 * only state: both touch paths read it, and toggleLock and setLocked write it.
 */
package com.naver.plug.cafe.ui.widget.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * ViewPager that can be locked to ignore touch events and that swallows
 * IllegalArgumentException thrown while intercepting touch events.
 */
public class HackyViewPager extends ViewPager {

    /**
     * When true, both touch paths return false, so the pager neither intercepts nor scrolls; it
     * starts false, so a new pager behaves like a plain ViewPager.
     */
    private boolean locked = false;

    public HackyViewPager(Context context) {
        // Java allows no statement before this(...), so logging runs during argument evaluation:
        // logConstruction, then startConstructionMeasure inside the private constructor's super
        // call, then the ViewPager constructor, then stopMeasure.
        this(context, logConstruction("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;)V"));
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, logConstruction("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"));
    }

    private HackyViewPager(Context context, StartTimeStats stats) {
        super(startConstructionMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;)V",
                "com.naver|Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;)V"));
        // Runs only after the ViewPager constructor returns, so the measured span covers building
        // the superclass.
        stats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;)V");
    }

    private HackyViewPager(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(startConstructionMeasure(context,
                "Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V",
                "com.naver|Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V"), attrs);
        stats.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    // Logs the constructor call and hands back the stats instance before the superclass is built.
    private static StartTimeStats logConstruction(String message) {
        Logger.d(message);
        return StartTimeStats.getInstance();
    }

    // Logs the constructor call and starts measuring it before the superclass is built.
    private static Context startConstructionMeasure(Context context, String message, String measureKey) {
        Logger.d(message);
        DexBridge.startMeasureIfSDKEnabled(measureKey);
        // Returns context unchanged so the call can sit inside a super(...) argument list.
        return context;
    }

    public boolean doOnInterceptTouchEvent(MotionEvent ev) {
        if (!locked) {
            try {
                // Exceptions of this type from ViewPager are printed and turned into false (not
                // intercepted), so child views keep the gesture rather than the exception
                // propagating.
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            }
        }
        // While locked nothing is intercepted, so every touch goes on to the child views.
        return false;
    }

    public boolean doOnTouchEvent(MotionEvent ev) {
        // Short-circuits: while locked, ViewPager.onTouchEvent is never called and false is
        // returned.
        return !locked && super.onTouchEvent(ev);
    }

    public void doToggleLock() {
        // Flips the flag, so false becomes true and a second call restores false.
        locked = !locked;
    }

    public boolean doIsLocked() {
        return locked;
    }

    public void doSetLocked(boolean isLocked) {
        this.locked = isLocked;
    }

    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->onInterceptTouchEvent(Landroid/view/MotionEvent;)Z");
		if (!DexBridge.isSDKEnabled("com.naver")) {
			// With the SDK disabled, ViewPager still sees the event so its gesture tracking stays
			// current, but false is returned and the lock and exception guard are bypassed.
			super.onInterceptTouchEvent(ev);
			return false;
		}

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->onInterceptTouchEvent(Landroid/view/MotionEvent;)Z");

		boolean intercepted = doOnInterceptTouchEvent(ev);
		instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->onInterceptTouchEvent(Landroid/view/MotionEvent;)Z");
		return intercepted;
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!DexBridge.isSDKEnabled("com.naver")) {
			// Android requires onMeasure to set a measured size, so the disabled path reports 0 by
			// 0 rather than returning without one.
			setMeasuredDimension(0, 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->onTouchEvent(Landroid/view/MotionEvent;)Z");
		if (!DexBridge.isSDKEnabled("com.naver")) {
			// As with interception, the pager still processes the touch but reports it unhandled,
			// ignoring the lock.
			super.onTouchEvent(ev);
			return false;
		}

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->onTouchEvent(Landroid/view/MotionEvent;)Z");

        boolean handled = doOnTouchEvent(ev);
		instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->onTouchEvent(Landroid/view/MotionEvent;)Z");
		return handled;
    }

    public void toggleLock() {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->a()V");
		if (!DexBridge.isSDKEnabled("com.naver")) {
			return;
		}

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->a()V");

        doToggleLock();
		instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->a()V");
	}

    public boolean isLocked() {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->b()Z");
		if (!DexBridge.isSDKEnabled("com.naver")) {
			// Reports false while disabled, even if the field holds true.
			return false;
		}

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->b()Z");

        boolean isLocked = doIsLocked();
		instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->b()Z");
		return isLocked;
	}

    public void setLocked(boolean isLocked) {
		Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->setLocked(Z)V");
		if (!DexBridge.isSDKEnabled("com.naver")) {
			// Disabled calls are dropped, so the flag keeps its previous value.
			return;
		}

		StartTimeStats instance = StartTimeStats.getInstance();
		instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->setLocked(Z)V");

        doSetLocked(isLocked);
		instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/photoview/HackyViewPager;->setLocked(Z)V");
	}
}
