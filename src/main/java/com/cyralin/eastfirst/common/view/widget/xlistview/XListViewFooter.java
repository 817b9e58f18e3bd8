/*
 * Builds a footer whose fixed-height content row holds a spinner and a hint label. setState picks
 * the label and spinner visibility from the state, and a non-null fixed hint replaces the normal
 * and ready labels but not the loading one. The owning list pulls the footer by changing the
 * content row's bottom margin and hides it by hiding that row.
 */
package com.cyralin.eastfirst.common.view.widget.xlistview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

/**
 * 上拉加载更多的底部：状态为“查看更多”/“松开载入更多”/“正在加载”，或显示一条固定提示（如“没有更多了”）。
 */
public class XListViewFooter extends LinearLayout {

    /**
     * Plain int states; setState treats any value other than LOADING or READY as NORMAL.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private LinearLayout mContent;
    private ProgressBar mProgressBar;
    private TextView mHintView;
    private int mState = STATE_NORMAL;
    private String mFixedHint;

    public XListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        mContent = new LinearLayout(context);
        mContent.setOrientation(HORIZONTAL);
        mContent.setGravity(Gravity.CENTER);
        // The content row is 48 dp tall; the bottom margin set during a pull adds space below it.
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));

        mProgressBar = new ProgressBar(context);
        mProgressBar.setIndeterminate(true);
        mProgressBar.setVisibility(View.GONE);
        mContent.addView(mProgressBar, new LayoutParams(dp(20), dp(20)));

        mHintView = new TextView(context);
        mHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mHintView.setPadding(dp(8), 0, 0, 0);
        mContent.addView(mHintView);
        setState(STATE_NORMAL);
        updateNightView();
    }

    public void setState(int state) {
        mState = state;
        if (state == STATE_LOADING) {
            mProgressBar.setVisibility(View.VISIBLE);
            // The loading label takes priority over a fixed hint.
            mHintView.setText(R.string.xlistview_footer_hint_loading);
        } else {
            mProgressBar.setVisibility(View.GONE);
            if (mFixedHint != null) {
                mHintView.setText(mFixedHint);
            } else if (state == STATE_READY) {
                mHintView.setText(R.string.xlistview_footer_hint_ready);
            } else {
                mHintView.setText(R.string.xlistview_footer_hint_normal);
            }
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * 设置固定提示，null 表示恢复正常提示
     */
    public void setFixedHint(String hint) {
        mFixedHint = hint;
        // Reapplies the label at once; a loading footer drops back to normal so the new hint can
        // show.
        setState(mState == STATE_LOADING ? STATE_NORMAL : mState);
    }

    public boolean hasFixedHint() {
        return mFixedHint != null;
    }

    public CharSequence getHintText() {
        return mHintView.getText();
    }

    public void setBottomMargin(int height) {
        // Negative margins are stored as 0; for example, -12 becomes 0.
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) mContent.getLayoutParams();
        lp.bottomMargin = height;
        mContent.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        return ((LayoutParams) mContent.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        // Hides only the content row; the footer stays in the list and keeps its bottom margin.
        mContent.setVisibility(View.GONE);
    }

    public void show() {
        mContent.setVisibility(View.VISIBLE);
    }

    public boolean isContentShown() {
        return mContent.getVisibility() == View.VISIBLE;
    }

    public void updateNightView() {
        // Reads the global night flag on each call, so call this after the flag changes.
        if (BaseApplication.isNightMode) {
            mHintView.setTextColor(Color.parseColor("#707070"));
        } else {
            mHintView.setTextColor(Color.parseColor("#666666"));
        }
    }
}
