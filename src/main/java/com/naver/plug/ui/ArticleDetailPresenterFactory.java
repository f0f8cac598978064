package com.naver.plug.ui;

import com.naver.plug.ui.banner.BannerController;
import com.naver.plug.ui.banner.BannersFragmentView;
import com.naver.plug.ui.info.FragmentHelper;
import com.naver.plug.ui.info.InfoFragmentView;

/**
 * Makes each community screen's presenter.
 */
public class ArticleDetailPresenterFactory {

    public static BannerController create(BannersFragmentView view) {
        return new BannerController(view);
    }

    public static FragmentHelper create(InfoFragmentView view) {
        return new FragmentHelper(view);
    }
}
