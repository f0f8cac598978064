/*
 * Builds two lookup tables once, at class load, that turn enum ordinals of the dialog's source
 * kind and of the drag state into case numbers 1 to 3. The static initializer wraps that one-time
 * fill in start-time measurement.
 */
package com.naver.plug.ui.dialog;

import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

// Switch tables for DragView.DragState and MediaViewerDialog.From; filled only when the SDK is enabled.
class MediaViewerDialog$1 {

    /**
     * Indexed by DragView.DragState ordinal; null until initSwitchMaps runs, and any constant not
     * assigned below keeps 0.
     */
    static int[] dragStateSwitchMap = null;

    static int[] fromSwitchMap = null;

    static {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/dialog/MediaViewerDialog$1;-><clinit>()V");
        if (DexBridge.isSDKEnabled("com.naver")) {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.naver", "Lcom/naver/plug/ui/dialog/MediaViewerDialog$1;-><clinit>()V");
            initSwitchMaps();
            instance.stopMeasure("Lcom/naver/plug/ui/dialog/MediaViewerDialog$1;-><clinit>()V");
        }
    }

    static void initSwitchMaps() {
        // Sized by values().length so every ordinal of the enum is a valid index.
        fromSwitchMap = new int[MediaViewerDialog.From.values().length];
        try {
            // NoSuchFieldError arises if the constant is absent from the enum at run time;
            // swallowing it leaves that slot at 0 and lets the rest of the table fill.
            fromSwitchMap[MediaViewerDialog.From.BANNER.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            fromSwitchMap[MediaViewerDialog.From.PROFILE.ordinal()] = 2;
        } catch (NoSuchFieldError unused) {
        }
        try {
            fromSwitchMap[MediaViewerDialog.From.ARTICLE.ordinal()] = 3;
        } catch (NoSuchFieldError unused) {
        }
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
