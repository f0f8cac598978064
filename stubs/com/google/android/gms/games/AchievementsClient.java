/*
 * Progress stays in this device's preferences per account and never reaches Play Games servers.
 */
package com.google.android.gms.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Google Play Games' AchievementsClient. No console defines the game's achievements
 * here: the first call on an id defines it, standard for unlock, incremental of TOTAL_STEPS steps
 * for increment and setSteps. Progress is kept per player and returned by load.
 */
public class AchievementsClient extends Games.Client {
    public static final int TOTAL_STEPS = 100;
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final String PREFIX = "achievement:";

    AchievementsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public void unlock(String id) {
        unlockImmediate(id);
    }

    public Task<Void> unlockImmediate(String id) {
        Exception e = signInRequired();
        if (e != null) {
            return Tasks.forException(e);
        }
        Achievement a = read(id, Achievement.TYPE_STANDARD);
        write(new Achievement(id, a.getType(), Achievement.STATE_UNLOCKED, a.getTotalSteps(), a.getTotalSteps()));
        return Tasks.forResult(null);
    }

    public void increment(String id, int numSteps) {
        incrementImmediate(id, numSteps);
    }

    /** True when the achievement is unlocked after the increment. */
    public Task<Boolean> incrementImmediate(String id, int numSteps) {
        return steps(id, numSteps, true);
    }

    public void setSteps(String id, int numSteps) {
        setStepsImmediate(id, numSteps);
    }

    /** Steps never go down: a lower count than the current one changes nothing. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return steps(id, numSteps, false);
    }

    private Task<Boolean> steps(String id, int numSteps, boolean increment) {
        Exception e = signInRequired();
        if (e != null) {
            return Tasks.forException(e);
        }
        if (numSteps <= 0) {
            return Tasks.forException(new IllegalArgumentException("numSteps must be greater than 0: " + numSteps));
        }
        Achievement a = read(id, Achievement.TYPE_INCREMENTAL);
        if (a.getType() != Achievement.TYPE_INCREMENTAL) {
            // Fails with IllegalStateException, where Play services fails with an ApiException
            // holding a status code.
            return Tasks.forException(new IllegalStateException("Achievement " + id + " is not incremental."));
        }
        int steps = Math.min(a.getTotalSteps(), increment ? a.getCurrentSteps() + numSteps : Math.max(a.getCurrentSteps(), numSteps));
        boolean unlocked = steps >= a.getTotalSteps();
        write(new Achievement(id, a.getType(), unlocked ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED, steps, a.getTotalSteps()));
        return Tasks.forResult(unlocked);
    }

    /**
     * Ignores forceReload and lists only achievements already written for this player, sorted by
     * id, where Play services lists every achievement defined for the game.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        Exception e = signInRequired();
        if (e != null) {
            return Tasks.forException(e);
        }
        List<Achievement> list = new ArrayList<>();
        for (Map.Entry<String, ?> entry : new TreeMap<>(store().getAll()).entrySet()) {
            if (entry.getKey().startsWith(PREFIX)) {
                list.add(read(entry.getKey().substring(PREFIX.length()), Achievement.TYPE_STANDARD));
            }
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    public Task<Intent> getAchievementsIntent() {
        Exception e = signInRequired();
        return e != null ? Tasks.<Intent>forException(e) : Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    /** The stored achievement, or a new locked one of the given type. */
    private Achievement read(String id, int newType) {
        String value = store().getString(PREFIX + id, null);
        if (value == null) {
            int total = newType == Achievement.TYPE_INCREMENTAL ? TOTAL_STEPS : 0;
            return new Achievement(id, newType, Achievement.STATE_REVEALED, 0, total);
        }
        String[] f = value.split(",");
        return new Achievement(id, Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
    }

    private void write(Achievement a) {
        SharedPreferences.Editor editor = store().edit();
        editor.putString(PREFIX + a.getAchievementId(), a.getType() + "," + a.getState() + "," + a.getCurrentSteps() + "," + a.getTotalSteps());
        editor.apply();
    }
}
