/*
 * Overloads one static create per screen view type, and each makes a new presenter bound to that
 * view. Java picks the overload from the argument's declared type at compile time, so the caller
 * must hold the concrete view type. Nothing is cached: every call returns a fresh presenter, so
 * calling create twice for one view gives two presenters.
 */
package com.naver.plug.ui;

import com.naver.plug.ui.article.detail.cafe.ArticleDetailPresenter;
import com.naver.plug.ui.article.detail.cafe.CafeWebViewArticleDetailFragmentView;
import com.naver.plug.ui.article.individual.ArticlesBoardPresenter;
import com.naver.plug.ui.article.individual.IndividualArticlesBoardFragmentView;
import com.naver.plug.ui.article.main.ArticlesMainFragmentView;
import com.naver.plug.ui.article.main.ArticlesMainPresenter;
import com.naver.plug.ui.article.profile.ProfileArticlesFragmentView;
import com.naver.plug.ui.article.profile.ProfileArticlesPresenter;
import com.naver.plug.ui.article.popular.PopularArticlesFragmentView;
import com.naver.plug.ui.article.popular.PopularArticlesPresenter;
import com.naver.plug.ui.article.write.WriteFragmentView;
import com.naver.plug.ui.article.write.WritePresenter;
import com.naver.plug.ui.banner.BannerController;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.info.FragmentHelper;
import com.naver.plug.ui.info.InfoFragmentView;
import com.naver.plug.ui.media.AllMediaFragmentView;
import com.naver.plug.ui.media.AllMediaPresenter;
import com.naver.plug.ui.media.tabs.MediaTabFragmentView;
import com.naver.plug.ui.media.tabs.MediaTabPresenter;
import com.naver.plug.ui.profile.ProfileMainFragmentView;
import com.naver.plug.ui.profile.ProfileMainPresenter;
import com.naver.plug.ui.samsung.SamsungHomeFragmentView;
import com.naver.plug.ui.samsung.SamsungHomePresenter;
import com.naver.plug.ui.search.SearchArticlesFragmentView;
import com.naver.plug.ui.search.SearchArticlesPresenter;

/**
 * Makes each community screen's presenter.
 */
public class ArticleDetailPresenterFactory {

    /**
     * The banners screen gets a BannerController rather than a type named as a presenter.
     */
    public static BannerController create(BannersFragmentView view) {
        return new BannerController(view);
    }

    /**
     * The info screen's helper is a FragmentHelper, made the same way.
     */
    public static FragmentHelper create(InfoFragmentView view) {
        return new FragmentHelper(view);
    }

    /**
     * The Articles tab and a single board use different presenters. ArticlesMainPresenter falls
     * back to the first menu itself, while ArticlesBoardPresenter uses the menu id in its
     * arguments as given.
     */
    public static ArticlesMainPresenter create(ArticlesMainFragmentView view) {
        return new ArticlesMainPresenter(view);
    }

    public static ArticlesBoardPresenter create(IndividualArticlesBoardFragmentView view) {
        return new ArticlesBoardPresenter(view);
    }

    public static PopularArticlesPresenter create(PopularArticlesFragmentView view) {
        return new PopularArticlesPresenter(view);
    }

    /**
     * The search screen's presenter, made the same way as the others.
     */
    public static SearchArticlesPresenter create(SearchArticlesFragmentView view) {
        return new SearchArticlesPresenter(view);
    }

    public static SamsungHomePresenter create(SamsungHomeFragmentView view) {
        return new SamsungHomePresenter(view);
    }

    /**
     * The article page's presenter still needs initialize and then reload; this method only
     * constructs it.
     */
    public static ArticleDetailPresenter create(CafeWebViewArticleDetailFragmentView view) {
        return new ArticleDetailPresenter(view);
    }

    public static WritePresenter create(WriteFragmentView view) {
        return new WritePresenter(view);
    }

    /**
     * The profile screen's presenter, whether the screen was opened as a tab or from an article's
     * writer.
     */
    public static ProfileMainPresenter create(ProfileMainFragmentView view) {
        return new ProfileMainPresenter(view);
    }

    public static ProfileArticlesPresenter create(ProfileArticlesFragmentView view) {
        return new ProfileArticlesPresenter(view);
    }

    /**
     * The all-media screen and the media tab screen each get their own presenter type.
     */
    public static AllMediaPresenter create(AllMediaFragmentView view) {
        return new AllMediaPresenter(view);
    }

    public static MediaTabPresenter create(MediaTabFragmentView view) {
        return new MediaTabPresenter(view);
    }
}
