/*
 * Reuses the LiveGuanZhuActivity screen for fans. It replaces the empty-state text, the way pages
 * are loaded, and the list adapter, and takes the title and accid from the same extras.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.cyralin.eastfirst.business.live.adapter.FanListAdapter;
import com.cyralin.eastfirst.business.live.presenter.LiveFanPresenter;
import com.cyralin.eastfirst.business.live.view.liveplayer.EmptyView;
import com.cyralin.eastnews.R;

/**
 * 主播粉丝列表页（extras: title, accid）：关注列表页的样子，列表换成粉丝
 */
public class LiveFansActivity extends LiveGuanZhuActivity {

    private LiveFanPresenter fans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent builds the layout first, so the emptyView found on the next line already
        // exists.
        super.onCreate(savedInstanceState);
        ((EmptyView) findViewById(R.id.emptyView)).setEmptyText(getResources().getString(R.string.live_fans_empty));
    }

    /**
     * The presenter is created on the first load call and reused for every later page, so its
     * loader keeps its page count.
     */
    @Override
    void loadFans(String accid) {
        if (fans == null) {
            fans = new LiveFanPresenter(this);
        }
        fans.loadFans(accid);
    }

    @Override
    BaseAdapter createAdapter() {
        // fanList is the parent's list, so the adapter shows the same list the parent fills.
        return new FanListAdapter(this, fanList);
    }
}
