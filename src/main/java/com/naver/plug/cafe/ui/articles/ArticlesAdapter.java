package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.util.bus.EventBusHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The article lists' rows: subject, then board, writer and comment count. A board's list
 * (showBoard) ends with a More row while the board has another page. Answers that arrive after
 * release() are dropped.
 */
public class ArticlesAdapter extends BaseAdapter {

    /**
     * Posted on the bus when an article of a list is tapped: the article it opens.
     */
    public static class ArticleEvent {
        public final Responses.ArticlesResponse.Article article;

        public ArticleEvent(Responses.ArticlesResponse.Article article) {
            this.article = article;
        }
    }

    private final Context context;
    private final List<Responses.ArticlesResponse.Article> articles = new ArrayList<>();
    private boolean hasNext;
    private int menuId;
    private int page;
    private boolean released;

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Lists the board's first page.
     */
    public void showBoard(int menuId) {
        this.menuId = menuId;
        page = 1;
        CafeApi.getArticles(menuId, page, this::setArticles);
    }

    public void setArticles(Responses.ArticlesResponse response) {
        if (!released) {
            articles.clear();
            addArticles(response);
        }
    }

    private void addArticles(Responses.ArticlesResponse response) {
        if (!released) {
            articles.addAll(response.articles);
            hasNext = response.hasNext;
            notifyDataSetChanged();
        }
    }

    /**
     * A tap on a row: the More row adds the board's next page, an article's row posts its
     * ArticleEvent.
     */
    public void open(int position) {
        if (position == articles.size()) {
            CafeApi.getArticles(menuId, ++page, this::addArticles);
        } else {
            EventBusHolder.post(new ArticleEvent(getItem(position)));
        }
    }

    public void release() {
        released = true;
    }

    @Override
    public int getCount() {
        return articles.size() + (hasNext ? 1 : 0);
    }

    @Override
    public Responses.ArticlesResponse.Article getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
        TextView subject = row.findViewById(R.id.article_subject);
        TextView info = row.findViewById(R.id.article_info);
        if (position == articles.size()) {
            subject.setText(R.string.glink_more);
            info.setText("");
        } else {
            Responses.ArticlesResponse.Article article = articles.get(position);
            subject.setText(article.subject);
            info.setText(context.getString(R.string.glink_article_info, article.menuName, article.writer, article.commentCount));
        }
        return row;
    }
}
