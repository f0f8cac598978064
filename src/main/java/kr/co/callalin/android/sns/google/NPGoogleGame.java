/*
 * Connects the app to Google Play Games and wraps its clients behind the plugin's callback
 * interface. It handles sign-in, sign-out and player info, achievements, leaderboards, screen
 * capture and player stats. Login starts the sign-in activity and waits for its result through
 * NPActivityResultManager; it then looks up the current player and caches the id and name. A
 * non-blank cached id counts as connected. Almost every other operation first checks that an app
 * id is configured, that the player is connected and that the activity is running. Only then does
 * it call the Games client and pass the outcome to an NPAuthListener.
 */
package kr.co.callalin.android.sns.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerStatsClient;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.VideosClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.stats.PlayerStats;
import com.google.android.gms.games.video.CaptureState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.callalin.core.android.NXPApplicationConfigManager;
import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.toylog.constant.NXToyIntegrationTestCode;
import com.callalin.core.util.NXJsonUtil;
import com.callalin.core.util.NXStringUtil;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.android.sns.NPAuthFriendsListener;
import kr.co.callalin.android.sns.NPAuthListener;
import kr.co.callalin.android.sns.NPAuthPlugin;
import kr.co.callalin.mdev.android.activity.NPActivityResultManager;
import kr.co.callalin.mdev.android.util.NXActivityUtil;

/**
 * Plugin instance that holds sign-in state across calls, so login must finish successfully before
 * any achievement, leaderboard, capture or stats call does real work; otherwise those calls report
 * GOOGLE_NOT_CONNECTED or return silently.
 */
public class NPGoogleGame extends NPAuthPlugin{

    /**
     * Name returned by getServiceName and put under KEY_SNS_NAME in the access-token bundle.
     */
    public static final String SERVICE_NAME = "googlegame";

    /**
     * Request code for the sign-in activity; login registers its result callback under this same
     * code before it starts the intent, and that callback also checks the code again.
     */
    public static final int RC_SIGN_IN = 9011;

    /**
     * Request codes for the achievements UI, the leaderboard UI and the capture overlay; each one
     * keys its own callback in NPActivityResultManager, so they must stay distinct from each other
     * and from RC_SIGN_IN.
     */
    public static final int REQUEST_PLAY_SERVICES_RESOLUTION = 9012;
    public static final int REQUEST_ACHIEVEMENTS = 9013;
    public static final int REQUEST_LEADERBOARD = 9014;
    public static final int REQUEST_SCREEN_CAPTURE = 9015;

    /**
     * Result code passed to listeners on success by nearly every method here; the cached-login
     * branch reports NXToyErrorCode.SUCCESS instead.
     */
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    /**
     * Activity result codes that the result callbacks compare against. Any code of 10001 or above
     * is treated as an error and mapped by resultOnActivityResultCallback. 10005 has no constant,
     * so it falls to that method's default case.
     */
    public static final int CODE_GOOGLEGAME_RECONNECT_REQUIRED = 10001;
    public static final int CODE_GOOGLEGAME_SIGN_IN_FAILED = 10002;
    public static final int CODE_GOOGLEGAME_LICENSE_FAILED = 10003;
    public static final int CODE_GOOGLEGAME_APP_MISCONFIGURED = 10004;
    public static final int CODE_GOOGLEGAME_NETWORK_FAILURE = 10006;

    /**
     * Error details passed to listeners alongside the error codes below.
     */
    public static final String STR_GOOGLEGAME_NOT_CONNECTED = "Not connected to google play game service.";
    public static final String STR_GOOGLEGAME_NOT_SUPPORTED = "Google play game service is not supported.";
    public static final String STR_GOOGLEGAME_PLAYER_STATS_NULL = "There is no google player stats data.";
    public static final String STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE = "Google screen capture function is already running.";
    public static final String STR_GOOGLEGAME_ACTIVITY_INVALID = "Activity is invalid.";

    private static final String KEY_CONNECTION_RESULT = "connectionResult";
    private static final String LAST_PLAYED_WITH_TIMESTAMP = "lastPlayedWithTimeStamp`";

    /**
     * Activity used for client calls, popups and activity-running checks. The constructor sets it,
     * and each login call replaces it. logout, disconnect, getUserInfo and getPlayerStats rely on
     * this field rather than on a parameter.
     */
    private Activity activity;
    /**
     * Account from the last successful sign-in result; every Games client here is built with it,
     * and nullOnLoggingOut clears it.
     */
    private GoogleSignInAccount signedInAccount;
    /**
     * Player id cached after login's player lookup succeeds; isConnected is true exactly when this
     * is non-blank, so clearing it is what logs the plugin out locally.
     */
    private String gcidOnTask;
    /**
     * Display name cached alongside gcidOnTask and returned by getName while connected.
     */
    private String nameOnTask;
    /**
     * Singleton that routes onActivityResult calls to callbacks registered by request code; each
     * UI launch here registers a callback before starting its intent.
     */
    private NPActivityResultManager onActivityResultManager;

    /**
     * Games app id read from configuration; a blank value makes every gated method report code
     * 90200 with STR_GOOGLEGAME_NOT_SUPPORTED or return silently.
     */
    private String gplusAppID;

