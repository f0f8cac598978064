/*
 * Keeps a touch counter and the last layout size in plain fields, fed by NxUserEventWorker's
 * window callback and layout listener. The fields have no locking; Android makes those touch and
 * layout calls on the main thread.
 */
package com.callalin.nexonanalyticssdk.feature.inputevent;

import android.app.Activity;
import android.view.MotionEvent;

import com.callalin.nexonanalyticssdk.util.NxLogcat;

/**
 * The game's current activity and what NxUserEventWorker sees on it: touches and the size of its
 * window's layout.
 */
public class NxDisplayEventInfo
{
    private static final NxDisplayEventInfo instance = new NxDisplayEventInfo();

    private Activity currentActivity;
    private int touchCount;
    private int displayWidth;
    private int displayHeight;

    public static NxDisplayEventInfo getInstance()
    {
        return instance;
    }

    public void setCurrentActivity(Activity activity)
    {
        currentActivity = activity;
    }

    void onTouchEvent(MotionEvent event)
    {
        // Only the first finger down counts, so a two-finger gesture adds one touch.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            touchCount++;
            NxLogcat.d("Touch " + touchCount + " at " + event.getX() + "," + event.getY());
        }
    }

    void onLayoutChange(int width, int height)
    {
        // Starting from 0x0, the first real layout always logs; later ones log only when the size
        // changes.
        if (width != displayWidth || height != displayHeight)
        {
            displayWidth = width;
            displayHeight = height;
            NxLogcat.d("Display size " + width + "x" + height);
        }
    }
}
