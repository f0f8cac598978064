/*
 * Singleton that opens the Glink community window on the activity's UI thread and maps its
 * listener calls to the SDK's. A banner click passes the meta on, and a close becomes an
 * NXToyCloseResult for the close listener. An error becomes an NXToyResult carrying
 * COMMUNITY_FAILED, the localized network-check text and Glink's detail. The map overload opens
 * the window the same way and, when a threadId is given, runs a second UI task that shows that
 * article over it.
 */
package kr.co.callalin.npaccount.board;

import android.app.Activity;

import com.callalin.core.requestpostman.constants.NXToyErrorCode;
import com.callalin.core.requestpostman.result.NXToyResult;
import com.callalin.npaccount.R;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;

import java.util.Map;

import kr.co.callalin.npaccount.NXToyLocaleManager;
import kr.co.callalin.npaccount.auth.result.NXToyCloseResult;
import kr.co.callalin.npaccount.listener.NPBannerClickListener;
import kr.co.callalin.npaccount.listener.NPCloseListener;
import kr.co.callalin.toy.listener.NPListener;

/**
 * Opens the community (the Glink SDK's window) over the game's activity and hands what happens
 * there to the caller: a banner's meta, the close, a server failure.
 */
public class NXPCommunityManager {

    private static final NXPCommunityManager INSTANCE = new NXPCommunityManager();

    public static NXPCommunityManager getInstance() {
        return INSTANCE;
    }

    public void showCommunity(final Activity activity, final NPBannerClickListener bannerClickListener,
                              final NPCloseListener closeListener, final NPListener listener) {
        // The game's scripts and the Eve page's bridge call from their own threads; the window is
        // the UI thread's.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new Glink listener is made on each call, so each opening reports to the
                // listeners passed in that call.
                GlinkSdk.start(activity, new GlinkSdk.Listener() {
                    @Override
                    public void onClickBanner(String meta) {
                        bannerClickListener.onClickBanner(meta);
                    }

                    @Override
                    public void onClosed() {
                        closeListener.onClose(new NXToyCloseResult());
                    }

                    @Override
                    public void onError(String detail) {
                        // The text is in the SDK's locale from NXToyLocaleManager, which may
                        // differ from the device's; detail keeps Glink's own text.
                        String text = NXToyLocaleManager.getInstance(activity).getString(R.string.npres_check_network);
                        listener.onResult(new NXToyResult(NXToyErrorCode.COMMUNITY_FAILED.getCode(), text, detail));
                    }
                });
            }
        });
    }

    /**
     * params: "threadId", the article whose page opens over the community's home.
     */
    public void showCommunity(Activity activity, Map<String, String> params, NPBannerClickListener bannerClickListener,
                              NPCloseListener closeListener, NPListener listener) {
        showCommunity(activity, bannerClickListener, closeListener, listener);
        // Without the key, only the community opens.
        final String threadId = params.get("threadId");
        if (threadId != null) {
            // Queued after the window's start, so the page opens over the open window.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentViewManager manager = FragmentViewManager.getInstance();
                    // The article view is built with the top view's context, and the thread id is
                    // parsed as a decimal int.
                    manager.show(CafeWebViewArticleDetailFragmentView.newInstance(manager.getTopView().getContext(), Integer.parseInt(threadId)));
                }
            });
        }
    }
}
