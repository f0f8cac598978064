/*
 * Drives the write screen. onCreate reads the article and the flags and registers both request
 * codes, so their activity results come back as bus events; onViewCreated then fills the fields
 * and wires the buttons. Every change to the board or the attachments ends in a GlinkSdk.SdkEvent,
 * which onSdkEvent turns into a redraw. A picked file comes back to onImageResult or
 * onVideoResult, which upload it and add the answer to the article's attachments. post() copies
 * the text fields into the article just before saving, so the fields are the only source of the
 * subject and the content.
 */
package com.naver.plug.ui.article.write;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.ui.parent.plugfragment.activityresult.ActivityResultEvents;
import com.naver.plug.cafe.ui.write.model.WritingArticle;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.write.events.WriteEvents;

import java.util.ArrayList;
import java.util.List;

import kr.co.callalin.mdev.android.activity.NPActivityResultManager;

/**
 * Writes the article given (com.naver.glink.ARG_ARTICLE; articleId 0 for a new one) or edits it:
 * subject, text and attachments, an image or a video picked by the user and uploaded as it comes
 * back, then Post. Opened from a list (com.naver.glink.ARG_SHORTCUT), the board is chosen among
 * those one may post to; with com.naver.glink.ARG_COLLAPSED, the saved article's page opens in the
 * write screen's place. A save posts ArticleSavedEvent. The menus and the uploads come as
 * GlinkSdk.SdkEvent.
 */
public class WritePresenter {

    /**
     * Registered in onCreate and passed to startActivityForResult by pick(); the code alone
     * decides whether a result becomes an image event or a video event.
     */
    static final int REQUEST_IMAGE = 0x6701;
    static final int REQUEST_VIDEO = 0x6702;

    private final WriteFragmentView view;
    /**
     * Unparcelled from the arguments; subject and content change only in post(), while menuId and
     * attachments change as the user works.
     */
    private WritingArticle article;
    private boolean shortcut;
    private boolean collapsed;
    /**
     * Read by post()'s callback, which skips all navigation once this is true.
     */
    private boolean destroyed;
    /**
     * Starts empty, so menuName() returns null until reload() answers; outside shortcut mode it
     * stays empty and the board label is never set.
     */
    private List<Menu> menus = new ArrayList<>();
    private ArrayAdapter<WritingArticle.Attachment> attachments;
    private EditText subject;
    private EditText content;

    public WritePresenter(WriteFragmentView view) {
        this.view = view;
    }

