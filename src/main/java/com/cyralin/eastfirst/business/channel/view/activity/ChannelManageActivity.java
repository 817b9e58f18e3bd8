/*
 * Shows the user's channels in a draggable grid and the remaining channels in a second grid, and
 * lets the user reorder, add and remove channels. A ChannelPresenterImpl created in onCreate loads
 * the channels and later hands them to showChannels, which builds both adapters; taps and moves
 * are then passed back to the presenter through selectChannel, toggleSelected and saveSelection.
 * The int editMode is shared by the edit button, long press, back key and subscribe button, and
 * each of these paths that leaves edit mode calls saveSelection. The chosen feed page is kept in
 * the static PageHolder.page and PageHolder.type fields.
 */
package com.cyralin.eastfirst.business.channel.view.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyralin.common.utils.log.Logger;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.channel.manage.AreaChannelCache;
import com.cyralin.eastfirst.business.channel.manage.ChannelManager;
import com.cyralin.eastfirst.business.channel.contract.ChannelContract;
import com.cyralin.eastfirst.business.channel.presenter.ChannelPresenterImpl;
import com.cyralin.eastfirst.business.subscribe.view.activity.SubScribtMenuActivity;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.domain.model.PageHolder;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;
import com.cyralin.eastfirst.common.presentation.adapter.OtherChannelAdapter;
import com.cyralin.eastfirst.common.presentation.adapter.UserChannelAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseXINActivity;
import com.cyralin.eastfirst.common.view.widget.DragGrid;
import com.cyralin.eastfirst.common.view.widget.OtherGridView;
import com.cyralin.eastfirst.common.view.widget.TitleBar;
import com.cyralin.eastfirst.config.ApiUrls;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelManageActivity extends BaseXINActivity implements AdapterView.OnItemClickListener, ChannelContract.ChannelView, DragGrid.GetStartCannotInsert {

    private TitleBar titleBar;
    private View titleLayout;
    private View rootView;
    private TextView addSubscribeView;
    private TextView editView;
    private TextView selectTipsView;
    private TextView moreCategoryView;

    private UserChannelAdapter userAdapter;
    private OtherChannelAdapter otherAdapter;
    private DragGrid userGridView;
    private OtherGridView otherGridView;
    private View gapView;
    private View titleDivider;
    /**
     * Set by showChannels, passed to the adapters there, and pushed back into the adapters when
     * onNotifyMsg gets code 18 or 19.
     */
    private List<TitleInfo> userChannels;
    private List<TitleInfo> otherChannels;

    /**
     * Null until onCreate creates it, so every listener that calls it is installed after that
     * point.
     */
    private ChannelContract.ChannelPresenter presenter;

    /**
     * 0:关闭编辑模式 1：打开编辑模式
     */
    private int editMode = 0;

    private ArrayList<String> channelNames = new ArrayList<>();
    private ArrayList<String> channelKeys = new ArrayList<>();
    private ArrayList<Integer> channelTypes = new ArrayList<>();
    private HashMap<String, Integer> channelIndexes = new HashMap<>();

    @Override
    public void setPresenter(ChannelContract.ChannelPresenter presenter) {
        bindPresenter(presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so that the inflated layout picks up the
        // night or day style.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.account_parent_night);
        } else {
            setTheme(R.style.account_parent_day);
        }
        setContentView(R.layout.activity_addordel_tab);
        AppUtils.setTranslucentStatusBar(this);
        initViews();

        // The presenter is created before initListeners so the subscribe handler finds it set. The
        // adapters exist only after showChannels has run, which is why several handlers null-check
        // userAdapter.
        presenter = new ChannelPresenterImpl(this);
        presenter.loadChannels();

        initListeners();
        applyTheme();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void initListeners() {
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false lets the edit button switch edit mode off as well as on.
                toggleEditMode(false);
            }
        });
        //订阅
        addSubscribeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An edit mode of 1 here means edit mode is on; the
                // selection is saved before leaving for the subscription screen.
                if (getEditMode() == 1) {
                    //非编辑模式下才能进入订阅界面
                    setEditMode(0);
                    presenter.saveSelection();

                    if (userAdapter != null) {
                        userAdapter.setEditMode(getEditMode());
                        userAdapter.notifyDataSetChanged();
                    }
                }
                ClickLog.report("14", null);
                Intent intent = new Intent(ChannelManageActivity.this, SubScribtMenuActivity.class);
                intent.putExtra("from", 10);
                intent.putExtra("type", 1);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                // The screen is always left with edit mode off and the button text reset, whether
                // or not edit mode was on when the button was tapped.
                resetEditState();
            }
        });
    }

    @Override
    public void onResume() {
        BaseApplication.currentActivity = this;
        com.e.a.b_2.b(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        com.e.a.b_2.a(this);
        super.onPause();
    }

    public void initViews() {
        initTitleBar();
        rootView = findViewById(R.id.root_view);
        selectTipsView = (TextView) findViewById(R.id.tv_select_tips);
        moreCategoryView = (TextView) findViewById(R.id.more_category_text);
        titleLayout = findViewById(R.id.rl_title);
        editView = (TextView) findViewById(R.id.tv_edit);
        userGridView = (DragGrid) findViewById(R.id.userGridView);
        otherGridView = (OtherGridView) findViewById(R.id.otherGridView);
        addSubscribeView = (TextView) findViewById(R.id.iv_add_subscribe);
        gapView = findViewById(R.id.gap);
        titleDivider = findViewById(R.id.title_bar_divider);
    }

    public void bindPresenter(ChannelContract.ChannelPresenter presenter) {

    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        titleBar.setTitelText(getString(R.string.channelManage));
        titleBar.setLeftBtnOnClickListener(new TitleBar.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                onBackPressed();
            }
        });
    }

    @Override
    public void showChannels(List<TitleInfo> userChannels, List<TitleInfo> otherChannels) {
        this.userChannels = userChannels;
        this.otherChannels = otherChannels;
        // Both adapters are rebuilt on each call, and this activity becomes the item click
        // listener for both grids.
        userAdapter = new UserChannelAdapter(this, userChannels);
        userAdapter.setOnItemActionListener(new UserChannelAdapter.OnItemActionListener() {

            @Override
            public void onItemClick(int position, View view, ViewGroup parent) {
                presenter.selectChannel(position);
            }

            @Override
            public void onItemLongClick(int position) {
                // A long press never starts editing on position 0, nor on position 1 while
                // brandFeatureEnabled is set.
                if (position == 0 || (ApiUrls.brandFeatureEnabled && position == 1)) {
                    return;
                }

                // With an area configured, position 1 is also protected when its name equals the
                // province-name string. Position 2 is protected when AreaChannelCache finds an
                // entry keyed by its type; for example, a long press on position 2 whose type is
                // cached returns without editing.
                if (ChannelManager.getInstance(ChannelManageActivity.this).isAreaConfigured()) {
                    TitleInfo titleInfo = ChannelManageActivity.this.userChannels.get(position);
                    if (position == 1) {
                        String nameProvince = AppUtils.getContext().getString(R.string.area_province_name);
                        if (titleInfo.getName().equals(nameProvince)) {
                            return;
                        }
                    }
                    //专区频道
                    if (position == 2) {
                        TitleInfo titleInfo1 = AreaChannelCache.getInstance(context).getTitleInfoByKey(titleInfo.getType());
                        if (titleInfo1 != null) {
                            return;
                        }
                    }
                }
                // With true, an active edit mode is never switched off, so a long press can only
                // turn editing on.
                toggleEditMode(true);
            }
        });
        userGridView.setAdapter(userAdapter);
        userAdapter.setCannotInsertCallback(this);
        userGridView.setmGetStartCannotInsert(this);

        otherAdapter = new OtherChannelAdapter(this, otherChannels);
        otherGridView.setAdapter(otherAdapter);
        otherGridView.setOnItemClickListener(this);
        userGridView.setOnItemClickListener(this);
    }

    @Override
    public void finish() {
        // The presenter is released as soon as finish is called, before the activity is actually
        // destroyed.
        presenter.onDestroy();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key only leaves editing and saves the selection; a second press
        // then closes the screen with the reverse slide animation.
        if (getEditMode() == 1) {
            //非编辑模式下才返回
            setEditMode(0);
            presenter.saveSelection();

            editView.setText(R.string.favorites_edit_do);
            if (userAdapter != null) {
                userAdapter.setEditMode(getEditMode());
                userAdapter.notifyDataSetChanged();
            }
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            super.onBackPressed();
        }
    }

    @Override
    public void updateChannelState(boolean visible, final int position) {
        // Acts only when visible is true. The removal and refresh are posted to the UI thread, so
        // this method may be called from another thread.
        if (visible) {
            AppUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    userAdapter.removeItem(position);
                    userAdapter.refresh();
                }
            });
        }
    }

    @Override
    public void addChannel(final TitleInfo channel) {
        // Only the flag on the given item changes here; the other grid is simply redrawn on the UI
        // thread.
        channel.setSelected(0);

        AppUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                otherAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 删除频道之后当前焦点处理
     */
    @Override
    public void setCurrentIndex(int index) {
        // Moves PageHolder.page so it still points at the same channel after a deletion. A removal
        // before the current page shifts it down by one, and so does removing the current page
        // when it is the last index. Example: page 3 and index 1 give page 2; page 4 and index 4
        // with five channels give page 3.
        int page = PageHolder.page;
        if (index < page || (index == page && index == presenter.getChannels().size() - 1)) {
            page--;
        }
        // Clamps the page at 0, for example when page 0 and index 0 are also the last index, which
        // would otherwise give -1.
        if (page < 0) {
            page = 0;
        }
        PageHolder.page = page;
        // The type is read from the presenter's list at the adjusted page, so that list must not
        // be empty here.
        PageHolder.type = presenter.getChannels().get(page).getType();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.userGridView: {
                // In edit mode a tap is handled just like the adapter's item click and goes to
                // presenter.selectChannel.
                if (getEditMode() == 1) {
                    presenter.selectChannel(position);
                } else {
                    // PageHolder.page is an adapter position, so subtracting the first visible
                    // position gives the child index of the previously selected cell. getChildAt
                    // returns null when that cell is scrolled out of view, hence the check.
                    ViewGroup preSelectView = (ViewGroup) userGridView.getChildAt(PageHolder.page - userGridView.getFirstVisiblePosition());
                    if (preSelectView != null) {
                        TextView itemTvView = (TextView) preSelectView.findViewById(R.id.text_item);
                        itemTvView.setSelected(false);
                    }
                    View textView = view.findViewById(R.id.text_item);
                    View rlTextView = view.findViewById(R.id.rl_text_item);
                    textView.setSelected(true);
                    rlTextView.setSelected(true);

                    // Records the tapped channel as the current page and type. onBackPressed then
                    // closes the screen, because edit mode is off in this branch.
                    PageHolder.page = position;
                    PageHolder.type = presenter.getChannels().get(position).getType();
                    onBackPressed();
                }
                break;
            }
            case R.id.otherGridView:
                onOtherChannelClick(parent, view, position);
                break;
        }
    }

    public void toggleEditMode(boolean isSub) {
        // With isSub false a call toggles in either direction; with isSub true, edit mode that is
        // already on is left unchanged. In both cases the resulting mode is then pushed into the
        // adapter, if it exists.
        if (getEditMode() == 1 && !isSub) {
            //当前是编辑模式
            ClickLog.report("84", "compelete");
            setEditMode(0);

            presenter.saveSelection();

            editView.setText(R.string.favorites_edit_do);
        } else if (getEditMode() == 0) {
            //当前是预览模式
            ClickLog.report("84", "edit");
            editView.setText(AppUtils.getString(R.string.compelete));
            setEditMode(1);
        }
        if (userAdapter != null) {
            userAdapter.setEditMode(getEditMode());
            userAdapter.notifyDataSetChanged();
        }
    }

    public void onOtherChannelClick(AdapterView<?> parent, View view, int position) {

        // When the user already has 50 or more channels, adding is refused with a toast and
        // neither grid changes.
        if (userAdapter.getItems().size() >= 50) {
            AppUtils.showToast("亲，订阅条数过多！");
            return;
        }

        // The item is read from the tapped grid's own adapter before removeItem runs, because
        // removing at this position shifts the later items.
        TitleInfo channelItem = ((OtherChannelAdapter) parent.getAdapter()).getItem(position);

        Logger.debug("channel.getName()====" + channelItem.getName());

        userAdapter.addItem(channelItem);
        otherAdapter.removeItem(position);
        otherAdapter.refresh();

        // The presenter is told only after both adapters have moved the item.
        presenter.toggleSelected(channelItem);
    }

    private void applyTheme() {
        if (BaseApplication.isNightMode) {
            selectTipsView.setTextColor(AppUtils.getColor(R.color.color_3));
            moreCategoryView.setTextColor(AppUtils.getColor(R.color.color_3));
            rootView.setBackgroundResource(R.color.bg_news_night);
            editView.setTextColor(AppUtils.getColor(R.color.blue_night));
            editView.setBackgroundResource(R.drawable.bg_btn_channel_sharp_edit_night);
            addSubscribeView.setTextColor(AppUtils.getColor(R.color.blue_night));
            addSubscribeView.setBackgroundResource(R.drawable.bg_btn_channel_sharp_edit_night);
            gapView.setBackgroundResource(R.color.common_big_line_night);
        } else {
            selectTipsView.setTextColor(AppUtils.getColor(R.color.color_7));
            moreCategoryView.setTextColor(AppUtils.getColor(R.color.color_7));
            editView.setTextColor(AppUtils.getColor(R.color.main_red_day));
            editView.setBackgroundResource(R.drawable.bg_btn_channel_sharp_edit);
            addSubscribeView.setTextColor(AppUtils.getColor(R.color.main_red_day));
            addSubscribeView.setBackgroundResource(R.drawable.bg_btn_channel_sharp_edit);
            rootView.setBackgroundResource(R.color.bg_news);
            gapView.setBackgroundResource(R.color.common_big_line_day);
        }
        AppUtils.setTranslucentStatusBar(this);
    }

    @Override
    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(final int editMode) {
        this.editMode = editMode;
    }


    @SuppressLint("NewApi")
    @Override
    protected void onNotifyMsg(NotifyMsgEntity msgEntity) {
        super.onNotifyMsg(msgEntity);
        int msgCode = msgEntity.getCode();
        // Codes 18 and 19 rebind the stored lists into both adapters. This relies on showChannels
        // having already run, because the adapters are used without null checks.
        if (msgCode == 18 || msgCode == 19) {
            userAdapter.setItems(userChannels);
            otherAdapter.setItems(otherChannels);
            userAdapter.notifyDataSetChanged();
            otherAdapter.notifyDataSetChanged();
        }

        if (msgCode == 17) {
            // recreate() exists only from API 11 (Honeycomb), so older devices ignore code 17.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.recreate();
            }
        }
    }

    //重置编辑状态
    private void resetEditState() {
        setEditMode(0);
        editView.setText(R.string.favorites_edit_do);
    }

    @Override
    public int getFixedChannelCount() {
        // Returns 1 or 2. The result is 2 only when all of these hold: an area is configured,
        // channel 1 is named with the province string, there are more than two channels, and
        // ChannelManager reports channel 2 as a located channel. Example: [first, province,
        // located city, ...] gives 2, but the result stays 1 if channel 2 is not located. With an
        // area configured, userChannels must hold at least two items.
        int locateCount = 1;
        if (ChannelManager.getInstance(this).isAreaConfigured()) {
            TitleInfo channel = userChannels.get(1);//专属频道
            String provinceName = AppUtils.getContext().getString(R.string.area_province_name);
            if (channel.getName().equals(provinceName)) {
                if (userChannels.size() > 2) {
                    TitleInfo citychannel = userChannels.get(2);
                    boolean isLocatedChannel = ChannelManager.getInstance(this).isLocatedChannel(citychannel);

                    if (isLocatedChannel) {
                        locateCount = 2;
                    }
                }
            }
        }
        return locateCount;
    }
}
