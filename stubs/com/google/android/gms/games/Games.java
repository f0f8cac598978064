package com.google.android.gms.games;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

/**
 * Stand-in for Google Play Games services (the device's game service, not runnable here): the
 * clients for the account signed in on the device. The player is that account; what the game
 * submits (achievements, steps, scores) is kept in the app's preferences so that later loads
 * return it. A client of an account that is not signed in fails every call with SIGN_IN_REQUIRED.
 */
public final class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(activity, account);
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient(activity, account);
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(activity, account);
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
        return new LeaderboardsClient(activity, account);
    }

    public static VideosClient getVideosClient(Activity activity, GoogleSignInAccount account) {
        return new VideosClient(activity, account);
    }

    public static PlayerStatsClient getPlayerStatsClient(Activity activity, GoogleSignInAccount account) {
        return new PlayerStatsClient(activity, account);
    }

    /**
     * The base of the clients: the account they act for and the store of what was submitted.
     */
    abstract static class Client {
        final Context context;
        final GoogleSignInAccount account;

        Client(Context context, GoogleSignInAccount account) {
            this.context = context.getApplicationContext();
            this.account = account;
        }

        /** null when the account is signed in, else the SIGN_IN_REQUIRED failure. */
        Exception signInRequired() {
            GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
            if (account == null || signedIn == null || !signedIn.getId().equals(account.getId())) {
                // Fails with an IllegalStateException naming the code, where Play services fails
                // with an ApiException of status code 4.
                return new IllegalStateException("4: SIGN_IN_REQUIRED");
            }
            return null;
        }

        Player player() {
            // The player id here is the account id; in Play Games they differ.
            return new Player(account.getId(), account.getDisplayName());
        }

        SharedPreferences store() {
            return context.getSharedPreferences("gms.games." + account.getId(), Context.MODE_PRIVATE);
        }
    }
}
