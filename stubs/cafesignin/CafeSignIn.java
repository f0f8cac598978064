package cafesignin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * Stand-in for the community's sign-in service (its own sign-in screen and member accounts, not
 * rebuilt): a plain dialog asks for a member id, and signing in keeps that id in the app's
 * preferences as the signed-in member's access token, which the community server replacement
 * (stubs/cafeserver) takes as that member. Cancel, or a blank id, signs nobody in; signing out
 * forgets the token.
 */
public class CafeSignIn {

    public interface Callback {
        void onSignedIn(String accessToken);
    }

    public static String getAccessToken(Context context) {
        return preferences(context).getString("accessToken", null);
    }

    public static void signIn(final Context context, final Callback callback) {
        final EditText memberId = new EditText(context);
        memberId.setHint("Member id");
        new AlertDialog.Builder(context)
                .setTitle("Sign in")
                .setView(memberId)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    String accessToken = memberId.getText().toString().trim();
                    if (!accessToken.isEmpty()) {
                        preferences(context).edit().putString("accessToken", accessToken).apply();
                        callback.onSignedIn(accessToken);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static void signOut(Context context) {
        preferences(context).edit().remove("accessToken").apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("cafesignin", Context.MODE_PRIVATE);
    }
}
