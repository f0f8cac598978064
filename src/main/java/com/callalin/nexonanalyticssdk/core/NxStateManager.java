/*
 * Holds two plain values that any thread may set. volatile makes each write visible to later
 * reads, but a read followed by a set is not one atomic step.
 */
package com.callalin.nexonanalyticssdk.core;

/**
 * The SDK's state level, raised by the analytics initialization the game calls, and whether the
 * game's activity is visible.
 */
public class NxStateManager
{
    private static final NxStateManager instance = new NxStateManager();

    /**
     * 0 until the first setCurrentState call.
     */
    private volatile int currentState;
    private volatile boolean activityVisible;

    public static NxStateManager getInstance()
    {
        return instance;
    }

    public int getCurrentState()
    {
        return currentState;
    }

    public void setCurrentState(int currentState)
    {
        this.currentState = currentState;
    }

    public void setActivityVisible(boolean activityVisible)
    {
        this.activityVisible = activityVisible;
    }
}
