/*
 * Hosts a single NewsView inside BasePager's fl_content container and forwards theme, adapter,
 * refresh and network calls to it. initData creates and adds the view only once, then applies the
 * theme. applyTheme, notifyAdapterChanged and showNoNetworkView do nothing while no view exists,
 * while the other forwarding methods expect initData to have run.
 */
package com.cyralin.eastfirst.business.newsstream.view.pager;

import android.support.v4.app.FragmentActivity;

import com.cyralin.eastfirst.business.newsstream.view.widget.NewsView;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.view.widget.BasePager;

/**
 * 描述： 新闻界面的Pager
 */
public class NewsStreamPager extends BasePager {

    private NewsView newsView;

    private FragmentActivity activity;

    public NewsStreamPager(FragmentActivity activity) {
        super(activity);

        this.activity = activity;
    }

    @Override
    public void initData() {
        super.initData();

        if (newsView == null) {
            newsView = new NewsView(activity);
            fl_content.addView(newsView);
        }
        newsView.applyTheme();
    }

    public void applyTheme() {
        if (null != newsView) {
            newsView.applyTheme();
        }
    }

    public void notifyAdapterChanged() {
        if (null != newsView) {
            newsView.notifyAdapterChanged();
        }
    }

    public void refreshSignIcon() {
        // Passes the shared PageHolder.page as the page whose sign icon is refreshed.
        newsView.refreshSignIcon(PageHolder.page);
    }

    public  void syncPageSelection() {
        newsView.syncPageSelection();
    }

    public void refreshCurrentFragment() {
        newsView.refreshCurrentFragment();
    }

    public void updateAutoRefreshIcon() {
        // The auto-refresh icon update is carried out by NewsView.checkCurrentRefreshTimer.
        newsView.checkCurrentRefreshTimer();
    }

    public void showNoNetworkView() {
        if (newsView != null) {
            newsView.showNoNetworkView();
        }
    }
}