    /**
     * The activity must be non-null, since its application context is read right away for the
     * superclass.
     */
    public NPGoogleGame(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;

        // Resolved once here, so all result callbacks in this instance go through the same
        // manager.
        onActivityResultManager = NPActivityResultManager.getInstance();

        // The id is read once, so a configuration change after construction is not seen by
        // hasGplusAppID.
        gplusAppID = NXPApplicationConfigManager.getInstance().getGoogleGameAppId();

        ToyLog.it(NXToyIntegrationTestCode.ActivateGoogleSignIn ,"Save google game key.", "gplusAppID", gplusAppID);
    }

    /**
     * True when the configured app id is not blank; this is the first gate in most public methods.
     */
    private boolean hasGplusAppID() {
        return NXStringUtil.isNotBlank(gplusAppID);
    }

    /**
     * Signs in through the Google sign-in activity, then fetches the current player to fill the
     * cached id and name. The listener receives the outcome once, either right away or from the
     * activity-result callback.
     */
    @Override
    public void login(Activity activity, NPAuthListener listener) {
        // With no app id, nothing is launched and the listener gets code 90200.
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        // Already connected: the cached name and id are returned under KEY_PERSON_NAME and KEY_ID
        // without starting a new sign-in.
        if( isConnected() == true ) {
            if( listener != null ) {
                ToyLog.d("googleGame isConnected : " + isConnected());
                Bundle bundle = new Bundle();
                bundle.putString("KEY_PERSON_NAME", getName());
                bundle.putString("KEY_ID", getGcId());
                listener.onResult(NXToyErrorCode.SUCCESS.getCode(), "success", bundle);
            }
            return;
        }

        // Deferred second step, run only after the sign-in activity returns RESULT_OK. It loads
        // the current player, caches the id and name, sets the popup view and then reports SUCCESS
        // with both values.
        SignInListener signInListener = new SignInListener() {
            @Override
            public void signIn(final NPAuthListener loginListener) {

                // The activity may have finished while the sign-in UI was showing, so it is
                // checked again here before any client is built from it.
                if( NXActivityUtil.isNotRunningActivity(NPGoogleGame.this.activity) ) {
                    if( loginListener != null ) {
                        loginListener.onResult(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                    }
                    return;
                }

                // Uses the signedInAccount that the result callback stored just before it called
                // this step.
                PlayersClient client = Games.getPlayersClient(NPGoogleGame.this.activity, signedInAccount);
                client.getCurrentPlayer().addOnCompleteListener(NPGoogleGame.this.activity, new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        // A failed player lookup leaves gcidOnTask unchanged, so the plugin stays
                        // disconnected if it was not connected before.
                        if( task.isSuccessful() == false ) {
                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), loginListener);
                            return;
                        }

                        Player currentPlayer = task.getResult();
                        // Caching the id here is what makes isConnected return true from now on.
                        gcidOnTask = currentPlayer.getPlayerId();
                        nameOnTask = currentPlayer.getDisplayName();

                        // The popup view is the activity's content view, so Games popups appear
                        // over the app; the listener is called when this task completes, without
                        // checking whether it succeeded.
                        Games.getGamesClient(NPGoogleGame.this.activity, NPGoogleGame.this.signedInAccount)
                                .setViewForPopups(
                                        NPGoogleGame.this.activity.getWindow().getDecorView().findViewById(android.R.id.content)
                                ).addOnCompleteListener(NPGoogleGame.this.activity, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                // Values come from the fields set just above rather than from the
                                // Player, so they match what getGcId and getName will return.
                                Bundle bundle = new Bundle();
                                bundle.putString("KEY_ID", gcidOnTask);
                                bundle.putString("KEY_PERSON_NAME", nameOnTask);

                                if( loginListener != null ) {
                                    loginListener.onResult(SUCCESS, "", bundle);
                                }
                            }
                        });
                    }
                });
            }
        };

        // Stored before the callback is registered and before sign-in starts, so the deferred step
        // and later calls use the activity passed to this call.
        this.activity = activity;
        // Registered before startActivityForResult so the callback is already in place when the
        // sign-in result arrives; a later login registers a new callback under the same code.
        this.onActivityResultManager.registerActivityResultCallback(RC_SIGN_IN, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                // The code is checked again inside the callback.
                if (requestCode == RC_SIGN_IN) {

                    // RESULT_OK is -1, so it is tested before the range check on error codes,
                    // which starts at 10001.
                    if (resultCode == Activity.RESULT_OK) {

                        // Extracts the sign-in result from the returned intent; a null result is
                        // reported as GOOGLE_GAME_SIGN_IN_FAILED.
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

                        if (result == null) {
                            if (listener != null) {
                                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode(), "Google Game Intent for signing in is null.", null);
                            }
                            return;
                        }

                        // Stored before signIn runs, because the deferred step builds its
                        // PlayersClient and GamesClient from this field.
                        signedInAccount = result.getSignInAccount();
                        signInListener.signIn(listener);

                    } else if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED){

                        // Result codes of 10001 and above are mapped to SDK error codes; for
                        // example 10002 becomes GOOGLE_GAME_SIGN_IN_FAILED with its sign-in-failed
                        // message.
                        if ( listener != null ) {
                            NXToyResult resultObj = resultOnActivityResultCallback(resultCode);
                            listener.onResult(resultObj.errorCode, resultObj.errorDetail, null);
                        }

                    } else {
                        // Any other code, such as RESULT_CANCELED (0), is reported as a user
                        // cancel.
                        if( listener != null ) {
                            listener.onResult(NXToyErrorCode.LOGIN_USER_CANCELED.getCode(), "user cancel", null);
                        }
                    }
                }
            }
        });
        // Requests the Games scope plus profile, id and email on top of the default games sign-in
        // options.
        GoogleSignInOptions signInOption =
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestScopes(Games.SCOPE_GAMES)
                    .requestProfile()
                    .requestId()
                    .requestEmail()
                    .build();
        // The client is built from the activity passed to this call.
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity, signInOption);
        Intent intent = signInClient.getSignInIntent();

        // The result comes back through the callback registered above under RC_SIGN_IN.
        activity.startActivityForResult(intent, RC_SIGN_IN);
    }

    /**
     * The context argument is not used; the running check applies to the stored activity, and all
     * further checks and the sign-out happen in disconnect.
     */
    @Override
    public void logout(Context context, NPAuthListener listener) {
        // This check runs before disconnect's own checks, so an inactive activity is reported as
        // GOOGLE_GAME_LOGOUT_FAIL rather than as not connected.
        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_LOGOUT_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // disconnect reports its own errors and success through the same listener.
        this.disconnect(listener);
    }

    /**
     * Signs out of Google and clears the cached account, id and name. Checks run in order: app id,
     * connection, running activity. The first failing check decides the error code.
     */
    public void disconnect(final NPAuthListener listener) {
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        // Not being connected is reported as an error, not treated as an already completed
        // sign-out.
        if( isConnected() == false ) {
            ToyLog.d("not connected. listener : " + listener);
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_DISCONNECT_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // Sign-out uses only the default games options; it does not rebuild the extra scopes that
        // login requested.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN
        ).build();

        GoogleSignInClient client = GoogleSignIn.getClient(activity, options);
        Task<Void> task = client.signOut();

        // The completion handler runs for any outcome of the sign-out task and does not check
        // isSuccessful.
        task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // Clearing gcidOnTask here is what makes isConnected false for all later calls.
                nullOnLoggingOut();
                if( listener != null ) {
                    listener.onResult(SUCCESS, "", null);
                }
            }
        });
    }

    /**
     * Returns an empty string rather than null while disconnected, since gcidOnTask may be null
     * after logout.
     */
    public String getGcId() {
        return (isConnected()) ? gcidOnTask : "";
    }

    /**
     * Same rule as getGcId: an empty string while disconnected, otherwise the name cached at
     * login.
     */
    public String getName() {
        return (isConnected()) ? nameOnTask : "";
    }

    /**
     * Loads the current player again to get its icon URI. The id and name come from the cached
     * fields rather than from this Player.
     */
    @Override
    public void getUserInfo(Context context, final NPAuthListener listener) {
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }
        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GET_USERINFO_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // The player request fails through onExecutionError with
        // GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.
        PlayersClient client = Games.getPlayersClient(activity, signedInAccount);
        client.getCurrentPlayer().addOnCompleteListener(activity, new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                if( task.isSuccessful() == false ) {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                    return;
                }

                Player player = task.getResult();
                Bundle data = new Bundle();
                // The blank test means KEY_ID is always a string and never null.
                data.putString("KEY_ID", NXStringUtil.isNullOrBlank(getGcId()) ? "" : getGcId());
                data.putString("KEY_PERSON_NAME", getName());
                // A player without an icon gets an empty KEY_PICTURE_URL rather than a missing
                // key.
                data.putString("KEY_PICTURE_URL", player.getIconImageUri() == null ? "" : player.getIconImageUri().toString());

                if( listener != null ) {
                    listener.onResult(SUCCESS, "", data);
                }
                ToyLog.d("getUserInfo : " + data.getString("KEY_ID"));
            }
        });
    }

    /**
     * Friends are not available for this service; the listener always gets code 90200, false and
     * null.
     */
    @Override
    public void getFriends(Context context, boolean refresh, NPAuthFriendsListener listener) {
        if( listener != null ) {
            listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, false, null);
        }
    }

    /**
     * Returns a fixed bundle with the service name and a constant token string. It runs no checks,
     * and unlike the other methods it calls the listener without a null test, so callers must pass
     * one.
     */
    @Override
    public void getAccessToken(Context context, final NPAuthListener listener) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_SNS_NAME", NPGoogleGame.SERVICE_NAME);
        bundle.putString("KEY_ACCESSTOKEN", "GoogleGame_Token");

        listener.onResult(SUCCESS, "", bundle);
    }

    /**
     * Reports the local connection flag through the listener and does nothing when the listener is
     * null; no network call is made.
     */
    @Override
    public void isConnect(Context context, NPAuthListener listener) {
        if( listener != null ) {
            if( isConnected() ) {
                listener.onResult(SUCCESS, "", null);
            } else {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
        }
    }

    /**
     * Connection is judged only from the cached player id, not from the Google sign-in state. It
     * becomes true after login's player lookup succeeds and false after nullOnLoggingOut.
     */
    @Override
    public boolean isConnected() {
        return (NXStringUtil.isNullOrBlank(gcidOnTask)) ? false : true;
    }

    /**
     * Reports the LoginTypeGameCenter login-type value as this plugin's provider code.
     */
    @Override
    public int getProviderCode() {
        return NXToyLoginType.LoginTypeGameCenter.getValue();
    }

    /**
     * Unlocks an achievement without reporting back. Each failing check returns silently, and the
     * unlock runs once the popup view has been set.
     */
    public void unlockAchievement(final Activity activity, final String achievementID) {
        ToyLog.d("achievementID : " + achievementID);
        if( !hasGplusAppID() ) {
            return;
        }

        if( isConnected() == false ) {
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            return;
        }

        // The popup view is set first so the unlock notification can show over the passed
        // activity; the unlock runs whether or not that step succeeded.
        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The task from this unlock call is not observed, so a failure is never
                        // reported to the caller.
                        Games.getAchievementsClient(activity, signedInAccount).unlock(achievementID);
                    }
                });
    }

    /**
     * Same flow as unlockAchievement, but it waits for the server and reports through the
     * listener. Check failures and task errors use GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL,
     * except for the shared not-supported and not-connected codes.
     */
    public void unlockAchievementImmediate(final Activity activity, final String achievementID, final NPAuthListener listener) {
        ToyLog.d("achievementID : " + achievementID);
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // The immediate unlock is chained inside the popup-view completion, so the listener hears
        // back only after both tasks finish.
        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Games.getAchievementsClient(activity, signedInAccount).unlockImmediate(achievementID)
                                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // A failed unlock task passes its exception message, or an
                                        // empty string, to the listener through onExecutionError.
                                        if( task.isSuccessful() ) {
                                            if( listener != null ) {
                                                listener.onResult(SUCCESS, "", null);
                                            }
                                        } else {
                                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_UNLOCK_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Adds numSteps to an incremental achievement without reporting back. It uses the same silent
     * checks and popup-view order as unlockAchievement.
     */
    public void incrementAchievement(final Activity activity, final String achievementID, final int numSteps) {
        ToyLog.d("achievementID : " + achievementID);
        if( !hasGplusAppID() ) {
            return;
        }

        if( isConnected() == false ) {
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            return;
        }

        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // numSteps is passed through unchanged; this method does no range check on
                        // it.
                        Games.getAchievementsClient(activity, signedInAccount).increment(achievementID, numSteps);
                    }
                });
    }

    /**
     * Immediate form of incrementAchievement. The Boolean that incrementImmediate returns is not
     * passed on, so a successful task always yields SUCCESS with null data.
     */
    public void incrementAchievementImmediate(final Activity activity, final String achievementID, final int numSteps, final NPAuthListener listener) {
        ToyLog.d("achievementID : " + achievementID);
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // Only task success is tested, and errors map to
                        // GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.
                        Games.getAchievementsClient(activity, signedInAccount).incrementImmediate(achievementID, numSteps)
                                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(Task<Boolean> task) {
                                        if( task.isSuccessful() ) {
                                            if( listener != null ) {
                                                listener.onResult(SUCCESS, "", null);
                                            }
                                        } else {
                                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_INCREMENT_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Sets an incremental achievement's steps to numSteps without reporting back. The checks are
     * silent, and the call runs after the popup view is set.
     */
    public void setStepsAchievement(final Activity activity, final String achievementID, final int numSteps) {
        ToyLog.d("achievementID : " + achievementID);
        if( !hasGplusAppID() ) {
            return;
        }

        if( isConnected() == false ) {
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            return;
        }

        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The returned task is not observed.
                        Games.getAchievementsClient(activity, signedInAccount).setSteps(achievementID, numSteps);
                    }
                });
    }

    /**
     * Immediate form of setStepsAchievement. As with incrementAchievementImmediate, the Boolean
     * result is dropped and only task success decides SUCCESS or
     * GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.
     */
    public void setStepsAchievementImmediate(final Activity activity, final String achievementID, final int numSteps, final NPAuthListener listener) {
        ToyLog.d("achievementID : " + achievementID);
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        Games.getAchievementsClient(activity, signedInAccount).setStepsImmediate(achievementID, numSteps)
                                .addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(Task<Boolean> task) {
                                        if( task.isSuccessful() ) {
                                            if( listener != null ) {
                                                listener.onResult(SUCCESS, "", null);
                                            }
                                        } else {
                                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_SET_STEPS_ACHIEVEMENT_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Loads every achievement and returns them as JSON under KEY_ACH_LIST. forceReload is passed
     * straight to the client's load call.
     */
    public void loadAchievementData(final Activity activity, final boolean forceReload, final NPAuthListener listener) {

        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The load runs only after the popup view is set, like the other
                        // achievement calls.
                        Games.getAchievementsClient(activity, signedInAccount).load(forceReload)
                                .addOnCompleteListener(activity, new OnCompleteListener<AnnotatedData<AchievementBuffer>>() {
                                    @Override
                                    public void onComplete(Task<AnnotatedData<AchievementBuffer>> task) {

                                        if( task.isSuccessful() == false ) {
                                            ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_LOAD_ACHEIVE_FAIL.getCode(), task.getException(), listener);
                                            return;
                                        }

                                        // Unwraps the AchievementBuffer from the AnnotatedData; a
                                        // null buffer still yields a result with an empty list.
                                        AchievementBuffer buffer = task.getResult().get();

                                        NPGPlusAchievementResult result = new NPGPlusAchievementResult();
                                        ArrayList<NPGoogleGameAchievement> list = new ArrayList<NPGoogleGameAchievement>();

                                        // Each Achievement is copied into a plain
                                        // NPGoogleGameAchievement, so the data outlives the buffer
                                        // once it is closed below.
                                        if( buffer != null ) {
                                            for( Achievement achievement : buffer ) {
                                                NPGoogleGameAchievement ach = new NPGoogleGameAchievement();

                                                ach.achievementID = achievement.getAchievementId();
                                                ach.name = achievement.getName();
                                                ach.type = achievement.getType();
                                                ach.state = achievement.getState();

                                                // Step counts are copied only for incremental
                                                // achievements; for other types those fields are
                                                // left unset.
                                                if( achievement.getType() == Achievement.TYPE_INCREMENTAL ) {
                                                    ach.currentSteps = achievement.getCurrentSteps();
                                                    ach.totalSteps = achievement.getTotalSteps();
                                                }

                                                list.add(ach);
                                            }

                                            // Closed after iteration, since the Achievement
                                            // objects read from it are not used after this point.
                                            buffer.close();
                                        }

                                        result.achievements = list;

                                        // The wrapper is serialized, so the JSON holds the list
                                        // inside NPGPlusAchievementResult rather than as a bare
                                        // array.
                                        String achResultJson = NXJsonUtil.toJsonString(result);
                                        ToyLog.d("achResultJson : " + achResultJson);

                                        Bundle resultData = new Bundle();
                                        resultData.putString("KEY_ACH_LIST", achResultJson);

                                        if( listener != null ) {
                                            listener.onResult(SUCCESS, "", resultData);
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Opens the Games achievements UI and reports how it closed. The UI intent is fetched after
     * the popup view is set, and the result arrives through REQUEST_ACHIEVEMENTS.
     */
    public void showAchievement(final Activity activity, final NPAuthListener listener) {

        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ACHIEVEMENT_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        Games.getGamesClient(activity, signedInAccount).
                setViewForPopups(activity.getWindow().getDecorView().findViewById(android.R.id.content))
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // An error while fetching the UI intent is reported as
                        // GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION, and nothing is launched.
                        Games.getAchievementsClient(activity, signedInAccount).getAchievementsIntent()
                                .addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                                    @Override
                                    public void onComplete(Task<Intent> task) {

                                        if( task.isSuccessful() == false ) {
                                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                                            return;
                                        }

                                        Intent intent = task.getResult();
                                        // Registered just before the intent starts, so the
                                        // callback is in place when the achievements screen
                                        // returns.
                                        onActivityResultManager.registerActivityResultCallback(REQUEST_ACHIEVEMENTS, new NPActivityResultManager.ActivityResultCallback() {
                                            @Override
                                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                                // Codes of 10001 and above are Games errors and are
                                                // mapped by resultOnActivityResultCallback.
                                                if( resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED )  {
                                                    // On reconnect-required, the plugin signs out and
                                                    // clears its cache before reporting the error.
                                                    // logout gets a null listener, so only this listener
                                                    // hears back.
                                                    if( resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED ) {
                                                        logout(activity, null);
                                                    }

                                                    if( listener != null ) {
                                                        NXToyResult resultObj = resultOnActivityResultCallback(resultCode);
                                                        listener.onResult(resultObj.errorCode, resultObj.errorDetail, null);
                                                    }
                                                } else {
                                                    // Any lower code, including an ordinary close of the
                                                    // screen, is reported as SUCCESS.
                                                    if( listener != null ) {
                                                        listener.onResult(SUCCESS, "", null);
                                                    }
                                                }
                                            }
                                        });

                                        // The passed activity launches the UI, so its
                                        // onActivityResult must forward results to
                                        // NPActivityResultManager for the callback to fire.
                                        activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                                    }
                                });
                    }
                });
    }

    /**
     * Submits a score without reporting back or setting a popup view; failing checks return
     * silently, and the submit task is not observed.
     */
    public void submitScore(final Activity activity, final String leaderBoardID, final long score) {
        ToyLog.d("leaderBoardID " + leaderBoardID+" "+score);
        if( !hasGplusAppID() ) {
            return;
        }

        if( isConnected() == false ) {
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            return;
        }

        Games.getLeaderboardsClient(activity, signedInAccount).submitScore(leaderBoardID, score);
    }

    /**
     * Submits a score and waits for the server. Success is reported without the returned
     * ScoreSubmissionData, and failure uses GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.
     */
    public void submitScoreImmediate(Activity activity, final String leaderBoardID, final long score, final NPAuthListener listener) {
        ToyLog.d("leaderBoardID : " + leaderBoardID+" "+score);
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // Unlike the achievement methods, this call does not set a popup view first.
        Games.getLeaderboardsClient(activity, signedInAccount).submitScoreImmediate(leaderBoardID, score)
                .addOnCompleteListener(activity, new OnCompleteListener<ScoreSubmissionData>() {
                    @Override
                    public void onComplete(Task<ScoreSubmissionData> task) {
                        if( task.isSuccessful() ) {
                            if (listener != null) {
                                listener.onResult(SUCCESS, "", null);
                            }
                        } else {
                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_SUBMIT_SCORE_IMMEDIATE_FAIL.getCode(), task.getException(), listener);
                        }
                    }
                });
    }

    /**
     * Opens one leaderboard when leaderBoardID is non-blank, otherwise the list of all
     * leaderboards. The result arrives through REQUEST_LEADERBOARD and is handled like the
     * achievements UI.
     */
    public void showLeaderBoard(final Activity activity, final String leaderBoardID, final NPAuthListener listener) {
        ToyLog.d("leaderBoardID : " + leaderBoardID);
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                // The error code depends on which screen was requested:
                // GOOGLE_GAME_SHOW_LEADERBOARD_FAIL for a given id,
                // GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL for a blank one.
                if( !NXStringUtil.isNullOrBlank(leaderBoardID) ) {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                } else {
                    listener.onResult(NXToyErrorCode.GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
                }
            }
            return;
        }

        // One client serves both branches below.
        final LeaderboardsClient client = Games.getLeaderboardsClient(activity, signedInAccount);
        // Registered before either intent is requested. If the intent request fails, the callback
        // stays registered but the listener has already had the error from onExecutionError.
        onActivityResultManager.registerActivityResultCallback(REQUEST_LEADERBOARD, new NPActivityResultManager.ActivityResultCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode >= CODE_GOOGLEGAME_RECONNECT_REQUIRED)  {
                    if( resultCode == CODE_GOOGLEGAME_RECONNECT_REQUIRED ) {
                        logout(activity, null);
                    }

                    if( listener != null ) {
                        NXToyResult resultObj = resultOnActivityResultCallback(resultCode);
                        listener.onResult(resultObj.errorCode, resultObj.errorDetail, null);
                    }
                } else {
                    if( listener != null ) {
                        listener.onResult(SUCCESS, "", null);
                    }
                }
            }
        });

        // For example, showAllLeaderBoard passes "", which takes the all-leaderboards branch.
        if( !NXStringUtil.isNullOrBlank(leaderBoardID) ) {
            client.getLeaderboardIntent(leaderBoardID).addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(Task<Intent> task) {
                    if( task.isSuccessful() ) {
                        Intent intent = task.getResult();
                        activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);

                    }
                }
            });
        } else {
            // Both branches launch with the same request code, so the one callback above handles
            // either screen.
            client.getAllLeaderboardsIntent().addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                @Override
                public void onComplete(Task<Intent> task) {
                    if( task.isSuccessful() ) {
                        Intent intent = task.getResult();
                        activity.startActivityForResult(intent, REQUEST_LEADERBOARD);
                    } else {
                        onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                    }
                }
            });
        }
    }

    /**
     * Delegates with an empty id, which selects the all-leaderboards screen and its
     * GOOGLE_GAME_SHOW_ALL_LEADERBOARD_FAIL error code.
     */
    public void showAllLeaderBoard(Activity activity, NPAuthListener listener) {
        showLeaderBoard(activity, "", listener);
    }

    /**
     * Loads the signed-in player's score on one leaderboard and returns it as JSON under
     * KEY_PLAYER_SCORE. leaderboardTimeSpan and leaderboardCollection are passed to the client
     * unchecked.
     */
    public void loadCurrentPlayerLeaderboardScore(
            final Activity activity,
            final String leaderboardID,
            int leaderboardTimeSpan,
            int leaderboardCollection,
            final NPAuthListener listener)
    {
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // No popup view is set for this read-only request.
        Games.getLeaderboardsClient(activity, signedInAccount).loadCurrentPlayerLeaderboardScore(
                leaderboardID,
                leaderboardTimeSpan,
                leaderboardCollection).addOnCompleteListener(activity, new OnCompleteListener<AnnotatedData<LeaderboardScore>>() {
            @Override
            public void onComplete(Task<AnnotatedData<LeaderboardScore>> task) {
                if( task.isSuccessful() == false ) {
                    ToyLog.d("loadCurrentPlayerLeaderboardScore error message");
                    onExecutionError(NXToyErrorCode.GOOGLE_LOAD_CURRENT_PLAYER_SCORE_FAIL.getCode(), task.getException(), listener);
                    return;
                }

                NPGPlusLeaderboardScoreResult result = new NPGPlusLeaderboardScoreResult();
                // A null score, for example when the player has no entry, still reports SUCCESS
                // but with an empty KEY_PLAYER_SCORE string.
                LeaderboardScore score = task.getResult().get();
                if( score != null ) {
                    ToyLog.d("current score : " + score.toString());

                    NPGoogleGameLeaderboardScore googleScore = new NPGoogleGameLeaderboardScore();
                    googleScore.displayRank = score.getDisplayRank();
                    googleScore.displayScore = score.getDisplayScore();
                    googleScore.rank = score.getRank();
                    googleScore.rawScore = score.getRawScore();
                    googleScore.scoreHolderDisplayName = score.getScoreHolderDisplayName();
                    googleScore.scoreTag = score.getScoreTag();
                    googleScore.timestampMillis = score.getTimestampMillis();

                    // The image URLs stay unset when the holder or either URI is null, so they may
                    // be absent from the JSON.
                    Player holder = score.getScoreHolder();
                    if( holder != null ) {
                        if( holder.getHiResImageUri() != null ) {
                            googleScore.scoreHolderHiResImageUrl = holder.getHiResImageUri().toString();
                        }

                        if( holder.getIconImageUri() != null ) {
                            googleScore.scoreHolderIconImageUrl = holder.getIconImageUri().toString();
                        }
                    }

                    result.score = googleScore;

                    String scoreResultJson = NXJsonUtil.toJsonString(result);
                    ToyLog.d("scoreResultJson : " + scoreResultJson);

                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAYER_SCORE", scoreResultJson);

                    if( listener != null ) {
                        listener.onResult(SUCCESS, "", bundle);
                    }
                } else {
                    ToyLog.d("current score null");

                    // Callers must treat an empty string under KEY_PLAYER_SCORE as no score, not
                    // as a failure.
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAYER_SCORE", "");

                    if( listener != null ) {
                        listener.onResult(SUCCESS, "", bundle);
                    }
                }
            }
        });
    }

    /**
     * Starts the Games screen-capture overlay through three chained tasks: a support check, a
     * capture-state check and then the overlay intent. Each task failure or refusal stops the
     * chain and reports through the listener.
     */
    public void screenCapture(final Activity activity, final NPAuthListener listener) {
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_GAME_SCREEN_CAPTURE_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // One VideosClient is kept final so each nested callback can reuse it.
        final VideosClient videosClient = Games.getVideosClient(activity, signedInAccount);
        // Task failures at this step and at the capture-state step report
        // GOOGLE_GAME_SCREEN_CAPTURE_FAIL.
        videosClient.isCaptureSupported().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if( task.isSuccessful() == false ) {
                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_SCREEN_CAPTURE_FAIL.getCode(), task.getException(), listener);
                    return;
                }

                // A successful task that answers false means capture is unsupported on this
                // device, and that is reported with its own message.
                boolean result = task.getResult();
                if( result == false ) {
                    if( listener != null ) {
                        listener.onResult(NXToyErrorCode.GOOGLE_GAME_SCREEN_CAPTURE_FAIL.getCode(), "screen capture is not supported.", null);
                    }
                    return;
                }

                // Runs only when capture is supported, to avoid opening a second overlay.
                videosClient.getCaptureState().addOnCompleteListener(activity, new OnCompleteListener<CaptureState>() {
                    @Override
                    public void onComplete(Task<CaptureState> task) {
                        if( task.isSuccessful() == false ) {
                            onExecutionError(NXToyErrorCode.GOOGLE_GAME_SCREEN_CAPTURE_FAIL.getCode(), task.getException(), listener);
                            return;
                        }

                        CaptureState state = task.getResult();
                        // A visible overlay is reported as GOOGLE_CAPTURE_STATE_ALREADY_START, and
                        // no new intent is requested.
                        if( state.isOverlayVisible() ) {
                            if( listener != null ) {
                                listener.onResult(NXToyErrorCode.GOOGLE_CAPTURE_STATE_ALREADY_START.getCode(), STR_GOOGLEGAME_ALREADY_SCREEN_CAPTURE, null);
                            }
                            return;
                        }

                        // A failure to get the overlay intent is reported as
                        // GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION, like the other UI launches.
                        videosClient.getCaptureOverlayIntent().addOnCompleteListener(activity, new OnCompleteListener<Intent>() {
                            @Override
                            public void onComplete(Task<Intent> task) {
                                if( task.isSuccessful() == false ) {
                                    onExecutionError(NXToyErrorCode.GOOGLE_GAME_RESPONSE_REMOTE_EXCEPTION.getCode(), task.getException(), listener);
                                    return;
                                }

                                Intent intent = task.getResult();
                                // Registered before the overlay starts, under
                                // REQUEST_SCREEN_CAPTURE.
                                onActivityResultManager.registerActivityResultCallback(REQUEST_SCREEN_CAPTURE, new NPActivityResultManager.ActivityResultCallback() {
                                    @Override
                                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                        // Every result code, including a cancel, is reported as
                                        // SUCCESS.
                                        if( listener != null ) {
                                            listener.onResult(SUCCESS, "", null);
                                        }
                                    }
                                });
                                activity.startActivityForResult(intent, REQUEST_SCREEN_CAPTURE);
                            }
                        });
                    }
                });
            }
        });

    }

    /**
     * Loads the player's stats and returns them as JSON under KEY_PLAYER_STATS. There is no
     * activity parameter, so this depends on the activity stored by the constructor or the last
     * login.
     */
    public void getPlayerStats(boolean forceReload, final NPAuthListener listener) {
        if( !hasGplusAppID() ) {
            if( listener != null ) {
                listener.onResult(90200, STR_GOOGLEGAME_NOT_SUPPORTED, null);
            }
            return;
        }

        if( isConnected() == false ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_NOT_CONNECTED.getCode(), STR_GOOGLEGAME_NOT_CONNECTED, null);
            }
            return;
        }

        // If that stored activity has since finished, the call fails here with
        // GOOGLE_PLAYER_STATS_FAIL.
        if( NXActivityUtil.isNotRunningActivity(activity) ) {
            if( listener != null ) {
                listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), STR_GOOGLEGAME_ACTIVITY_INVALID, null);
            }
            return;
        }

        // forceReload is passed straight to loadPlayerStats.
        PlayerStatsClient client = Games.getPlayerStatsClient(activity, signedInAccount);
        client.loadPlayerStats(forceReload).addOnCompleteListener(activity, new OnCompleteListener<AnnotatedData<PlayerStats>>() {
            @Override
            public void onComplete(Task<AnnotatedData<PlayerStats>> task) {
                if( task.isSuccessful() == false ) {
                    onExecutionError(NXToyErrorCode.GOOGLE_PLAYER_STATS_FAIL.getCode(), task.getException(), listener);
                    return;
                }

                // Unwraps the stats from the AnnotatedData; null data is handled below as its own
                // error.
                PlayerStats stats = task.getResult().get();

                // Only these six stats fields are copied into NPGooglePlayerStats before
                // serializing.
                if( stats != null ) {
                    ToyLog.d("player stats is not null");

                    NPGooglePlayerStats googleStats = new NPGooglePlayerStats();
                    googleStats.averageSessionLength = stats.getAverageSessionLength();
                    googleStats.daysSinceLastPlayed = stats.getDaysSinceLastPlayed();
                    googleStats.numberOfPurchases = stats.getNumberOfPurchases();
                    googleStats.numberOfSessions = stats.getNumberOfSessions();
                    googleStats.sessionPercentile = stats.getSessionPercentile();
                    googleStats.spendPercentile = stats.getSpendPercentile();

                    String playerStatsResultJson = NXJsonUtil.toJsonString(googleStats);
                    ToyLog.d("playerStatsResultJson : " + playerStatsResultJson);

                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_PLAYER_STATS", playerStatsResultJson);

                    if( listener != null ) {
                        listener.onResult(SUCCESS, "", bundle);
                    }
                } else {
                    // Unlike the leaderboard score, missing stats are reported as the error
                    // GOOGLE_PLAYER_STATS_NULL rather than as SUCCESS with empty data.
                    ToyLog.d("player stats is null");
                    if( listener != null ) {
                        listener.onResult(NXToyErrorCode.GOOGLE_PLAYER_STATS_NULL.getCode(), STR_GOOGLEGAME_PLAYER_STATS_NULL, null);
                    }
                }
            }
        });
    }

    /**
     * Shared task-failure path. It passes the caller's error code and the exception message to the
     * listener with null data.
     */
    private void onExecutionError(int errorCode, Exception e, NPAuthListener listener) {
        String errorMessage = "";
        // A null exception or a null message leaves the detail as an empty string, and in that
        // case nothing is logged.
        if( e != null && e.getMessage() != null ) {
            errorMessage = e.getMessage();
            ToyLog.d("on Execution Error : " + errorMessage);
        }

        if( listener != null ) {
            listener.onResult(errorCode, errorMessage, null);
        }
    }

    /**
     * Maps an activity result code from a Games UI to an SDK error code and a detail message,
     * returned in an NXToyResult.
     */
    private NXToyResult resultOnActivityResultCallback(int resultCode) {

        NXToyResult result = new NXToyResult();

        String detailMessage = "";
        int code = 0;

        // For example, 10003 yields GOOGLE_GAME_LICENSE_FAILED with the not-licensed message.
        switch (resultCode) {
            // The callbacks that call this method match only 10001 exactly for logout; this case
            // supplies the matching error code.
            case CODE_GOOGLEGAME_RECONNECT_REQUIRED:

                code = NXToyErrorCode.GOOGLE_GAME_RECONNECT_REQUIRED.getCode();
                detailMessage = "The GoogleSignInClient is in an inconsistent state and must reconnect to the service to resolve the issue.";
                break;
            case CODE_GOOGLEGAME_APP_MISCONFIGURED:

                code = NXToyErrorCode.GOOGLE_GAME_APP_MISCONFIGURED.getCode();
                detailMessage = "the game is not properly configured to access the Games service.";
                break;
            case CODE_GOOGLEGAME_LICENSE_FAILED:

                code = NXToyErrorCode.GOOGLE_GAME_LICENSE_FAILED.getCode();
                detailMessage = "the game is not licensed to the user.";
                break;
            case CODE_GOOGLEGAME_NETWORK_FAILURE:

                code = NXToyErrorCode.GOOGLE_GAME_NETWORK_FAILURE.getCode();
                detailMessage = "the server request resulted in a network error.";
                break;
            case CODE_GOOGLEGAME_SIGN_IN_FAILED:

                code = NXToyErrorCode.GOOGLE_GAME_SIGN_IN_FAILED.getCode();
                detailMessage = "The attempt to sign in to the Games service failed.";
                break;
            default:

                // Codes with no case, such as 10005, get code 90202 and a message that carries the
                // raw result code.
                detailMessage = "unknown error. google error code:" + resultCode;
                code = 90202;
                break;
        }

        result.errorCode = code;
        result.errorDetail = detailMessage;

        return result;
    }

    /**
     * Returns SERVICE_NAME.
     */
    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    /**
     * Clears the account and the cached id and name together, so isConnected turns false and
     * getGcId and getName return empty strings.
     */
    private void nullOnLoggingOut() {
        signedInAccount = null;
        gcidOnTask = null;
        nameOnTask = null;
    }

    /**
     * Carries login's post-sign-in step into the activity-result callback. It takes the original
     * listener so the outcome reaches the caller of login.
     */
    private interface SignInListener {
        void signIn(NPAuthListener listener);
    }

    /**
     * Holder serialized by loadCurrentPlayerLeaderboardScore to build the KEY_PLAYER_SCORE JSON;
     * it is an inner class tied to this plugin instance.
     */
    public class NPGPlusLeaderboardScoreResult {
        public NPGoogleGameLeaderboardScore score;
    }

    /**
     * Holder serialized by loadAchievementData; its list is always set, though it may be empty.
     */
    public class NPGPlusAchievementResult {
        public List<NPGoogleGameAchievement> achievements;
    }
}
