package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for Google Play Games' AchievementBuffer: the loaded achievements, unusable once
 * closed.
 */
public class AchievementBuffer implements Iterable<Achievement> {
    private List<Achievement> achievements;

    public AchievementBuffer(List<Achievement> achievements) {
        this.achievements = new ArrayList<>(achievements);
    }

    @Override
    public Iterator<Achievement> iterator() {
        if (achievements == null) {
            throw new IllegalStateException("The buffer is closed.");
        }
        return achievements.iterator();
    }

    /**
     * Play Games' buffers also offer release(), but this stub has only close.
     */
    public void close() {
        achievements = null;
    }
}
