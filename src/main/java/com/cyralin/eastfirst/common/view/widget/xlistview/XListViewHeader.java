/*
 * Builds the pull-to-refresh header in code. An outer container's height is the amount shown, and
 * it holds a fixed 60dp row with an arrow or spinner and two text lines. XScrollView drives it,
 * calling setVisibleHeight as the finger moves and setState to pick the arrow, spinner and hint
 * text. getContentHeight gives the threshold between normal and ready. Hint texts come from string
 * resources and can be swapped with setHintTexts, and colours follow the global night-mode flag
 * whenever updateNightView runs.
 */
package com.cyralin.eastfirst.common.view.widget.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

/**
 * 下拉刷新的头部：可见高度随手指变化，状态为“下拉刷新”/“松开刷新”/“正在加载”，下方显示上次更新时间。
 */
public class XListViewHeader extends LinearLayout {

    /**
     * These are the values setState accepts; any value other than STATE_READY or STATE_REFRESHING
     * is drawn as the normal arrow state.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    /**
     * mContainer's layout height is the visible height, starting at 0; its bottom gravity pins the
     * fixed-height content to its lower edge, so a pull reveals the content from the bottom up.
     */
    private LinearLayout mContainer;
    private LinearLayout mContent;
    private ImageView mArrowView;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private TextView mTimeView;
    /**
     * -1 matches none of the states, so the first setState call in initView is not skipped by the
     * same-state check.
     */
    private int mState = -1;
    /**
     * This is the fixed height of the content row; XScrollView compares the visible height against
     * it to decide whether a release starts a refresh.
     */
    private int mContentHeight;

    private String mHintNormal;
    private String mHintReady;
    private String mHintRefreshing;

    public XListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    protected int dp(float value) {
        // Rounds to the nearest pixel: at density 2.75, dp(60) is 165.0 + 0.5, truncated to 165,
        // and dp(24) gives 66.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mContentHeight = dp(60);
        mHintNormal = context.getString(R.string.xlistview_header_hint_normal);
        mHintReady = context.getString(R.string.xlistview_header_hint_ready);
        mHintRefreshing = context.getString(R.string.xlistview_header_hint_loading);

        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.BOTTOM);
        // A height of 0 keeps the header fully collapsed until a pull sets it.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        mContainer.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));

        mArrowView = new ImageView(context);
        mArrowView.setImageResource(R.drawable.news_gently_refresh_icon_day);
        mContent.addView(mArrowView, new LayoutParams(dp(24), dp(24)));
        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        mContent.addView(mProgressBar, new LayoutParams(dp(24), dp(24)));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        texts.setPadding(dp(10), 0, 0, 0);
        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        texts.addView(mHintView);
        mTimeView = new TextView(context);
        mTimeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mTimeView.setVisibility(View.GONE);
        texts.addView(mTimeView);
        mContent.addView(texts);

        setState(STATE_NORMAL);
        // This runs last so the arrow drawable and text colours follow the current night-mode flag
        // instead of the day icon set above.
        updateNightView();
    }

    /**
     * 替换三种状态的提示文字
     */
    protected void setHintTexts(String normal, String ready, String refreshing) {
        mHintNormal = normal;
        mHintReady = ready;
        mHintRefreshing = refreshing;
        // Setting mState to -1 defeats the same-state guard in setState, so the current state is
        // redrawn with the new texts.
        int state = mState;
        mState = -1;
        setState(state);
    }

    public void setState(int state) {
        // Repeated calls with the current state, which XScrollView makes on every move while
        // dragging, change nothing.
        if (state == mState) {
            return;
        }
        if (state == STATE_REFRESHING) {
            mArrowView.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mHintView.setText(mHintRefreshing);
        } else {
            mArrowView.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            // The arrow turns half round once the pull is far enough to refresh on release.
            mArrowView.setRotation(state == STATE_READY ? 180 : 0);
            mHintView.setText(state == STATE_READY ? mHintReady : mHintNormal);
        }
        mState = state;
    }

    public int getState() {
        return mState;
    }

    public CharSequence getHintText() {
        return mHintView.getText();
    }

    public void setVisibleHeight(int height) {
        // Negative heights produced by an upward drag are clamped, so the header never goes below
        // zero.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Layout params are reassigned only when the height really changes, which spares a
        // relayout on moves that leave it the same.
        if (lp.height != height) {
            lp.height = height;
            mContainer.setLayoutParams(lp);
        }
    }

    public int getVisibleHeight() {
        return ((LayoutParams) mContainer.getLayoutParams()).height;
    }

    public int getContentHeight() {
        return mContentHeight;
    }

    /**
     * 内容是否可见（禁止下拉刷新时隐藏）
     */
    public void setContentVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the row's 60dp of space, so the layout is unchanged
        // while nothing is drawn.
        mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setRefreshTime(String time) {
        mTimeView.setText(time);
        // A null or empty time hides the second line instead of leaving a blank row.
        mTimeView.setVisibility(TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE);
    }

    public CharSequence getRefreshTime() {
        return mTimeView.getText();
    }

    public void updateNightView() {
        if (BaseApplication.isNightMode) {
            mHintView.setTextColor(Color.parseColor("#707070"));
            mTimeView.setTextColor(Color.parseColor("#555555"));
            mArrowView.setImageResource(R.drawable.news_gently_refresh_icon_night);
        } else {
            mHintView.setTextColor(Color.parseColor("#666666"));
            mTimeView.setTextColor(Color.parseColor("#999999"));
            mArrowView.setImageResource(R.drawable.news_gently_refresh_icon_day);
        }
    }
}
