/*
 * Single-method callback that receives the clicked banner's meta as a string.
 */
package kr.co.callalin.npaccount.listener;

/**
 * Hears a click on a community banner: the banner's meta, as the community server holds it.
 */
public interface NPBannerClickListener {
    void onClickBanner(String meta);
}