    public void onCreate() {
        Bundle arguments = view.getArguments();
        article = arguments.getParcelable("com.naver.glink.ARG_ARTICLE");
        shortcut = arguments.getBoolean("com.naver.glink.ARG_SHORTCUT");
        collapsed = arguments.getBoolean("com.naver.glink.ARG_COLLAPSED");
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_IMAGE, (requestCode, resultCode, data)
                -> EventBusHolder.post(new ActivityResultEvents.ImageResultEvent(resultCode, data)));
        NPActivityResultManager.getInstance().registerActivityResultCallback(REQUEST_VIDEO, (requestCode, resultCode, data)
                -> EventBusHolder.post(new ActivityResultEvents.VideoResultEvent(resultCode, data)));
    }

    public void onViewCreated() {
        subject = view.findViewById(R.id.write_subject);
        subject.setText(article.subject);
        content = view.findViewById(R.id.write_content);
        content.setText(article.content);
        view.findViewById(R.id.back_button).setOnClickListener(v -> FragmentViewManager.getInstance().back());
        view.findViewById(R.id.attach_image).setOnClickListener(v -> pick("image/*", REQUEST_IMAGE));
        view.findViewById(R.id.attach_video).setOnClickListener(v -> pick("video/*", REQUEST_VIDEO));
        view.findViewById(R.id.post_button).setOnClickListener(v -> post());
        // The adapter wraps article.attachments itself, so whatever attach() adds to that list
        // shows after a notifyDataSetChanged.
        attachments = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1, article.attachments);
        view.setListAdapter(attachments);
        view.setEmptyMessage(R.drawable.glink_empty, R.string.glink_write_no_attachments);
        View menu = view.findViewById(R.id.menu_button);
        // The board can be changed only when the screen was opened from a list; otherwise the
        // article keeps the menuId it came with.
        menu.setVisibility(shortcut ? View.VISIBLE : View.GONE);
        menu.setOnClickListener(v -> {
            List<Pair<String, Runnable>> boards = new ArrayList<>();
            for (final Menu each : menus) {
                // Each choice sets the board and redraws at once by calling onSdkEvent directly,
                // without posting an event.
                boards.add(Pair.create(each.name, () -> {
                    article.menuId = each.menuId;
                    onSdkEvent(null);
                }));
            }
            view.showActionDialog(view.getContext().getString(R.string.glink_menus), boards);
        });
        if (shortcut) {
            reload();
        }
    }

    /**
     * Loads the menus one may post to; the article's board is the first of them unless it is one.
     */
    public void reload() {
        CafeApi.getWritableMenus(response -> {
            menus = response.menus;
            // With menus A(3) and B(7), an article at menuId 5 matches neither name, so its menuId
            // becomes 3; an article at menuId 7 keeps it.
            if (menuName() == null) {
                article.menuId = menus.get(0).menuId;
            }
            // The board label is drawn when this event reaches onSdkEvent on the bus.
            EventBusHolder.post(new GlinkSdk.SdkEvent());
        });
    }

    /**
     * Shows the board and the attachments as they are now.
     */
    public void onSdkEvent(GlinkSdk.SdkEvent event) {
        // The event is never read, which is what lets the board dialog call this with null.
        if (menuName() != null) {
            ((TextView) view.findViewById(R.id.menu_button)).setText(menuName());
        }
        attachments.notifyDataSetChanged();
    }

    public void onImageResult(ActivityResultEvents.ImageResultEvent event) {
        attach(event, "image");
    }

    public void onVideoResult(ActivityResultEvents.VideoResultEvent event) {
        attach(event, "video");
    }

    /**
     * An answer that comes after the screen is gone no longer moves the window.
     */
    public void onDestroy() {
        destroyed = true;
    }

    /**
     * A linear scan on menuId; null means the article's board is not among the loaded menus, as is
     * the case before they load.
     */
    private String menuName() {
        for (Menu menu : menus) {
            if (menu.menuId == article.menuId) {
                return menu.name;
            }
        }
        return null;
    }

    private void pick(String type, int requestCode) {
        Context context = view.getContext();
        // Unwraps ContextWrapper layers down to the Activity, because startActivityForResult
        // belongs to Activity.
        while (!(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        ((Activity) context).startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType(type), requestCode);
    }

    private void attach(ActivityResultEvents.ActivityResultEvent event, String type) {
        // A cancelled pick, or any result other than RESULT_OK, is dropped without an upload.
        if (event.resultCode == Activity.RESULT_OK) {
            CafeApi.uploadAttachment(event.data.getData(), type, attachment -> {
                article.attachments.add(attachment);
                EventBusHolder.post(new GlinkSdk.SdkEvent());
            });
        }
    }

    private void post() {
        article.subject = subject.getText().toString();
        article.content = content.getText().toString();
        CafeApi.saveArticle(article, result -> {
            // Posted even after onDestroy, so other lists still reload; only the navigation below
            // is guarded.
            EventBusHolder.post(new WriteEvents.ArticleSavedEvent());
            if (!destroyed) {
                FragmentViewManager.getInstance().back();
                // The saved article's page opens with the articleId the save returned.
                if (collapsed) {
                    FragmentViewManager.getInstance().show(
                            CafeWebViewArticleDetailFragmentView.newInstance(view.getContext(), result.articleId));
                }
            }
        });
    }
}
