/*
 * Per-application singleton that turns a page request into an NPWebDialogBase. showWeb packs the
 * theme and the NXPWebInfo, as JSON, into the dialog's arguments, attaches the close listener, and
 * hands the dialog to NPDialogActivityManager under its dialog name. showForum only builds the
 * forum or thread URL from toy_forum_url and then goes through showWeb.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.callalin.core.util.NXJsonUtil;
import com.callalin.npaccount.R;

import kr.co.callalin.mdev.android.web.NXPWebInfo;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.android.ui.NPDialogActivityManager;
import kr.co.callalin.toy.android.ui.NPDialogBase;
import kr.co.callalin.toy.android.ui.board.NPWebDialogBase;

/**
 * Shows web pages and the forum over the game's activity, each in an NPWebDialogBase through
 * NPDialogActivityManager; the caller's close listener hears when the page closes. The forum's
 * address is the setting toy_forum_url (res/values/eve.xml).
 */
public class NXBoardManager {

    private static NXBoardManager instance;

    private final Context applicationContext;

    private NXBoardManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized NXBoardManager getInstance(Context context) {
        if (instance == null || instance.applicationContext != context.getApplicationContext()) {
            instance = new NXBoardManager(context.getApplicationContext());
        }
        return instance;
    }

    public void showWeb(Activity activity, NXPWebInfo webInfo, NPCloseListener closeListener) {
        NPWebDialogBase dialog = new NPWebDialogBase();
        Bundle args = new Bundle();
        // The theme comes from the activity the dialog is shown over.
        args.putInt("android:theme", NPDialogBase.getToyDefaultTheme(activity));
        // The web info travels as a JSON string in the arguments, so the dialog rebuilds it from
        // the fields' names.
        args.putString(NPWebDialogBase.KEY_WEB_INFO, NXJsonUtil.toJsonString(webInfo));
        dialog.setArguments(args);
        dialog.setCloseListener(closeListener);

        NPDialogActivityManager.getInstance().showDialog(activity, dialog, dialog.getDialogName());
    }

    /**
     * Opens the thread threadId when it is above 0, else the forum forumId.
     */
    public void showForum(Activity activity, long forumId, long threadId, NPCloseListener closeListener) {
        String forumUrl = applicationContext.getString(R.string.toy_forum_url);
        // Example: threadId 42 gives the forum URL plus /threads/42 whatever forumId is; threadId
        // 0 with forumId 7 gives the forum URL plus /forums/7.
        String url = threadId > 0 ? forumUrl + "/threads/" + threadId : forumUrl + "/forums/" + forumId;
        showWeb(activity, new NXPWebInfo(url), closeListener);
    }
}
