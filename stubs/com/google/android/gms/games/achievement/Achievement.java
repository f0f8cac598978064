package com.google.android.gms.games.achievement;

/**
 * Stand-in for Google Play Games' Achievement: one achievement of the player and its progress.
 */
public class Achievement {
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 0;
    /**
     * Play Games also has STATE_HIDDEN, which this stub lacks.
     */
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final int type;
    private final int state;
    private final int currentSteps;
    private final int totalSteps;

    public Achievement(String achievementId, int type, int state, int currentSteps, int totalSteps) {
        this.achievementId = achievementId;
        this.type = type;
        this.state = state;
        this.currentSteps = currentSteps;
        this.totalSteps = totalSteps;
    }

    public String getAchievementId() {
        return achievementId;
    }

    /** No console names the achievements here: the name is the id. */
    public String getName() {
        return achievementId;
    }

    public int getType() {
        return type;
    }

    public int getState() {
        return state;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }
}
