/*
 * Lets the user tick channels from the list passed in the launching intent and hands the ticked
 * ones to the shared OffDownloadManager, showing its progress in a text view. One listener is
 * registered with the manager in onCreate and removed in onDestroy, and each of its callbacks
 * rewrites the progress text. The channel list and the list view share positions, so row i always
 * stands for channels.get(i).
 */
package com.cyralin.eastfirst.business.offdownload.view.activity;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyralin.eastfirst.business.offdownload.data.OffLineDownLoadInfo;
import com.cyralin.eastfirst.business.offdownload.manager.OffDownloadManager;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线下载：选择频道后开始下载，并显示进度。extra "userChannelList" 为用户的频道列表。
 */
public class OffLineDownloadActivity extends BaseActivity {

    /**
     * Starts as an empty list so that a missing or wrong-typed extra leaves nothing to show
     * instead of null; replaced by the extra when one is present.
     */
    private ArrayList<TitleInfo> channels = new ArrayList<>();
    private ListView listView;
    private TextView progressText;

    /**
     * All three callbacks write to progressText: the first two format the channel name with the
     * finished and total counts, and the last shows the done string.
     */
    private final OffDownloadManager.OffDownloadListener listener = new OffDownloadManager.OffDownloadListener() {
        @Override
        public void singelNewsFinished(OffLineDownLoadInfo info) {
            progressText.setText(getString(R.string.offline_downloading, info.getChannelName(),
                    info.getFinished(), info.getTotal()));
        }

        @Override
        public void singelChannelFinished(OffLineDownLoadInfo info) {
            progressText.setText(getString(R.string.offline_downloading, info.getChannelName(),
                    info.getFinished(), info.getTotal()));
        }

        @Override
        public void allChannelFinished(OffLineDownLoadInfo info) {
            progressText.setText(R.string.offline_download_done);
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_download);
        // The instanceof check below also rejects a null extra; the cast after it is unchecked, so
        // the elements are assumed to be TitleInfo.
        Object extra = getIntent() == null ? null : getIntent().getSerializableExtra("userChannelList");
        if (extra instanceof ArrayList) {
            channels = (ArrayList<TitleInfo>) extra;
        }
        List<String> names = new ArrayList<>();
        for (TitleInfo channel : channels) {
            names.add(channel.getName());
        }
        listView = (ListView) findViewById(R.id.lv_offline_download_channels);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Every row starts checked, so pressing start without touching the list downloads all
        // channels.
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, true);
        }
        progressText = (TextView) findViewById(R.id.tv_offline_download_progress);

        findViewById(R.id.tv_offline_download_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_offline_download_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        // Registered only after progressText is found, because the callbacks write to it;
        // onDestroy removes the same listener.
        OffDownloadManager.getInstance().addListener(listener);
    }

    /**
     * Copies the channels whose rows are checked, in list order; with three channels and only row
     * 1 unchecked, channels 0 and 2 are passed on. An empty selection shows a toast and returns
     * without calling the manager.
     */
    private void startDownload() {
        List<TitleInfo> selected = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < channels.size(); i++) {
            // The null check guards getCheckedItemPositions, which can return null; a null result
            // counts as nothing checked.
            if (checked != null && checked.get(i)) {
                selected.add(channels.get(i));
            }
        }
        if (selected.isEmpty()) {
            Toast.makeText(this, R.string.offline_download_none, Toast.LENGTH_SHORT).show();
            return;
        }
        OffDownloadManager.getInstance().startDownload(selected);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate; the anonymous listener keeps a reference to this
        // activity and its views.
        OffDownloadManager.getInstance().removeListener(listener);
        super.onDestroy();
    }
}
