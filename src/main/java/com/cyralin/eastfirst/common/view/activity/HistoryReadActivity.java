/*
 * Shows the stored read history from ReadHistoryDao and reopens an article by its URL when it is
 * tapped. load copies queryAll into the list the adapter holds and toggles the empty view. It runs
 * on every resume and after the clear action, so the screen always shows the current stored
 * history.
 */
package com.cyralin.eastfirst.common.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.data.db.history.dao.ReadHistoryDao;
import com.cyralin.eastfirst.common.domain.model.HistorysItem;
import com.cyralin.eastfirst.common.presentation.adapter.HistoryAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;

/**
 * 阅读历史：按阅读时间倒序列出读过的文章，点击重新打开，可清空
 */
public class HistoryReadActivity extends BaseActivity {

    /**
     * Backing list of the adapter; load refills it in place so the adapter keeps seeing the same
     * list.
     */
    private ArrayList<HistorysItem> histories = new ArrayList<HistorysItem>();
    private HistoryAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_list);
        findViewById(R.id.screen_root).setBackgroundResource(BaseApplication.isNightMode
                ? R.color.screen_bg_night : R.color.screen_bg_day);
        ((TextView) findViewById(R.id.screen_title)).setText(R.string.screen_title_history);
        findViewById(R.id.screen_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView clear = (TextView) findViewById(R.id.screen_action);
        clear.setText(R.string.screen_clear);
        clear.setVisibility(View.VISIBLE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the stored history first, then reloads, so the list and the empty view
                // reflect the cleared store.
                ReadHistoryDao.getInstance(getApplicationContext()).clear();
                load();
            }
        });
        emptyView = (TextView) findViewById(R.id.screen_empty);
        ListView listView = (ListView) findViewById(R.id.screen_list);
        adapter = new HistoryAdapter(this, histories);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HistorysItem item = histories.get(position);
                // Opened by URL alone, with "history" passed as the tag for this entry point.
                NewsJumpUtils.openNews(HistoryReadActivity.this, null, item.getUrl(), "history");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so articles read since this screen was opened appear when the
        // user returns.
        load();
    }

    private void load() {
        histories.clear();
        histories.addAll(ReadHistoryDao.getInstance(getApplicationContext()).queryAll());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(histories.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
