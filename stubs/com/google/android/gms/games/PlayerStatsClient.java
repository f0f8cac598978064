package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play Games' PlayerStatsClient. Play's statistics are computed by its servers,
 * which are not here: every figure is unset, except purchases, of which billing's stand-in makes
 * none.
 */
public class PlayerStatsClient extends Games.Client {

    PlayerStatsClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /**
     * forceReload is ignored here, because nothing is cached or fetched.
     */
    public Task<AnnotatedData<PlayerStats>> loadPlayerStats(boolean forceReload) {
        Exception e = signInRequired();
        if (e != null) {
            return Tasks.forException(e);
        }
        int unset = (int) PlayerStats.UNSET_VALUE;
        return Tasks.forResult(new AnnotatedData<>(new PlayerStats(PlayerStats.UNSET_VALUE, unset, 0, unset,
                PlayerStats.UNSET_VALUE, PlayerStats.UNSET_VALUE)));
    }
}
