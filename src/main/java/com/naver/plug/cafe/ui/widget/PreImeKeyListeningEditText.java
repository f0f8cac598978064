/*
 * Lets a caller hook a View.OnKeyListener into the key events an EditText receives before the
 * input method handles them. setOnKeyPreImeListener stores the listener through
 * applyOnKeyPreImeListener. onKeyPreIme later hands each event to it through applyOnKeyPreIme, and
 * EditText's own handling then decides the result. Every public method and onMeasure first check
 * DexBridge.isSDKEnabled for the same SDK key. When that check fails, no listener is stored or
 * called and the view measures to zero size.
 */
package com.naver.plug.cafe.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

@SuppressLint("AppCompatCustomView")
public class PreImeKeyListeningEditText extends EditText {

    /**
     * Set only by applyOnKeyPreImeListener and read only by applyOnKeyPreIme; null means key
     * events skip the listener.
     */
    private View.OnKeyListener keyPreImeListener;

    // The StartTimeStats parameter only marks these as the measured constructors.
    private PreImeKeyListeningEditText(Context context, StartTimeStats stats) {
        super(context, null);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;)V");
        // Starts a timing for this constructor signature; the matching public constructor stops it
        // once this body has returned.
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;)V");
    }

    private PreImeKeyListeningEditText(Context context, AttributeSet attrs, StartTimeStats stats) {
        super(context, attrs);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    private PreImeKeyListeningEditText(Context context, AttributeSet attrs, int defStyleAttr, StartTimeStats stats) {
        super(context, attrs, defStyleAttr);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Each public constructor delegates to the private one with the same view arguments, then
     * stops the measurement that constructor started, so both halves use the identical signature
     * string.
     */
    public PreImeKeyListeningEditText(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;)V");
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs) {
        this(context, attrs, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;)V");
    }

    public PreImeKeyListeningEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;-><init>(Landroid/content/Context;Landroid/util/AttributeSet;I)V");
    }

    /**
     * Called by the framework before the input method sees a key, such as the back key while the
     * soft keyboard is open.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;->onKeyPreIme(ILandroid/view/KeyEvent;)Z");
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            // With the SDK check failing, EditText's handling still runs, but its result is
            // discarded, false is returned and the stored listener is not called.
            super.onKeyPreIme(keyCode, event);
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;->onKeyPreIme(ILandroid/view/KeyEvent;)Z");
        // The timing wraps only the listener call plus super, so the work is attributed to this
        // method's signature.
        boolean ret = applyOnKeyPreIme(keyCode, event);
        instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;->onKeyPreIme(ILandroid/view/KeyEvent;)Z");
        return ret;
    }

    /**
     * When the SDK check fails, this returns without touching the field, so any listener stored
     * earlier stays in place.
     */
    public void setOnKeyPreImeListener(View.OnKeyListener keyPreImeListener)
    {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;->setOnKeyPreImeListener(Landroid/view/View$OnKeyListener;)V");
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;->setOnKeyPreImeListener(Landroid/view/View$OnKeyListener;)V");
        applyOnKeyPreImeListener(keyPreImeListener);
        instance.stopMeasure("Lcom/naver/plug/cafe/ui/widget/PreImeKeyListeningEditText;->setOnKeyPreImeListener(Landroid/view/View$OnKeyListener;)V");
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // A zero measured size keeps the widget from taking layout space while the SDK check
        // fails.
        if (!DexBridge.isSDKEnabled("com.naver"))
        {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Unguarded setter; passing null removes the listener.
     */
    public void applyOnKeyPreImeListener(View.OnKeyListener keyPreImeListener) {
        this.keyPreImeListener = keyPreImeListener;
    }

    /**
     * The listener's return value is ignored, so it can observe an event but cannot consume it;
     * the returned flag always comes from EditText.onKeyPreIme.
     */
    public boolean applyOnKeyPreIme(int keyCode, KeyEvent event) {
        if (keyPreImeListener != null) {
            keyPreImeListener.onKey(this, keyCode, event);
        }
        return super.onKeyPreIme(keyCode, event);
    }

}
