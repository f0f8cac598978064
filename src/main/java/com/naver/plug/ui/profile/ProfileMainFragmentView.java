/*
 * Builds a profile screen as a fragment-like view. A static factory packs the other-profile flag,
 * the other member's user id and the my-profile flag into an argument Bundle. onCreate reads them
 * back into fields, onCreateView inflates the profile layout, and onViewCreated creates the
 * presenter that the start, stop, resume and logout handlers then drive. The lifecycle overrides,
 * the login handler and the three wrapped getters first ask DexBridge whether the "com.naver" SDK
 * is enabled. If it is not, they fall back to the superclass or a default value; otherwise they
 * run the real work between StartTimeStats startMeasure and stopMeasure calls that share one key
 * string.
 */
package com.naver.plug.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.util.CafeLogger;
import com.naver.plug.ui.ArticleDetailPresenterFactory;
import com.naver.plug.ui.base.PlugFragmentView;
import com.safedk.android.SafeDK;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;
import com.squareup.otto.Subscribe;

public class ProfileMainFragmentView extends PlugFragmentView {
    /**
     * Id of the member whose profile is shown. It stays null when the Bundle has no such key or no
     * arguments were set at all.
     */
    private String otherMemberUserId;
    /**
     * Both flags stay false when their argument key is missing, because Bundle.getBoolean defaults
     * to false and the fields start false.
     */
    private boolean isOtherProfile;
    private boolean isMyProfile;

    /**
     * Null until setupView runs. startPresenter, stopPresenter and handleLoginEvent use it without
     * a check, so onViewCreated must have run with the SDK enabled before they are reached.
     */
    private ProfileMainPresenter presenter;

    /**
     * Logs the construction and asks DexBridge to start a measurement only if the SDK is enabled.
     * The matching stopMeasure is issued by the public constructor once this returns.
     */
    private ProfileMainFragmentView(Context context, StartTimeStats startTimeStats) {
        super(context);
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;-><init>(Landroid/content/Context;)V");
        DexBridge.startMeasureIfSDKEnabled("com.naver|Lcom/naver/plug/ui/profile/ProfileMainFragmentView;-><init>(Landroid/content/Context;)V");
    }

    /**
     * Writes the same three keys that readArguments reads. If a key is renamed in one place but
     * not the other, the field silently keeps its default (false or null).
     */
    public static ProfileMainFragmentView newInstanceWithArguments(Context context,
                                                                   final boolean isOtherProfile,
                                                                   final String otherMemberUserId,
                                                                   final boolean isMyProfile) {
        ProfileMainFragmentView fragment = new ProfileMainFragmentView(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.naver.glink.OTHERPROFILE", isOtherProfile);
        bundle.putString("com.naver.glink.OTHERPROFILE_ID", otherMemberUserId);
        bundle.putBoolean("com.naver.glink.IS_MY_PROFILE", isMyProfile);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reached from onCreate instead of the superclass call, so it runs super.onCreate itself
     * before reading the arguments.
     */
    public void readArguments(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, as when the public constructor is used directly, all three fields
        // keep their defaults.
        if (getArguments() != null) {
            isOtherProfile = getArguments().getBoolean("com.naver.glink.OTHERPROFILE");
            otherMemberUserId = getArguments().getString("com.naver.glink.OTHERPROFILE_ID");
            isMyProfile = getArguments().getBoolean("com.naver.glink.IS_MY_PROFILE");
        }
    }

    /**
     * Inflates with a null root and attachToRoot false, so the layout comes back detached and its
     * root layout params are not resolved against a parent. The annotation silences the lint
     * warning about that null root.
     */
    @SuppressLint("InflateParams")
    public View inflateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_profile_main, null, false);
    }

    /**
     * Entered from onViewCreated only when the SDK is enabled. It logs the callback, runs the
     * superclass setup, then builds and initializes the presenter for this view.
     */
    public void setupView(View view, Bundle savedInstanceState) {
        CafeLogger.getInstance().log(getClass().getSimpleName() + ": onViewCreated");

        super.onViewCreated(view, savedInstanceState);

        // The presenter is created here rather than in the constructor, so each later presenter
        // call depends on this step having run.
        presenter = ArticleDetailPresenterFactory.create(this);
        presenter.initialize();
    }

    /**
     * Starts the superclass before the presenter, so the base view is already started when the
     * presenter's onStart runs.
     */
    public void startPresenter() {
        super.onStart();
        presenter.onStart();
    }

    public void stopPresenter() {
        presenter.onStop();
    }

    public void resumePresenter() {
        // Skips the resume when the view is not attached to a window or the presenter has not been
        // created yet, for example if onResume arrives before onViewCreated.
        if (!isAttachedToWindow() || presenter == null) {
            return;
        }

        presenter.onResume();
    }

    public void handleLoginEvent(LoginHelper.LoginEvent event) {
        // Only logout events reach the presenter. A null event and any event with loggedIn true
        // are ignored.
        if (event != null && !event.loggedIn) {
            presenter.onLoggedOut();
        }
    }

