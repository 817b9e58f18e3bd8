/*
 * Home search page that builds one NewsSearchView on the first initData call, adds it to the
 * pager's content frame, and reapplies the theme on every initData call and on applyTheme.
 */
package com.cyralin.eastfirst.business.search.view.pager;

import android.app.Activity;

import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.common.view.widget.BasePager;

/**
 * 首页“搜索”选项页，内容为热词搜索模式的 NewsSearchView
 */
public class SearchPager extends BasePager {

    /**
     * Null until initData first runs, so applyTheme checks for null and does nothing before that.
     */
    private NewsSearchView searchView;

    public SearchPager(Activity activity) {
        super(activity);
    }

    @Override
    public void initData() {
        super.initData();
        // Guard keeps repeated initData calls from creating and adding a second search view.
        if (searchView == null) {
            searchView = new NewsSearchView(mActivity);
            // 来源 0（首页 tab），页面模式 0（热词搜索）
            searchView.setup(0, 0);
            // 热词和历史一起显示
            searchView.showRecommend();
            fl_content.addView(searchView);
        }
        searchView.applyTheme();
    }

    @Override
    public void applyTheme() {
        if (searchView != null) {
            searchView.applyTheme();
        }
    }
}
