/*
 * Hosts a NewsSearchView built from the intent extras. It either searches a given key right away
 * or shows recommendations, and hides the keyboard when paused.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.cyralin.eastfirst.business.search.view.newssearch.NewsSearchView;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

/**
 * 热词搜索页：用 "from"（来源）和 "type"（0 热词搜索，1 推荐话题）设置 NewsSearchView，有 "key" 时直接搜索
 */
public class HotWordSearchActivity extends BaseActivity {

    private NewsSearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_search_host);
        Bundle extras = getIntent().getExtras();
        // Without extras, from and type default to 0 and there is no key.
        int from = extras == null ? 0 : extras.getInt("from", 0);
        int type = extras == null ? 0 : extras.getInt("type", 0);
        String key = extras == null ? null : extras.getString("key");
        searchView = new NewsSearchView(this);
        // Configured before it is attached and before any search, so the first query already uses
        // this source and type.
        searchView.setup(from, type);
        ((FrameLayout) findViewById(R.id.screen_content)).addView(searchView);
        // A null or empty key shows recommendations instead of searching.
        if (!TextUtils.isEmpty(key)) {
            searchView.setToSearch(key);
        } else {
            searchView.showRecommend();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard when the screen goes to the background.
        searchView.hideKeyboard();
    }
}
