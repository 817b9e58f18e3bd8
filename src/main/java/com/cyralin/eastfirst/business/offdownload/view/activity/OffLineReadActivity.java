/*
 * Shows downloaded news by channel: one tab per channel from the intent extra, a list of news
 * titles for the selected channel loaded from OffDownloadManager, and an empty-state text.
 * newsList and titles are filled together in the same order; titles backs the adapter, and
 * newsList supplies the entity for a clicked row. The selected channel is reloaded on every
 * onResume, so returning from the download screen shows newly saved items. The download button
 * passes the same channel list on to OffLineDownloadActivity.
 */
package com.cyralin.eastfirst.business.offdownload.view.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.utils.NewsJumpUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线阅读：按频道显示已下载的新闻。extra "userChannelList" 为用户的频道列表。
 */
public class OffLineReadActivity extends BaseActivity {

    private ArrayList<TitleInfo> channels = new ArrayList<>();
    /**
     * Parallel to titles: row i of the list view is newsList.get(i).
     */
    private final List<NewsEntity> newsList = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private LinearLayout channelLayout;
    private TextView emptyText;
    /**
     * Index into channels of the highlighted tab; only showChannel changes it, and only to an
     * index within range.
     */
    private int selected = 0;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_read);
        Object extra = getIntent() == null ? null : getIntent().getSerializableExtra("userChannelList");
        if (extra instanceof ArrayList) {
            channels = (ArrayList<TitleInfo>) extra;
        }

        channelLayout = (LinearLayout) findViewById(R.id.ll_offline_channels);
        emptyText = (TextView) findViewById(R.id.tv_offline_read_empty);
        ListView listView = (ListView) findViewById(R.id.lv_offline_news);
        // The adapter wraps the titles list itself, so clearing and refilling titles and then
        // calling notifyDataSetChanged updates the rows.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position maps straight into newsList because titles was built from it in the
                // same order; the channel type comes from the currently selected tab.
                NewsEntity entity = newsList.get(position);
                NewsJumpUtils.openNews(OffLineReadActivity.this, entity.getUrl(), selected,
                        channels.get(selected).getType(), "offLineRead");
            }
        });

        findViewById(R.id.tv_offline_read_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_offline_read_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OffLineReadActivity.this, OffLineDownloadActivity.class);
                intent.putExtra("userChannelList", channels);
                startActivity(intent);
            }
        });
        // Tabs are built here, before the first onResume, so the colouring loop in showChannel
        // finds them.
        buildChannelTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the current channel from the manager each time the screen returns to the front.
        showChannel(selected);
    }

    private void buildChannelTabs() {
        channelLayout.removeAllViews();
        for (int i = 0; i < channels.size(); i++) {
            // Final copy so each tab's click listener keeps its own index.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(channels.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(24, 0, 24, 0);
            tab.setTextSize(16);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showChannel(index);
                }
            });
            channelLayout.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Clears both lists first, so an out-of-range index, such as 0 with no channels, leaves an
     * empty list and shows the empty text while selected keeps its old value. The tabs are then
     * recoloured: the selected one red, the others grey depending on night mode.
     */
    private void showChannel(int index) {
        newsList.clear();
        titles.clear();
        if (index < channels.size()) {
            selected = index;
            // News is looked up by the channel's type, not its name.
            newsList.addAll(OffDownloadManager.getInstance().loadChannelNews(channels.get(index).getType()));
            for (NewsEntity entity : newsList) {
                titles.add(entity.getTopic());
            }
        }
        for (int i = 0; i < channelLayout.getChildCount(); i++) {
            TextView tab = (TextView) channelLayout.getChildAt(i);
            if (i == selected) {
                tab.setTextColor(Color.parseColor("#F44B50"));
            } else {
                tab.setTextColor(BaseApplication.isNightMode ? Color.parseColor("#888888") : Color.parseColor("#333333"));
            }
        }
        emptyText.setVisibility(newsList.isEmpty() ? View.VISIBLE : View.GONE);
        // Called after both lists are refilled so the adapter never sees them out of step.
        adapter.notifyDataSetChanged();
    }
}
