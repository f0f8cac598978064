/*
 * Forwards activity lifecycle events to the SDK's shared singletons. Create records the current
 * activity and installs the window callback. Resume marks the activity visible and adds the layout
 * listener, and pause marks it invisible. Destroy clears the tracked activity and releases the
 * listener. Create, start and resume also call enterGameScreen, which waits for state level 2 and
 * then, once per process, sends a stage log, rebases the SDK clock and starts the scheduler.
 */
package com.callalin.nexonanalyticssdk.callback;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.callalin.nexonanalyticssdk.core.NxLogInfo;
import com.callalin.nexonanalyticssdk.core.NxMsgHandlerThread;
import com.callalin.nexonanalyticssdk.core.NxStateManager;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxDisplayEventInfo;
import com.callalin.nexonanalyticssdk.feature.inputevent.NxUserEventWorker;
import com.callalin.nexonanalyticssdk.feature.stage.NxInternalStage;
import com.callalin.nexonanalyticssdk.util.NxLogcat;

public class NxActivitylifecycleCallback implements Application.ActivityLifecycleCallbacks
{
    @Override
    public void onActivityCreated(Activity activity, Bundle state)
    {
        NxLogcat.i("onActivityCreated:" + activity.getLocalClassName());
        NxDisplayEventInfo.getInstance().setCurrentActivity(activity);
        NxUserEventWorker.setWindowCallback(activity);
        // Created, started and resumed all call this, so an early return made while the state
        // level was below 2 is retried on a later callback.
        enterGameScreen();
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
        NxLogcat.i("onActivityDestroyed:" +  activity.getLocalClassName());
        NxDisplayEventInfo.getInstance().setCurrentActivity(null);
        // Releases the listener that onActivityResumed adds; only destroy releases it, not pause.
        NxUserEventWorker.releaseOnLayoutChangeListener(activity);
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        NxLogcat.i("onActivityPaused:" + activity.getLocalClassName());
        NxStateManager.getInstance().setActivityVisible(false);
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        NxLogcat.i("onActivityResumed:" + activity.getLocalClassName());
        NxStateManager.getInstance().setActivityVisible(true);
        NxUserEventWorker.addOnLayoutChangeListener(activity);
        enterGameScreen();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state)
    {
        NxLogcat.i("onActivitySaveInstanceState:" + activity.getLocalClassName());
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        NxLogcat.i("onActivityStarted:" + activity.getLocalClassName());
        enterGameScreen();
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        NxLogcat.i("onActivityStopped:" + activity.getLocalClassName());
    }


    public void enterGameScreen()
    {
        NxLogcat.i("invoke enterGameScreen()");
        // Returns before the flag is touched, so a later callback can still make the first entry
        // once the level reaches 2.
        if(NxStateManager.getInstance().getCurrentState() < 2)
        {
            NxLogcat.i("Current State level is " + NxStateManager.getInstance().getCurrentState());
            return;
        }

        if(!NxLogInfo.getInstance().isEnterGameScreen())
        {
            NxLogcat.i("set EnterGameScreen flag!");
            // Set first, so every later call skips this block; nothing in this class clears it.
            NxLogInfo.getInstance().setEnterGameScreen(true);
            NxInternalStage.getInstance().sendInternalStageLog(5,
                    "It has been enter game screen for the first time.");
            // Moves the uptime origin used by getSdkPlayTime and getCurrentTime, so SDK time
            // counts from this first entry; the base time moves with it, so getCurrentTime keeps to
            // the wall clock. Example: baseTime 1,000,000 read 3,000 ms later gives 1,003,000.
            long newSdkInitUptime = SystemClock.elapsedRealtime();
            NxLogInfo.getInstance().setBaseTime(NxLogInfo.getInstance().getBaseTime() + NxLogInfo.getInstance().getTargetUpTimeInSdk(newSdkInitUptime));
            // Must follow the base time update, which reads the old initUpTime; swapping them adds
            // 0 and makes getCurrentTime jump back by the old play time.
            NxLogInfo.getInstance().setInitUpTime(newSdkInitUptime);
            NxLogcat.i("Enter game Screen, Set Init Uptime : " + newSdkInitUptime);
            // Start Scheduler
            NxMsgHandlerThread.getInstance().startScheduler();
        }
    }
}
