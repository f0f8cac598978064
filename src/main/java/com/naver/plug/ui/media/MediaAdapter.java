/*
 * Holds its own copy of the media list. setMedia replaces the contents, remove and indexOf match
 * items by name, and getView reuses rows of the article item layout.
 */
package com.naver.plug.ui.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;

import java.util.ArrayList;
import java.util.List;

/**
 * The media lists' rows: the article's subject, then the type and the attachment's name.
 */
public class MediaAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A private copy, so later changes to the list passed to setMedia do not change the rows.
     */
    private final List<Responses.MediaResponse.Media> media = new ArrayList<>();

    public MediaAdapter(Context context) {
        this.context = context;
    }

    public void setMedia(List<Responses.MediaResponse.Media> media) {
        this.media.clear();
        this.media.addAll(media);
        notifyDataSetChanged();
    }

    public void remove(Responses.MediaResponse.Media item) {
        // Matches on name rather than identity, so a Media from another load still removes its
        // row; every row with that name is removed.
        media.removeIf(each -> each.name.equals(item.name));
        notifyDataSetChanged();
    }

    public int indexOf(Responses.MediaResponse.Media item) {
        for (int i = 0; i < media.size(); i++) {
            // Returns the first match by name, or -1 when there is none, which select() checks
            // for.
            if (media.get(i).name.equals(item.name)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return media.size();
    }

    @Override
    public Responses.MediaResponse.Media getItem(int position) {
        return media.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when a row above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
        Responses.MediaResponse.Media item = media.get(position);
        ((TextView) row.findViewById(R.id.article_subject)).setText(item.subject);
        ((TextView) row.findViewById(R.id.article_info)).setText(context.getString(R.string.glink_media_info,
                context.getString(item.type.equals("video") ? R.string.glink_attach_video : R.string.glink_attach_image), item.name));
        return row;
    }
}
