/*
 * Prepares, once at class load, two int arrays that map MootMediaViewerDialog.From and
 * DragView.DragState ordinals to case numbers 1, 2 and 3. The fill is timed between startMeasure
 * and stopMeasure under the same method key.
 */
package com.naver.plug.ui.dialog;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

// Switch tables for DragView.DragState and MootMediaViewerDialog.From; filled only when the SDK is enabled.
class MootMediaViewerDialog$1 {

    static int[] dragStateSwitchMap = null;

    /**
     * Indexed by MootMediaViewerDialog.From ordinal: BANNER maps to 1, PROFILE to 2 and ARTICLE to
     * 3, and the array remains null if the static block skips initSwitchMaps.
     */
    static int[] fromSwitchMap = null;

    static {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/dialog/MootMediaViewerDialog$1;-><clinit>()V");
        // When this check fails, neither the timing nor initSwitchMaps runs, so both arrays stay
        // null.
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.naver", "Lcom/naver/plug/ui/dialog/MootMediaViewerDialog$1;-><clinit>()V");
            initSwitchMaps();
            instance.stopMeasure("Lcom/naver/plug/ui/dialog/MootMediaViewerDialog$1;-><clinit>()V");
        }
    }

    static void initSwitchMaps() {
        fromSwitchMap = new int[MootMediaViewerDialog.From.values().length];
        try {
            fromSwitchMap[MootMediaViewerDialog.From.BANNER.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            fromSwitchMap[MootMediaViewerDialog.From.PROFILE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            fromSwitchMap[MootMediaViewerDialog.From.ARTICLE.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
        // Built after fromSwitchMap; each try block below is separate so one missing constant
        // cannot stop the others from being set.
        dragStateSwitchMap = new int[DragView.DragState.values().length];
        try {
            dragStateSwitchMap[DragView.DragState.NONE.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            dragStateSwitchMap[DragView.DragState.DRAGGING.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            dragStateSwitchMap[DragView.DragState.END.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
    }
}
