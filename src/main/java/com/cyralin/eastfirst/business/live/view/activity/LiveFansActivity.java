package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.adapter.FanListAdapter;
import com.cyralin.eastfirst.business.live.data.model.LiveFanInfo;
import com.cyralin.eastfirst.business.live.presenter.LiveFanPresenter;
import com.cyralin.eastfirst.business.live.view.LiveFanView;
import com.cyralin.eastfirst.business.live.view.liveplayer.EmptyView;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主播粉丝列表页（extras: title, accid）
 */
public class LiveFansActivity extends BaseActivity implements LiveFanView {

    private TitleBar titleBar;
    private XListView listView;
    private LinearLayout rootLayout;
    private EmptyView emptyView;

    private FanListAdapter adapter;
    private LiveFanPresenter presenter;
    private WProgressDialogWithNoBg loadingDialog;

    private String title;
    private String accid;
    private List<LiveFanInfo.Data> fanList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_live_guan_zhu);
        AppUtils.setTranslucentStatusBar(this);
        if (getIntent() != null) {
            title = getIntent().getStringExtra("title");
            accid = getIntent().getStringExtra("accid");
        }
        initViews();
        presenter = new LiveFanPresenter(this);
        presenter.loadFans(accid);
    }

    private void initViews() {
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

        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        emptyView = (EmptyView) findViewById(R.id.emptyView);
        emptyView.setEmptyText(getResources().getString(R.string.live_fans_empty));
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setAutoLoadEnable(true);
        adapter = new FanListAdapter(this, fanList);
        listView.setAdapter(adapter);
        if (BaseApplication.isNightMode) {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_151515));
        } else {
            rootLayout.setBackgroundColor(getResources().getColor(R.color.color_f4f4f4));
        }

        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onLoadMore() {
                presenter.loadFans(accid);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表头占一个位置
                int index = position - 1;
                if (index < 0 || index >= fanList.size()) {
                    return;
                }
                Intent intent = new Intent(LiveFansActivity.this, LiveAnchorInfoActivity.class);
                intent.putExtra("accid", fanList.get(index).getHostid());
                startActivity(intent);
            }
        });
    }

    @Override
    public void showLoading() {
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
        listView.stopLoadMore();
        if (info == null || info.getData() == null || info.getData().size() == 0) {
            if (fanList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            listView.setPullLoadEnable(false);
        } else {
            fanList.addAll(info.getData());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // 满一页（20条）才可能还有下一页
            listView.setPullLoadEnable(info.getData().size() >= 20);
        }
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
    public void onFollowChanged(int position) {
        // 粉丝列表没有关注按钮
    }

    @Override
    public void onFollowFailed(int position) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
