/*
 * Builds a tabbed page of four fragments. It inflates layout_ranks1 into itself, sizes a
 * status-bar placeholder, and fills a ViewPager through TabFragmentAdapter. A MagicIndicator tab
 * strip sits over the pager, taking its titles from mTitleList. initView runs these steps in a
 * fixed order because the indicator binds to the pager, and the night-mode pass uses views that
 * the earlier steps find. Colours are chosen from the static BaseApplication.isNightMode at the
 * time each view is built or updated, so updateNightView has to run again after that flag changes.
 * A tab click moves the pager, logs a click event and notifies NotifyCenter observers.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyralin.common.utils.display.DensityUtils;
import com.cyralin.common.utils.display.ScreenUtils;
import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.business.hotnews.view.fragment.NewsRankFragment;
import com.cyralin.eastfirst.business.sensastion.view.fragment.UserRankFragment;
import com.cyralin.eastfirst.business.subscribe.view.fragement.SubscribtFragment;
import com.cyralin.eastfirst.business.webmall.view.fragment.WebMallFragment;
import com.cyralin.eastfirst.common.presentation.adapter.TabFragmentAdapter;
import com.cyralin.eastfirst.common.view.widget.ext.titles.ColorFlipPagerTitleView;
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

public class FoundView extends LinearLayout {

    private Context mContext;
    private RelativeLayout mTabLayout;
    private MagicIndicator mMagicIndicator;
    private ViewPager mViewPager;
    private CommonNavigator mCommonNavigator;
    /**
     * Titles are in the same order as the fragments added in initViewPager. The navigator's count
     * and each title index come from this list, so it must hold as many entries as mFragmentlist.
     */
    private List<String> mTitleList = new ArrayList<>();
    private List<Fragment> mFragmentlist;
    private TabFragmentAdapter mTabFragmentAdapter;

    private View mViewStatusbar;//添加状态栏View
    private View mViewTitleBarDivider;

    /**
     * Delegates with null attrs so that code-created and XML-inflated instances both run initView.
     */
    public FoundView(Context context) {
        this(context, null);
    }

    public FoundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Order matters. initViewPager must run before initIndicator because ViewPagerHelper.bind uses
     * mViewPager. updateNightView must run last because it uses mTabLayout, mMagicIndicator,
     * mViewTitleBarDivider and mViewStatusbar, which the earlier steps find.
     */
    public void initView() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_ranks1, this, true);
        initData();
        initStatusBar();
        initViewPager();
        initIndicator();
        updateNightView();
    }

    private void initData() {
        mTitleList.add("活动");
        mTitleList.add("精选");
        mTitleList.add("热文");
        mTitleList.add("红人");
    }

    /**
     * Sizes the placeholder to the full screen width and the status bar height. The params are
     * changed in place before the first layout, with no setLayoutParams call afterwards.
     */
    private void initStatusBar() {
        mViewTitleBarDivider = findViewById(R.id.title_bar_divider);
        mViewStatusbar = findViewById(R.id.statusbar);
        ViewGroup.LayoutParams layoutParams = mViewStatusbar.getLayoutParams();
        layoutParams.width = ScreenUtils.getScreenWidth(mContext);
        layoutParams.height = ScreenUtils.getStatusBarHeight(mContext);
    }

    private void initIndicator() {
        mTabLayout = (RelativeLayout) findViewById(R.id.tabLayout);
        mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        ViewGroup.LayoutParams layoutParams = mMagicIndicator.getLayoutParams();
        // Fixes the tab strip at 252dp. With adjust mode on, CommonNavigator spreads the four
        // titles across this width instead of scrolling them.
        layoutParams.width = DensityUtils.dp2px(mContext, 252);
        mCommonNavigator = new CommonNavigator(mContext);
        mCommonNavigator.setAdjustMode(true);
        mCommonNavigator.setScrollPivotX(0.65f);
        mCommonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Guards against a null list. Otherwise the count is 4, one per title added in
                // initData.
                return mTitleList == null ? 0 : mTitleList.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorFlipPagerTitleView colorFlipPagerTitleView = new ColorFlipPagerTitleView(context);
                colorFlipPagerTitleView.setText(mTitleList.get(index));
                // Converts 16dp to pixels once and passes it with COMPLEX_UNIT_PX, so the text is
                // 16dp on any screen density.
                colorFlipPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dp2px(mContext, 16));
                // The day or night colours are fixed when this title view is created, so a mode
                // change reaches a tab only when the navigator builds its title views again.
                if (BaseApplication.isNightMode) {
                    colorFlipPagerTitleView.setNormalColor(getResources().getColor(R.color.found_radio_text_night)); // 未选中颜色
                    colorFlipPagerTitleView.setSelectedColor(getResources().getColor(R.color.common_text_red_night)); // 选中的颜色

                } else {
                    colorFlipPagerTitleView.setNormalColor(getResources().getColor(R.color.color_1)); // 未选中颜色
                    colorFlipPagerTitleView.setSelectedColor(getResources().getColor(R.color.found_radio_text_day)); // 选中的颜色
                }
                colorFlipPagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The captured index is used both to select the pager page and to choose
                        // the logged event. The indicator follows through the binding made at the
                        // end of initIndicator.
                        mViewPager.setCurrentItem(index);
                        onTabSelected(index);
                        NotifyCenter.getInstance().notifyObservers(49);
                    }
                });
                return colorFlipPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // With MODE_EXACTLY, the underline keeps the fixed 10dp width set below rather
                // than matching the title width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineHeight(DensityUtils.dp2px(context, 2));
                indicator.setLineWidth(DensityUtils.dp2px(context, 10));
                indicator.setRoundRadius(DensityUtils.dp2px(context, 3));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(2.0f));
                if (BaseApplication.isNightMode) {
                    indicator.setColors(getResources().getColor(R.color.common_text_red_night));
                } else {
                    indicator.setColors(getResources().getColor(R.color.found_radio_text_day));
                }
                return indicator;
            }
        });
        mMagicIndicator.setNavigator(mCommonNavigator);
        // Forwards pager scrolls and page changes to the indicator, so swiping also moves the
        // underline. Only title clicks reach onTabSelected, so swipes are not logged.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mFragmentlist = new ArrayList<>();
        mFragmentlist.add(WebMallFragment.newInstance());
        mFragmentlist.add(SubscribtFragment.newInstance());
        mFragmentlist.add(NewsRankFragment.newInstance());
        mFragmentlist.add(UserRankFragment.newInstance());
        // Precondition: the context must be a FragmentActivity, otherwise this cast throws
        // ClassCastException. The four fragments are managed by that activity's support
        // FragmentManager.
        mTabFragmentAdapter = new TabFragmentAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), mFragmentlist);
        mViewPager.setAdapter(mTabFragmentAdapter);
        mViewPager.setCurrentItem(0);
    }

    /**
     * Public so callers can reapply colours after the night-mode flag changes. At night the title
     * bar divider is removed from layout, and in day mode it is shown.
     */
    public void updateNightView() {
        if (BaseApplication.isNightMode) {
            mTabLayout.setBackgroundColor(mContext.getResources().getColor(R.color.common_title_bg_night));
            mMagicIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.common_title_bg_night));
            mViewTitleBarDivider.setVisibility(View.GONE);
        } else {
            mTabLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_news_day));
            mMagicIndicator.setBackgroundColor(mContext.getResources().getColor(R.color.bg_news_day));
            mViewTitleBarDivider.setVisibility(View.VISIBLE);
        }
        updateStatusView();
        mCommonNavigator.a();
    }

    private void updateStatusView() {
        // From API 19 (KitKat) up, the placeholder is kept and coloured for the current mode.
        // Below that it is set to GONE, so it takes no space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (BaseApplication.isNightMode) {
                mViewStatusbar.setBackgroundColor(AppUtils.getColor(R.color.main_red_night));
            } else {
                mViewStatusbar.setBackgroundColor(AppUtils.getColor(android.R.color.black));
            }
        } else {
            mViewStatusbar.setVisibility(View.GONE);
        }
    }

    /**
     * Maps tab positions 0 to 3 to fixed ClickLog event ids. Any other index falls through the
     * switch and logs nothing.
     */
    private void onTabSelected(int index) {
        switch (index) {
            case 0:
                ClickLog.report("95", null);
                break;
            case 1:
                ClickLog.report("109", null);
                break;
            case 2:
                ClickLog.report("15", null);
                break;
            case 3:
                ClickLog.report("40", null);
                break;
        }
    }
}
