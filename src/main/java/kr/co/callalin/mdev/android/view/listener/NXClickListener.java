/*
 * Debounce base class: subclasses put their action in onSwallowClick, which the final onClick
 * calls only when enough time has passed since the last accepted click.
 */
package kr.co.callalin.mdev.android.view.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that swallows a click coming within MIN_CLICK_INTERVAL of the last one it let
 * through, so a double tap runs the action once.
 */
public abstract class NXClickListener implements View.OnClickListener {
    /**
     * In milliseconds, the unit elapsedRealtime counts in.
     */
    public static final long MIN_CLICK_INTERVAL = 600;

    /**
     * -1 until the first click.
     */
    private long lastClickTime = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        // Example: a click at 1000 passes; one at 1400 is dropped (400 < 600) and does not move
        // lastClickTime; one at 1600 passes.
        if(lastClickTime >= 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }

        lastClickTime = now;
        onSwallowClick(v);
    }

    protected abstract void onSwallowClick(View v);
}
