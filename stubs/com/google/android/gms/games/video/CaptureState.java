package com.google.android.gms.games.video;

/**
 * Stand-in for Google Play Games' CaptureState: whether the capture overlay is on screen.
 */
public class CaptureState {
    private final boolean overlayVisible;

    public CaptureState(boolean overlayVisible) {
        this.overlayVisible = overlayVisible;
    }

    public boolean isOverlayVisible() {
        return overlayVisible;
    }
}
