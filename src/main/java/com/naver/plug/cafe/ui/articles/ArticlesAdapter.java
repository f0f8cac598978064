/*
 * Feeds a list with articles from a Source. load() remembers the source and replaces the rows with
 * its answer, while open() on the More row appends the next page through CafeApi. The count adds
 * one row for More when hasNext is set, so position articles.size() means that row in both getView
 * and open. The adapter joins the bus when its first data-set observer arrives and leaves it when
 * the last one goes; only in between does it hear ArticleSavedEvent.
 */
package com.naver.plug.cafe.ui.articles;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.CafeApi;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.ui.parent.plugfragment.FragmentViewManager;
import com.naver.plug.cafe.util.bus.EventBusHolder;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.write.events.WriteEvents;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * The article lists' rows: subject, then board, writer and comment count. A board's list
 * (showBoard) ends with a More row while the board has another page. Answers that arrive after
 * release() are dropped. While its list is on a screen (the list observes it), the adapter hears
 * the community's bus, and a saved article loads its list again.
 */
public class ArticlesAdapter extends BaseAdapter {

    /**
     * Posted on the bus when an article of a list is tapped, as its page opens.
     */
    public static class ArticleEvent {
        public final Responses.ArticlesResponse.Article article;

        public ArticleEvent(Responses.ArticlesResponse.Article article) {
            this.article = article;
        }
    }

    private final Context context;
    /**
     * Holds only the real articles; the More row is never stored here.
     */
    private final List<Responses.ArticlesResponse.Article> articles = new ArrayList<>();
    private boolean hasNext;
    private int menuId;
    /**
     * The last page asked for. showBoard's source resets it to 1 on every load, and each More tap
     * raises it before asking.
     */
    private int page;
    private boolean released;
    private Source source;
    /**
     * Counts registered observers so the bus registration happens once, for the first observer,
     * and is undone once, for the last.
     */
    private int observers;

    /**
     * Where a list's articles come from.
     */
    public interface Source {
        void load(CafeApi.Callback<Responses.ArticlesResponse> callback);
    }

    public ArticlesAdapter(Context context) {
        this.context = context;
    }

    /**
     * Lists the board's first page.
     */
    public void showBoard(int menuId) {
        this.menuId = menuId;
        // The page reset sits inside the source, so a reload after a saved article starts over at
        // page 1 rather than at the page reached.
        load(callback -> {
            page = 1;
            CafeApi.getArticles(menuId, page, callback);
        });
    }

    public void load(Source source) {
        this.source = source;
        // The answer replaces the rows through setArticles.
        source.load(this::setArticles);
    }

    @Subscribe
    public void onArticleSaved(WriteEvents.ArticleSavedEvent event) {
        // Before any load there is nothing to reload. Afterwards the remembered source runs again
        // and replaces every page shown so far.
        if (source != null) {
            load(source);
        }
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // Only the step from zero observers registers; a second observer on the same adapter does
        // not register it twice.
        if (observers++ == 0) {
            EventBusHolder.register(this);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        if (--observers == 0) {
            EventBusHolder.unregister(this);
        }
    }

    public void setArticles(Responses.ArticlesResponse response) {
        // Clearing and then adding makes an answer replace the rows rather than append to them,
        // and notifyDataSetChanged runs once, in addArticles.
        if (!released) {
            articles.clear();
            addArticles(response);
        }
    }

    private void addArticles(Responses.ArticlesResponse response) {
        if (!released) {
            // The answer must carry a non-null article list. hasNext is taken from this latest
            // answer, so it alone decides whether the More row stays.
            articles.addAll(response.articles);
            hasNext = response.hasNext;
            notifyDataSetChanged();
        }
    }

    /**
     * A tap on a row: the More row adds the board's next page, an article's row opens its page
     * and posts its ArticleEvent.
     */
    public void open(int position) {
        // With 10 articles and hasNext set, getCount is 11 and position 10 is the More row. page
        // goes from 1 to 2, and that page's answer is appended.
        if (position == articles.size()) {
            CafeApi.getArticles(menuId, ++page, this::addArticles);
        } else {
            // The detail screen opens over the top screen before the ArticleEvent is posted.
            FragmentViewManager.getInstance().show(
                    CafeWebViewArticleDetailFragmentView.newInstance(context, getItem(position).articleId));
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
        // Rows are reused, and both the More branch and the article branch set both texts, so a
        // reused row never keeps stale text.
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
            // The info line is formatted from the board name, the writer and the comment count, in
            // that order.
            info.setText(context.getString(R.string.glink_article_info, article.menuName, article.writer, article.commentCount));
        }
        return row;
    }
}
