/*
 * Builds, once when the class is initialised, a table that gives each listed After constant a case
 * number from 1 to 4, indexed by the constant's ordinal.
 */
package com.naver.plug.ui.article.detail.cafe;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

// Maps LoggedInListener.After constants to switch case indices.
class CafeWebViewArticleDetailFragmentImpl$8 {
    /**
     * Stays null unless the SDK check in the static block passes.
     */
    static int[] afterSwitchMap = null;

    static {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentImpl$8;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.naver", "Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentImpl$8;-><clinit>()V");
            // Sized by values().length, so every ordinal is a valid index, and any constant not
            // listed below keeps 0.
            afterSwitchMap = new int[CafeWebViewArticleDetailFragmentImpl.LoggedInListener.After.values().length];
            try {
                // NoSuchFieldError is swallowed per entry, so a constant absent at run time leaves
                // its slot at 0 while the rest are still filled; if RELOAD_ARTICLE had ordinal 0,
                // afterSwitchMap[0] would become 1.
                afterSwitchMap[CafeWebViewArticleDetailFragmentImpl.LoggedInListener.After.RELOAD_ARTICLE.ordinal()] = 1;
            } catch (NoSuchFieldError e) {
            }
            try {
                afterSwitchMap[CafeWebViewArticleDetailFragmentImpl.LoggedInListener.After.RETRY_COMMENT.ordinal()] = 2;
            } catch (NoSuchFieldError e2) {
            }
            try {
                afterSwitchMap[CafeWebViewArticleDetailFragmentImpl.LoggedInListener.After.LIKE_IT.ordinal()] = 3;
            } catch (NoSuchFieldError e3) {
            }
            try {
                afterSwitchMap[CafeWebViewArticleDetailFragmentImpl.LoggedInListener.After.GO_PROFILE.ordinal()] = 4;
            } catch (NoSuchFieldError e4) {
            }
            // The measure brackets only the table build; nothing is measured when the check fails.
            instance.stopMeasure("Lcom/naver/plug/ui/article/detail/cafe/CafeWebViewArticleDetailFragmentImpl$8;-><clinit>()V");
        }
    }
}
