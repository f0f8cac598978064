package com.google.android.gms.games;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Play Games' GamesClient: setting the view games popups attach to; the
 * stand-in shows no popups.
 */
public class GamesClient extends Games.Client {

    GamesClient(Activity activity, GoogleSignInAccount account) {
        super(activity, account);
    }

    public Task<Void> setViewForPopups(View view) {
        Exception e = signInRequired();
        return e != null ? Tasks.<Void>forException(e) : Tasks.<Void>forResult(null);
    }
}
