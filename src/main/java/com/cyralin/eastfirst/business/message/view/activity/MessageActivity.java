/*
 * Hosts the message center as three tabs, backed by MessageFragment, CommentFragment and
 * ZanFragment in a ViewPager, with their titles drawn by a MagicIndicator found inside the custom
 * title bar. onCreate applies the day or night theme, then fills the title and fragment lists,
 * wires the title bar, and only then builds the pager and indicator, because those later steps
 * read the lists and the title bar. Red dots on the comment and zan titles start from intent
 * extras and clear when a tab is tapped or selected. A tab change reports a click code, clears a
 * stored per-account flag and posts notification codes, while the edit button shows only on the
 * first tab and only after code 153 arrives.
 */
package com.cyralin.eastfirst.business.message.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.cyralin.common.utils.prefs.PreferenceUtils;
import com.cyralin.common.utils.ui.DensityUtil;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.message.view.fragment.CommentFragment;
import com.cyralin.eastfirst.business.message.view.fragment.MessageFragment;
import com.cyralin.eastfirst.business.message.view.fragment.ZanFragment;
import com.cyralin.eastfirst.common.domain.interactor.helper.AccountManager;
import com.cyralin.eastfirst.common.domain.model.NotifyMsgEntity;
import com.cyralin.eastfirst.common.presentation.adapter.TabFragmentAdapter;
import com.cyralin.eastfirst.common.view.activity.base.BaseActivity;
import com.cyralin.eastfirst.common.view.widget.TitleBarForMessage;
import com.cyralin.eastfirst.common.view.widget.ext.titles.SimplePagerTitleViewForMessage;
import com.cyralin.eastfirst.utils.analytics.ClickLog;
import com.cyralin.eastfirst.utils.analytics.NotifyCenter;
import com.cyralin.eastfirst.utils.AppUtils;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

/**
 * 消息中心页面
 */

public class MessageActivity extends BaseActivity {

    private TitleBarForMessage titleBar;
    private MagicIndicator magicIndicator;
    private List<String> titles = new ArrayList<>();
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private TabFragmentAdapter pagerAdapter;
    private CommonNavigator navigator;
    /**
     * Starts true, so the first tap on the right button relabels it cancel; each tap flips the
     * flag.
     */
    private boolean isEditable = true;
    /**
     * Whether the comment and zan titles get a red dot when first built, read from the "comment"
     * and "zan" intent extras with false as the default.
     */
    private boolean showCommentDot;
    private boolean showZanDot;
    /**
     * Remembered so onTabChanged can restore the edit button when returning to tab 0; only codes
     * 153 and 154 in onNotifyMsg change it.
     */
    private boolean rightBtnVisible;
    /**
     * Title views in the order the navigator adapter created them; onPageSelected looks them up by
     * page position, so creation order must match index order.
     */
    private List<SimplePagerTitleViewForMessage> titleViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When isNightMode is set, the night theme is applied. It must be set before
        // setContentView so the layout is inflated with it.
        if (BaseApplication.isNightMode) {
            setTheme(R.style.night_message);
        } else {
            setTheme(R.style.day_message);
        }
        setContentView(R.layout.activity_message);

        // Must run before initPagerAndIndicator, whose pager adapter and navigator read the
        // fragments and titles lists filled here.
        initData();

        // Must come before the pager setup, which looks up the magic indicator inside this title
        // bar and toggles its right button.
        initTitleBar();

