package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play Games' PlayersClient: the signed-in player.
 */
public class PlayersClient extends Games.Client {

    PlayersClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    /**
     * Completes at once, while Play Games loads the player asynchronously.
     */
    public Task<Player> getCurrentPlayer() {
        Exception e = signInRequired();
        return e != null ? Tasks.<Player>forException(e) : Tasks.forResult(player());
    }
}
