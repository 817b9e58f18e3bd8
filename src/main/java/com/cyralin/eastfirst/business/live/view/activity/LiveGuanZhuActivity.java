/*
 * Lists fan entries for the account in the "accid" extra. The entries are fetched through
 * LiveFanPresenter, which reports back through the LiveFanView callbacks implemented here. fanList
 * is handed to the adapter when the adapter is created and grows as results arrive, and every
 * change is followed by notifyDataSetChanged. Follow buttons inside rows go to the presenter's
 * changeFollow, and onFollowChanged flips the row's flag once the presenter reports success.
 * loadFans and createAdapter are package-private, so a subclass in this package can replace the
 * request and the row adapter.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.presentation.LiveFanPresenter;
import com.cyralin.eastfirst.business.live.adapter.LiveFanAdapter;
import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastfirst.business.live.view.LiveFanView;
import com.cyralin.eastfirst.business.live.view.liveplayer.EmptyView;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播关注、粉丝页面
 */

public class LiveGuanZhuActivity extends BaseActivity implements LiveFanView {

    private TitleBar titleBar;
    private XListView listView;
    private LinearLayout rootLayout;
    private EmptyView emptyView;

    private BaseAdapter adapter;
    private LiveFanPresenter presenter;
    private WProgressDialogWithNoBg loadingDialog;

    private String title;
    private String accid;
    /**
     * Read from the boolean "from" extra and passed unchanged to the adapter.
     */
    private boolean fromSource;

    List<LiveFanInfo.Data> fanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses the day or night
        // style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_live_guan_zhu);
        AppUtils.setTranslucentStatusBar(this);
        // Intent data is read before initViews because the title bar uses title and the adapter
        // uses fromSource. The presenter is created after the views exist because its callbacks
        // update them.
        loadIntentData();
        initViews();
        presenter = new LiveFanPresenter(this);
        loadFans(accid);
    }

    /** 加载下一页（粉丝页 LiveFansActivity 换成粉丝列表） */
    void loadFans(String accid) {
        presenter.loadFans(accid);
    }

    BaseAdapter createAdapter() {
        LiveFanAdapter adapter = new LiveFanAdapter(this, fanList, fromSource);
        adapter.setFanItemClickListener(itemClickListener);
        return adapter;
    }

    private void loadIntentData() {
        // finish() only schedules closing, so onCreate keeps running with a null title and accid.
        if (getIntent() == null) {
            finish();
        } else {
            title = getIntent().getStringExtra("title");
            accid = getIntent().getStringExtra("accid");
            fromSource = getIntent().getBooleanExtra("from", false);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.showLeftImgBtn(true);
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {

            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.showTitelText(true);
        titleBar.setTitelText(title);
        // The second left button appears only when more than two activities are on the
        // ActivityStack.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            titleBar.showLeftSecondBtn(true);
        }
    }

    private void initViews() {
        initTitleBar();
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        emptyView.setEmptyText(getResources().getString(R.string.live_follow_empty));
        emptyView.setEmptyIcon(R.drawable.live_follow_empty_day, R.drawable.live_follow_empty_night);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(false);
        // Runs while fanList is still empty, so pull-to-load starts disabled (0 < 20).
        updateLoadMore();
        listView.setAutoLoadEnable(true);
        adapter = createAdapter();
        listView.setAdapter(adapter);
        setRootBackground();
        setListeners();
    }

    private void setRootBackground() {
        if (BaseApplication.isNightMode) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_151515));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        }
    }

    /**
     * 设置列表事件监听
     */
    private void setListeners() {
        listView.setXListViewListener(new XListView.IXListViewListener() {

            // Left empty because pull-to-refresh is turned off in initViews.
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadFans(accid);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LiveGuanZhuActivity.this, LiveAnchorInfoActivity.class);
                // The list position is one ahead of fanList: a tap at position 1 reads fanList
                // index 0.
                intent.putExtra("accid", fanList.get(position - 1).getHostid());
                startActivity(intent);
            }
        });
    }

    private LiveFanAdapter.FanItemClickListener itemClickListener = new LiveFanAdapter.FanItemClickListener() {
        @Override
        public void onFollowClick(int position) {
            ClickLog.report("187", null);
            if (fanList.get(position).isHasCancel()) {
                presenter.changeFollow("follow", fanList.get(position).getHostid(), position);
            } else {
                presenter.changeFollow("cancel", fanList.get(position).getHostid(), position);
            }
        }
    };

    private void updateLoadMore() {
        // Pull-to-load stays on only while the total loaded count is at least 20. For example, 19
        // rows turn it off, while 20 or 40 rows turn it on.
        if (fanList.size() < 20) {
            listView.setPullLoadEnable(false);
        } else {
            listView.setPullLoadEnable(true);
        }
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = WProgressDialogWithNoBg.createDialog(this);
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onFansLoaded(LiveFanInfo info) {
        // Stops the footer's loading state whatever the outcome.
        listView.stopLoadMore();
        if (info == null || info.getData() == null || info.getData().size() == 0) {
            // An empty page shows the empty view only when nothing was loaded before, so earlier
            // rows stay visible after an empty later page.
            if (fanList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            // Results are appended and never replace existing rows.
            fanList.addAll(info.getData());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        // Re-evaluated after a successful or empty result. onLoadFailed leaves the load-more
        // setting as it was.
        updateLoadMore();
    }

    @Override
    public void onLoadFailed() {
        listView.stopLoadMore();
        if (fanList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFollowFailed(int position) {

    }

    @Override
    public void onFollowChanged(int position) {
        // Flips the row's flag after the presenter reports success. For example, true becomes
        // false, so the next tap on that row sends "cancel".
        boolean isHasCancel = fanList.get(position).isHasCancel();
        fanList.get(position).setHasCancel(!isHasCancel);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