        initPagerAndIndicator();
    }

    private void initData() {

        showCommentDot = getIntent().getBooleanExtra("comment", false);
        showZanDot = getIntent().getBooleanExtra("zan", false);

        // Titles and fragments are added in the same order, so indexes 0, 1 and 2 name the same
        // tab in the adapter, the navigator and onTabChanged.
        titles.add(getResources().getString(R.string.message_content));
        titles.add(getResources().getString(R.string.message_comment));
        titles.add(getResources().getString(R.string.message_zan));

        fragments.add(MessageFragment.newInstance());
        fragments.add(CommentFragment.newInstance());
        fragments.add(ZanFragment.newInstance());
    }

    private void initTitleBar() {
        titleBar = (TitleBarForMessage) findViewById(R.id.title_bar);

        // The edit button starts hidden and appears only after notification code 153.
        titleBar.showRightBtn(false);
        titleBar.setRightBtnText(getResources().getString(R.string.edit));
        titleBar.setLeftBtnOnClickListener(new TitleBarForMessage.LeftBtnOnClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        });
        titleBar.setRightBtnOnClickListener(new TitleBarForMessage.RightBtnOnClickListener() {
            @Override
            public void onClick() {
                // The label names what the next tap does: from the initial state the first tap
                // shows cancel and the second restores edit. Observers receive code 150 on every
                // tap, whichever way the flag flipped.
                if (isEditable) {
                    titleBar.setRightBtnText(getResources().getString(R.string.cancel));
                } else {
                    titleBar.setRightBtnText(getResources().getString(R.string.edit));
                }
                isEditable = !isEditable;
                NotifyCenter.getInstance().notifyObservers(150);
            }
        });
    }

    private void initPagerAndIndicator() {
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        pagerAdapter = new TabFragmentAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);


        // Searched inside the title bar rather than the activity layout, so titleBar must already
        // be assigned.
        magicIndicator = (MagicIndicator) titleBar.findViewById(R.id.magic_indicator);

        navigator = new CommonNavigator(this);
        navigator.setScrollPivotX(0.65f);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final SimplePagerTitleViewForMessage titleView = new SimplePagerTitleViewForMessage(context);
                TextView textView = titleView.getTextView();
                textView.setText(titles.get(index));
                // dip2px has already converted 16 dp to pixels, so the size is passed as
                // COMPLEX_UNIT_PX to keep it from being scaled a second time.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtil.dip2px(MessageActivity.this, 16));

                if (BaseApplication.isNightMode) {
                    //夜间模式
                    titleView.setNormalColor(getResources().getColor(R.color.found_radio_text_night));
                    titleView.setSelectedColor(getResources().getColor(R.color.common_text_red_night));

                    titleView.setPointImage(R.drawable.sharp_red_oval_night);
                } else {
                    titleView.setNormalColor(getResources().getColor(R.color.color_1));
                    titleView.setSelectedColor(getResources().getColor(R.color.found_radio_text_day));

                    titleView.setPointImage(R.drawable.sharp_red_oval);
                }

                // Tapping a title switches pages and hides its dot at once; onPageSelected hides
                // it as well when the page is reached by swiping.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);

                        titleView.showPointView(false);
                    }
                });

                //显示消息列表红点
                if (index == 0) {
                    titleView.showPointView(false);
                } else if (index == 1) {
                    titleView.showPointView(showCommentDot);
                } else {
                    titleView.showPointView(showZanDot);
                }
                // Appended on every call, so onPageSelected finds the right view by position only
                // while each index is created once, in order.
                titleViews.add(titleView);

                return titleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY gives the line a fixed 10 dp width instead of following the title
                // width, 2 dp high with 3 dp rounded corners.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtil.dip2px(context, 2));
                indicator.setLineWidth(DensityUtil.dip2px(context, 10));
                indicator.setRoundRadius(DensityUtil.dip2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2f));

                if (BaseApplication.isNightMode) {
                    indicator.setColors(getResources().getColor(R.color.common_text_red_night));
                } else {
                    indicator.setColors(getResources().getColor(R.color.found_radio_text_day));
                }

                return indicator;
            }
        });
        magicIndicator.setNavigator(navigator);
        ViewPagerHelper.a(magicIndicator, viewPager, pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {

            // Clears the selected tab's dot first, then runs the per-tab reporting and button
            // logic.
            titleViews.get(position).showPointView(false);

            onTabChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void onTabChanged(int index) {

        //用户登录获取个人key，未登录获取默认key
        String commentKey;
        String zanKey;
        // For an account id of 42 the keys become "42_comment_key" and "42_zan_key".
        if (AccountManager.getInstance(AppUtils.getContext()).isOnLine()) {
            commentKey = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_comment_key";
            zanKey = AccountManager.getInstance(AppUtils.getContext()).getAccid() + "_zan_key";
        } else {
            commentKey = "default_comment_key";
            zanKey = "default_zan_key";
        }

        // Each tab reports its own click code; opening comments or zans also stores false under
        // that tab's key and posts code 152 to observers.
        if (index == 0) {
            ClickLog.report("211", null);
        } else if (1 == index) {
            ClickLog.report("209", null);
            PreferenceUtils.saveValue(context, commentKey, false);
            NotifyCenter.getInstance().notifyObservers(152);
        } else if (2 == index) {
            ClickLog.report("210", null);
            PreferenceUtils.saveValue(context, zanKey, false);
            NotifyCenter.getInstance().notifyObservers(152);
        }

        // The edit button can show only on tab 0, and there only if the latest of codes 153 and
        // 154 was 153; tabs 1 and 2 always hide it.
        if (index == 0) {
            if (rightBtnVisible) {
                titleBar.showRightBtn(true);
            } else {
                titleBar.showRightBtn(false);
            }
        } else {
            titleBar.showRightBtn(false);
        }
    }

    @Override
    protected void onNotifyMsg(NotifyMsgEntity msg) {
        if (msg.getCode() == 153) {
            rightBtnVisible = true;
            titleBar.showRightBtn(true);
        } else if (msg.getCode() == 154) {
            rightBtnVisible = false;
            titleBar.showRightBtn(false);
        }
    }
}
