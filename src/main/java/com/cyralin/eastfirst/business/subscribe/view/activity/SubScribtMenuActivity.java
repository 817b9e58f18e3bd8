/*
 * Shows the channel subscription editor as a full-screen activity. initView reads the selected and
 * available channel lists from ChannelManager and hands them, with the "from" extra, to a
 * SubScribtView. initTitleBar and refreshLayout then place the title bar above that view in the
 * root layout. Notifications with codes 18 and 19 refresh the view's contents, while 17 and 11
 * reapply the day or night theme and rebuild the title bar and layout. Every finish asks
 * ChannelManager to broadcast a channel update.
 */
package com.cyralin.eastfirst.business.subscribe.view.activity;

import android.os.Bundle;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.SubScribtView;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.ActivityStack;
import com.cyralin.eastnews.R;

import java.util.ArrayList;

public class SubScribtMenuActivity extends BaseActivity {
    private ArrayList<TitleInfo> candidateList;// 候选频道
    private ArrayList<TitleInfo> subscribedList;// 用户已定制的标签列表
    private LinearLayout rootLayout;// 根布局
    private TitleBar titleBar;
    private SubScribtView subscribeView;// 频道管理view
    /**
     * Holds the "from" intent extra, or 0 when the extra is absent; the guide screen sends 12. It
     * is passed on to SubScribtView.init.
     */
    private int fromSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView so the inflated layout picks up the day or
        // night style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_sub_menu);
        AppUtils.setTranslucentStatusBar(this);
        initView();
    }

    public void initView() {
        fromSource = getIntent().getIntExtra("from", 0);
        rootLayout = (LinearLayout) findViewById(R.id.root);
        subscribeView = new SubScribtView(this);
        ChannelManager channelManager = ChannelManager
                .getInstance(SubScribtMenuActivity.this);
        // Both casts assume ChannelManager returns ArrayList instances; any other List type would
        // throw ClassCastException here.
        subscribedList = (ArrayList<TitleInfo>) channelManager
                .getSelectedChannels();
        candidateList = (ArrayList<TitleInfo>) channelManager
                .getAvailableChannels();
        // init receives both lists before updateNightView, so the view already has its contents
        // when it is restyled.
        subscribeView.init(subscribedList, candidateList, fromSource);
        subscribeView.updateNightView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        subscribeView.setLayoutParams(params);
        // refreshLayout undoes this first add: it clears the root and re-adds the view below the
        // title bar.
        rootLayout.addView(subscribeView);

        initTitleBar();
        refreshLayout();
    }

    private void initTitleBar() {
        titleBar = new TitleBar(this);
        titleBar.setTitelText(getString(R.string.selection));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
        // The second left button appears only when more than two activities are on the stack, for
        // example with three stacked.
        if (ActivityStack.getInstance().getActivityCount() > 2) {
            titleBar.showLeftSecondBtn(true);
        }
    }

    private void refreshLayout() {
        // Clearing first lets this run again on a theme change without adding the title bar or the
        // subscription view twice, because a ViewGroup rejects a child that still has a parent.
        rootLayout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subscribeView.setLayoutParams(params);
        rootLayout.addView(titleBar);

        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        subscribeView.setLayoutParams(params);
        rootLayout.addView(subscribeView);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This is called right after super.onBackPressed so the slide animations replace the
        // default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void finish() {
        // 是否刷新频道
        ChannelManager channelManager = ChannelManager.getInstance(this);
        // Runs on every call to finish, before the activity is torn down, so channel edits are
        // announced however the screen is closed.
        channelManager.notifyChannelUpdate();
        super.finish();
    }

    @Override
    protected void onNotifyMsg(NotifyMsgEntity msgEntity) {
        int code = msgEntity.getCode();
        // Codes 18 and 19 only refresh the view's contents and leave the layout as it is.
        if (code == 18) {
            subscribeView.update();
        } else if (code == 19) {
            subscribeView.update();
        } else if ((code == 17 || code == 11)) {
            // For codes 17 and 11 the night-mode flag is read again, the view is restyled, and a
            // new title bar replaces the old one through refreshLayout.
            if (BaseApplication.isNightMode) {
                setTheme(R.style.account_parent_night);
            } else {
                setTheme(R.style.account_parent_day);
            }
            subscribeView.updateNightView();
            initTitleBar();
            refreshLayout();
        }
    }
}
