/*
 * initialize() wires the back, sign-in, sign-out and tab buttons once. load() then chooses between
 * the signed-out state and a CafeApi.getProfile request, whose answer fills the header and the
 * buttons. The selected tab type is kept in type, and the articles area holds at most one
 * ProfileArticlesFragmentView, which showArticles replaces. Both onStart and onLoggedOut call
 * load.
 */
package com.naver.plug.ui.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.profile.articles.ProfileTab;
import com.naver.plug.cafe.ui.tabs.TabManager;
import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;

/**
 * A member's profile: the signed-in member's (the Profile tab), or another member's by user id,
 * with back. It shows the member's id and counts, a button per profile tab type over the member's
 * articles of that type and, on one's own profile, sign-out and, for who is not a member yet, the
 * join button. Signed out, one's own profile shows the signed-out state and a sign-in. Loaded each
 * time the screen is shown and after a sign-out; the list of articles loads itself again as the
 * Profile tab is selected.
 */
public class ProfileMainPresenter {

    private final ProfileMainFragmentView view;
    /**
     * The tab shown before the user picks one, kept afterwards so a later load reopens the same
     * tab.
     */
    private ProfileTab.Type type = ProfileTab.Type.WRITTEN;

    public ProfileMainPresenter(ProfileMainFragmentView view) {
        this.view = view;
    }

    public void initialize() {
        View back = view.findViewById(R.id.back_button);
        // The back button shows only on another member's profile.
        back.setVisibility(view.isOtherProfile() ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> FragmentViewManager.getInstance().back());
        // runLoggedIn is given load, so the profile loads again when runLoggedIn runs it.
        view.findViewById(R.id.sign_in_button).setOnClickListener(v -> LoginHelper.runLoggedIn(view.getContext(), this::load));
        // Sign-out does not redraw the screen itself; the redraw comes when onLoggedOut calls
        // load.
        view.findViewById(R.id.sign_out_button).setOnClickListener(v -> LoginHelper.signOut());
        ViewGroup tabs = view.findViewById(R.id.profile_tabs);
        for (final ProfileTab.Type each : ProfileTab.Type.values()) {
            TabManager.addButton(tabs, each.title, each, v -> showArticles(each));
        }
    }

    public void onStart() {
        load();
    }

    /**
     * The profile loads as it starts; nothing more to resume or stop.
     */
    public void onResume() {
    }

    public void onStop() {
    }

    public void onLoggedOut() {
        load();
    }

    private void load() {
        // Captured before the request, so mine in the callback reflects the sign-in state at the
        // moment the load began.
        final boolean signedIn = LoginHelper.getAccessToken() != null;
        // Only one's own profile needs a sign-in; another member's profile loads either way. When
        // signed out, the articles area is emptied, so a later sign-in builds a new list.
        if (!view.isOtherProfile() && !signedIn) {
            ((TextView) view.findViewById(R.id.profile_name)).setText(R.string.glink_profile_signed_out);
            ((TextView) view.findViewById(R.id.profile_info)).setText("");
            view.findViewById(R.id.sign_in_button).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sign_out_button).setVisibility(View.GONE);
            view.findViewById(R.id.cafe_join).setVisibility(View.GONE);
            view.findViewById(R.id.profile_tabs).setVisibility(View.GONE);
            ((ViewGroup) view.findViewById(R.id.profile_articles)).removeAllViews();
            return;
        }
        // "-1" asks for the signed-in member's own profile.
        CafeApi.getProfile(view.isOtherProfile() ? view.getOtherMemberUserId() : "-1", profile -> {
            // One's own profile answered after a sign-out: the signed-out state stays.
            if (!view.isOtherProfile() && LoginHelper.getAccessToken() == null) {
                return;
            }
            // mine needs both isMyProfile and the sign-in captured above, so sign-out and join
            // show only on one's own profile while signed in.
            boolean mine = view.isMyProfile() && signedIn;
            ((TextView) view.findViewById(R.id.profile_name)).setText(profile.userId);
            ((TextView) view.findViewById(R.id.profile_info)).setText(view.getContext()
                    .getString(R.string.glink_profile_info, profile.articleCount, profile.commentCount));
            view.findViewById(R.id.sign_in_button).setVisibility(View.GONE);
            view.findViewById(R.id.sign_out_button).setVisibility(mine ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.cafe_join).setVisibility(mine && !profile.joined ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.profile_tabs).setVisibility(View.VISIBLE);
            // An existing list is kept on reload, so the articles do not load again each time the
            // screen shows. Only an empty area gets a new list, as on the first load or after a
            // sign-out.
            if (((ViewGroup) view.findViewById(R.id.profile_articles)).getChildCount() == 0) {
                showArticles(type);
            }
        });
    }

    /**
     * Puts a new list of the member's articles of the type in place of the last.
     */
    private void showArticles(ProfileTab.Type type) {
        this.type = type;
        ViewGroup tabs = view.findViewById(R.id.profile_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Marks as selected the tab whose tag is this type; enum constants are unique, so ==
            // is enough to compare them.
            tabs.getChildAt(i).setSelected(tabs.getChildAt(i).getTag() == type);
        }
        ViewGroup articles = view.findViewById(R.id.profile_articles);
        // Removing the old list first keeps at most one list in the area.
        articles.removeAllViews();
        // Another member's list needs that member's user id; one's own list uses the overload
        // without it.
        articles.addView(view.isOtherProfile()
                ? ProfileArticlesFragmentView.newInstance(view.getContext(), view.getOtherMemberUserId(), type)
                : ProfileArticlesFragmentView.newInstance(view.getContext(), type));
    }
}
