/*
 * Keeps a row of text tabs in step with a ViewPager. setViewPager registers this view as a page
 * listener and rebuilds the tabs; notifyDataSetChanged builds one TextView for each channel, up to
 * the pager's page count. Selection runs both ways: a tab click calls setCurrentItem, which moves
 * the pager, and the pager's onPageSelected sets mSelectedIndex. Both paths end in updateTabs,
 * which recolours, resizes and centres the tabs. setUserChannelList does not rebuild anything, so
 * call it before setViewPager or notifyDataSetChanged.
 */
package com.cyralin.eastfirst.common.view.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.TitleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道标签栏：每个频道一个标签，跟随 ViewPager 切换选中并滚动到可见；点击标签切换 ViewPager 的页面。
 * ViewPager 的翻页事件转交给 setOnPageChangeListener 设置的监听。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * Text sizes in sp. The larger size is used only for the selected tab, and only when
     * mEnlargeSelectedTab is set.
     */
    private static final float TEXT_SIZE_NORMAL = 16;
    private static final float TEXT_SIZE_SELECTED = 18;

    private LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Never null, because setUserChannelList swaps null for an empty list. The caller's list is
     * held by reference, so edits to it appear only after notifyDataSetChanged.
     */
    private List<TitleInfo> mChannels = new ArrayList<>();
    /**
     * Can exceed the last tab index after setCurrentItem with a large item; then no tab matches,
     * so none is highlighted and nothing scrolls.
     */
    private int mSelectedIndex;
    private boolean mEnlargeSelectedTab;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabLayout = new LinearLayout(context);
        mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // Rounds dp to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, truncated to 28
        // px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 频道列表（与 ViewPager 的页面一一对应）
     */
    public void setUserChannelList(List<TitleInfo> channels) {
        mChannels = channels != null ? channels : new ArrayList<TitleInfo>();
    }

    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again returns early, so the listener is not added twice and the
        // tabs are not rebuilt.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(this);
        }
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Holds a single listener; a new call replaces the old one, and null stops forwarding.
        mListener = listener;
    }

    /**
     * 选中的标签字号放大
     */
    public void setEnlargeSelectedTab(boolean enlarge) {
        mEnlargeSelectedTab = enlarge;
    }

    /**
     * 按频道列表重建标签
     */
    public void notifyDataSetChanged() {
        mTabLayout.removeAllViews();
        int count = mChannels.size();
        // With 5 channels and a 3-page pager adapter, only 3 tabs are built. With no pager or no
        // adapter, every channel gets a tab.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            count = Math.min(count, mViewPager.getAdapter().getCount());
        }
        for (int i = 0; i < count; i++) {
            addTab(i, mChannels.get(i).getName());
        }
        if (mViewPager != null) {
            mSelectedIndex = mViewPager.getCurrentItem();
        }
        // Clamps into range: with 3 tabs an index of 4 becomes 2, and with no tabs it becomes 0.
        if (mSelectedIndex >= count) {
            mSelectedIndex = Math.max(0, count - 1);
        }
        updateTabs();
        requestLayout();
    }

    private void addTab(final int index, CharSequence text) {
        TextView tab = new TextView(getContext());
        tab.setText(text);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setPadding(dp(10), 0, dp(10), 0);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_NORMAL);
        // index is captured per tab, so each click selects the page that tab was built for.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentItem(index);
            }
        });
        mTabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCurrentItem(int item) {
        // Negative items are ignored. Items past the pager's page count move the highlight but not
        // the pager.
        if (item < 0) {
            return;
        }
        mSelectedIndex = item;
        // Skips a pager call for the page already shown. A real move comes back through
        // onPageSelected, which runs updateTabs again.
        if (mViewPager != null && mViewPager.getAdapter() != null
                && item < mViewPager.getAdapter().getCount() && mViewPager.getCurrentItem() != item) {
            mViewPager.setCurrentItem(item);
        }
        updateTabs();
    }

    public int getCurrentItem() {
        return mSelectedIndex;
    }

    public int getTabCount() {
        return mTabLayout.getChildCount();
    }

    public TextView getTabView(int index) {
        return (TextView) mTabLayout.getChildAt(index);
    }

    private void updateTabs() {
        // The global night flag is read on each call, so updateNightView must run after that flag
        // changes.
        boolean night = BaseApplication.isNightMode;
        int normalColor = night ? Color.parseColor("#8a8a8a") : Color.parseColor("#ffd6d6");
        int selectedColor = night ? Color.parseColor("#c8c8c8") : Color.WHITE;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            TextView tab = (TextView) mTabLayout.getChildAt(i);
            boolean selected = i == mSelectedIndex;
            tab.setSelected(selected);
            tab.setTextColor(selected ? selectedColor : normalColor);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                    selected && mEnlargeSelectedTab ? TEXT_SIZE_SELECTED : TEXT_SIZE_NORMAL);
        }
        scrollToTab(mSelectedIndex);
    }

    private void scrollToTab(final int index) {
        final View tab = mTabLayout.getChildAt(index);
        if (tab == null) {
            return;
        }
        // Posted so the tab's left edge and width are read after layout; tabs that were just added
        // have no position yet.
        post(new Runnable() {
            @Override
            public void run() {
                // Centres the tab: left 400, tab width 100 and view width 300 give 400 - 100 =
                // 300. Tabs near the start are floored at 0.
                int scrollX = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(Math.max(0, scrollX), 0);
            }
        });
    }

    public void updateNightView() {
        updateTabs();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        mSelectedIndex = position;
        updateTabs();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