    /**
     * Plain field reads; the public getters below wrap them with the SDK check and timing.
     */
    public boolean isOtherProfileValue() {
        return isOtherProfile;
    }

    public boolean isMyProfileValue() {
        return isMyProfile;
    }

    public String getOtherMemberUserIdValue() {
        return otherMemberUserId;
    }

    /**
     * Chains to the private constructor, which may start a measurement, then stops the measurement
     * under the same key once construction is done.
     */
    public ProfileMainFragmentView(Context context) {
        this(context, StartTimeStats.getInstance());
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;-><init>(Landroid/content/Context;)V");
        StartTimeStats.getInstance().stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;-><init>(Landroid/content/Context;)V");
    }

    public static ProfileMainFragmentView create(Context context, boolean isOtherProfile, String otherMemberUserId, boolean isMyProfile) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/content/Context;ZLjava/lang/String;Z)Lcom/naver/plug/ui/profile/ProfileMainFragmentView;");
        // With the SDK disabled, no measurement starts and the caller gets DexBridge's generated
        // empty object instead of a view carrying the arguments.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return (ProfileMainFragmentView) DexBridge.generateEmptyObject("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/content/Context;ZLjava/lang/String;Z)Lcom/naver/plug/ui/profile/ProfileMainFragmentView;");
        ProfileMainFragmentView view = newInstanceWithArguments(context, isOtherProfile, otherMemberUserId, isMyProfile);
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/content/Context;ZLjava/lang/String;Z)Lcom/naver/plug/ui/profile/ProfileMainFragmentView;");
        return view;
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater layoutInflater) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        // With the SDK disabled, the superclass is still invoked but its result is discarded. A
        // bare View on the SafeDK application context is returned instead of the profile layout.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreateView(layoutInflater);
            return new View(SafeDK.getInstance().getApplicationContext());
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        View view = inflateView(layoutInflater);
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/view/LayoutInflater;)Landroid/view/View;");
        return view;
    }

    @Override
    public void onStart() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a()V");
        // When disabled only the superclass starts, so the presenter is never started.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onStart();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a()V");
        startPresenter();
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a()V");
    }

    @Override
    public void onCreate(Bundle bundle) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/os/Bundle;)V");
        // When disabled the arguments are never read, so the three fields keep their defaults.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onCreate(bundle);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/os/Bundle;)V");
        readArguments(bundle);
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/os/Bundle;)V");
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        // When disabled no presenter is created, which leaves the presenter field null.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onViewCreated(view, bundle);
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
        setupView(view, bundle);
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Landroid/view/View;Landroid/os/Bundle;)V");
    }

    /**
     * Called by an Otto bus when a LoginEvent is posted to a bus this object is registered with.
     */
    @Subscribe
    public void onLoginEvent(final LoginHelper.LoginEvent loginEvent) {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Lcom/naver/plug/cafe/login/LoginHelper$b;)V");
        // When disabled the event is dropped with no fallback.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Lcom/naver/plug/cafe/login/LoginHelper$b;)V");
        handleLoginEvent(loginEvent);
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a(Lcom/naver/plug/cafe/login/LoginHelper$b;)V");
    }

    @Override
    public void onStop() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a_()V");
        // When disabled the superclass stop runs; when enabled only stopPresenter runs.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onStop();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a_()V");
        stopPresenter();
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->a_()V");
    }

    @Override
    public void onResume() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->c_()V");
        // When disabled the superclass resume runs; when enabled resumePresenter applies its
        // attached-and-created guard.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            super.onResume();
            return;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->c_()V");
        resumePresenter();
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->c_()V");
    }

    public boolean isOtherProfile() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->g()Z");
        // Reports false whenever the SDK is disabled, whatever argument was passed.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->g()Z");
        boolean value = isOtherProfileValue();
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->g()Z");
        return value;
    }

    public String getOtherMemberUserId() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->getOtherMemberUserId()Ljava/lang/String;");
        if (!DexBridge.isSDKEnabled("com.naver")) {
            // When disabled the caller gets DexBridge's generated empty String object rather than
            // the stored id or null.
            return (String) DexBridge.generateEmptyObject("Ljava/lang/String;");
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver",
                "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->getOtherMemberUserId()Ljava/lang/String;");
        String value = getOtherMemberUserIdValue();
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->getOtherMemberUserId()Ljava/lang/String;");
        return value;
    }

    public boolean isMyProfile() {
        Logger.d("Naver|SafeDK: Execution> Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->h()Z");
        // Reports false whenever the SDK is disabled, matching the disabled result of
        // isOtherProfile.
        if (!DexBridge.isSDKEnabled("com.naver")) {
            return false;
        }
        StartTimeStats instance = StartTimeStats.getInstance();
        instance.startMeasure("com.naver", "Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->h()Z");
        boolean value = isMyProfileValue();
        instance.stopMeasure("Lcom/naver/plug/ui/profile/ProfileMainFragmentView;->h()Z");
        return value;
    }

    // Collapses the view to nothing while the SDK is disabled.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!DexBridge.isSDKEnabled("com.naver")) {
            setMeasuredDimension(0, 0);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
