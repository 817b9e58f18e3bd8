/*
 * Shows the logged-in account's watch history as rooms fetched by LiveHistoryPresenter, which
 * reports back through the LiveHistoryView callbacks. Each result page is appended to historyList,
 * which is handed to LiveHistoryAdapter. Tapping a row opens LivePlayerActivity with that room
 * when it passes checkValid, and shows an error toast otherwise. The title bar's delete button
 * asks for confirmation in a dialog, asks the presenter to delete, and empties the local list at
 * once.
 */
package com.cyralin.eastfirst.business.live.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.live.presentation.LiveHistoryPresenter;
import com.cyralin.eastfirst.business.live.adapter.LiveHistoryAdapter;
import com.cyralin.eastfirst.business.live.data.model.LiveHistoryInfo;
import com.cyralin.eastfirst.business.live.data.model.LiveRoomInfo;
import com.cyralin.eastfirst.business.live.view.LiveHistoryView;
import com.cyralin.eastfirst.business.live.view.liveplayer.EmptyView;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.MToast;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.common.view.widget.WProgressDialogWithNoBg;
import com.cyralin.eastfirst.common.view.widget.dialog.CommonHintDialog;
import com.cyralin.eastfirst.common.view.widget.xlistview.XListView;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 观看历史记录，可删除记录
 */

public class LiveHistoryActivity extends BaseActivity implements LiveHistoryView {

    private TitleBar titleBar;
    private XListView listView;
    private LinearLayout rootLayout;
    private EmptyView emptyView;

    private LiveHistoryAdapter adapter;
    private LiveHistoryPresenter presenter;
    private WProgressDialogWithNoBg loadingDialog;

    private List<LiveRoomInfo.Rooms> historyList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_live_history);
        AppUtils.setTranslucentStatusBar(this);
        initViews();
        presenter = new LiveHistoryPresenter(this);
        // The account id is read from AccountManager at call time rather than passed in an extra.
        presenter.loadHistory(0, AccountManager.getInstance(AppUtils.getContext()).getAccid(), true);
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
        titleBar.setTitelText(getResources().getString(R.string.live_history));
        // The delete button shows from the start. It is hidden after clearing and shown again when
        // onHistoryLoaded brings rows.
        titleBar.showRightBtn(true);
        titleBar.setRightBtnText(getResources().getString(R.string.live_history_delete));
        titleBar.setRightBtnOnClickListener(new TitleBar.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                ClickLog.report("200", null);
                showClearDialog();
            }
        });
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
        emptyView.setEmptyText(getResources().getString(R.string.live_watch_empty));
        emptyView.setEmptyIcon(R.drawable.live_watch_empty_day, R.drawable.live_watch_empty_night);
        listView = (XListView) findViewById(R.id.listView);
        listView.setPullRefreshEnable(false);
        // Called while the list is empty, so pull-to-load stays off until the loaded total reaches
        // 20 records.
        updateLoadMore();
        listView.setAutoLoadEnable(true);
        adapter = new LiveHistoryAdapter(this, historyList);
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

            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadHistory(0, AccountManager.getInstance(AppUtils.getContext()).getAccid(), true);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is one ahead of historyList, so a tap at position 1 opens index 0.
                LiveRoomInfo.Rooms room = historyList.get(position - 1);
                // Only rooms that pass checkValid reach the player. Other rooms produce a short
                // error toast and no navigation.
                if (room.checkValid()) {
                    Intent intent = new Intent(LiveHistoryActivity.this, LivePlayerActivity.class);
                    // Putting a Rooms object into the Intent requires it to be Serializable or
                    // Parcelable.
                    intent.putExtra("room", room);
                    startActivity(intent);
                } else {
                    MToast.showToast(LiveHistoryActivity.this, R.string.live_video_error, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void showClearDialog() {
        final CommonHintDialog dialog = new CommonHintDialog(this, R.style.WeslyDialog);
        dialog.setContent(getResources().getString(R.string.live_delete_records));
        dialog.setCancelTxt(getResources().getString(R.string.live_cancel));
        dialog.setConfirmTxt(getResources().getString(R.string.live_delete));
        dialog.setOnButtonClickListener(new CommonHintDialog.OnButtonClickListener() {

            @Override
            public void confirm() {
                dialog.dismiss();
                // The local list is cleared right after the delete request, without waiting for
                // any reply, and the empty view replaces the list.
                presenter.deleteHistory(0, 1, "");
                historyList.clear();
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                // Hides the delete button because nothing is left to delete.
                titleBar.showRightBtn(false);
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void updateLoadMore() {
        // Below 20 loaded records pull-to-load is off. For example, 12 records turn it off and 20
        // turn it on.
        if (historyList.size() < 20) {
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
    public void onHistoryLoaded(LiveHistoryInfo info) {
        listView.stopLoadMore();
        // An empty page shows the empty view only when historyList was already empty, so earlier
        // rows stay on screen.
        if (info == null || info.getData() == null || info.getData().size() == 0) {
            if (historyList.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            historyList.addAll(info.getData());
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // Shows again the delete button that clearing hid.
            titleBar.showRightBtn(true);
        }
        updateLoadMore();
    }

    @Override
    public void onLoadFailed() {
        listView.stopLoadMore();
        // A failed load keeps the existing rows and the load-more setting as they are. Only an
        // empty list switches to the empty view.
        if (historyList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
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
