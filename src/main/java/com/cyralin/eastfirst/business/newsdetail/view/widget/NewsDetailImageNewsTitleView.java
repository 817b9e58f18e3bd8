/*
 * Builds the image-news title bar entirely in code. It has a back button on the left, a right-hand
 * area holding a comment-count label and a settings button, and a hairline along the bottom. Each
 * click is forwarded to the single OnTitleBarClickListener, if one is set. The mCommentMode flag
 * is changed only by changeTitleBarMode, and applyMode paints the bar from it: either a
 * translucent dark bar with a white back icon, or a solid day/night bar with the bottom line
 * shown. Night mode is read from BaseApplication.isNightMode only when applyMode or
 * updateCommentNumTheme runs, so a theme switch takes effect only after one of them is called
 * again.
 */
package com.cyralin.eastfirst.business.newsdetail.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

/**
 * 图集新闻详情页的标题栏：左侧返回，右侧评论数（点击打开/关闭评论）和设置按钮。
 * 浏览图片时为深色透明样式；打开评论面板时（changeTitleBarMode(true, …)）切换为普通标题栏样式并隐藏评论数。
 */
public class NewsDetailImageNewsTitleView extends FrameLayout {

    /**
     * Callbacks for the three tappable parts; each is invoked from a click handler and skipped
     * while no listener is set.
     */
    public interface OnTitleBarClickListener {
        void onBackClick();

        void onConfigClick();

        void onCommentNumClick();
    }

    private ImageView mBackView;
    private LinearLayout mFunctionArea;
    private TextView mCommentNumView;
    private ImageView mConfigView;
    private View mBottomLine;
    private OnTitleBarClickListener mListener;
    /**
     * Starts false, so the constructor's applyMode paints the image-browsing look until
     * changeTitleBarMode(true, …) is called.
     */
    private boolean mCommentMode;

    public NewsDetailImageNewsTitleView(Context context) {
        this(context, null);
    }

    public NewsDetailImageNewsTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts dp to pixels, rounding to nearest: at density 3.0, dp(0.5f) = (int)(1.5 + 0.5) = 2;
     * at density 1.0, dp(12) = 12.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        // Matches the fixed 48dp height given to the back button and the function area, so the bar
        // never collapses below its children.
        setMinimumHeight(dp(48));
        mBackView = new ImageView(context);
        mBackView.setPadding(dp(12), dp(14), dp(12), dp(14));
        mBackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onBackClick();
                }
            }
        });
        addView(mBackView, new LayoutParams(dp(44), dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));

        mFunctionArea = new LinearLayout(context);
        mFunctionArea.setOrientation(LinearLayout.HORIZONTAL);
        mFunctionArea.setGravity(Gravity.CENTER_VERTICAL);

        mCommentNumView = new TextView(context);
        mCommentNumView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mCommentNumView.setGravity(Gravity.CENTER);
        mCommentNumView.setPadding(dp(8), dp(2), dp(8), dp(2));
        // Hidden from the start; only setCommentNumVisible or changeTitleBarMode(false, …) can
        // show it.
        mCommentNumView.setVisibility(View.GONE);
        mCommentNumView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCommentNumClick();
                }
            }
        });
        mFunctionArea.addView(mCommentNumView);

        mConfigView = new ImageView(context);
        mConfigView.setPadding(dp(10), dp(12), dp(12), dp(12));
        mConfigView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onConfigClick();
                }
            }
        });
        // The settings button gets a fixed 44x48dp cell while the count label wraps its text, so
        // the right area widens with longer counts.
        mFunctionArea.addView(mConfigView, new LinearLayout.LayoutParams(dp(44), dp(48)));
        addView(mFunctionArea, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mBottomLine = new View(context);
        mBottomLine.setVisibility(View.GONE);
        // Math.max keeps the line at least 1px where dp(0.5f) rounds to 0, e.g. density 0.75 gives
        // (int)(0.375 + 0.5) = 0.
        addView(mBottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));

        // Must run after every child exists, because applyMode sets images, colors and visibility
        // on mBackView, mBottomLine, mConfigView and mCommentNumView.
        applyMode();
    }

    public void setNewsDetailTitleViewListener(OnTitleBarClickListener listener) {
        this.mListener = listener;
    }

    /**
     * Toggles the whole right area without touching the visibility of the count or settings views,
     * so the per-child states set by changeTitleBarMode come back unchanged.
     */
    public void showFunctionArea() {
        mFunctionArea.setVisibility(View.VISIBLE);
    }

    public void hideFunctionArea() {
        mFunctionArea.setVisibility(View.GONE);
    }

    public void setCommentNum(String commentNum) {
        mCommentNumView.setText(commentNum);
    }

    public CharSequence getCommentNum() {
        return mCommentNumView.getText();
    }

    /**
     * Does not look at the mode or any threshold; the next changeTitleBarMode call overrides
     * whatever this sets.
     */
    public void setCommentNumVisible(boolean visible) {
        mCommentNumView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * commentMode 为 true 时是评论面板打开的样式；否则为浏览图片的样式，评论数超过 threshold 才显示
     */
    public void changeTitleBarMode(boolean commentMode, int commentCount, int threshold) {
        // Child visibility is set first, then applyMode repaints. The threshold test is strictly
        // greater: with count 5 and threshold 0 the label shows, but with count 0 and threshold 0
        // it stays hidden.
        mCommentMode = commentMode;
        if (commentMode) {
            mCommentNumView.setVisibility(View.GONE);
            mConfigView.setVisibility(View.GONE);
        } else {
            mCommentNumView.setVisibility(commentCount > threshold ? View.VISIBLE : View.GONE);
            mConfigView.setVisibility(View.VISIBLE);
        }
        applyMode();
    }

    public boolean isCommentMode() {
        return mCommentMode;
    }

    /**
     * 按日/夜间模式设置评论数的样式
     */
    public void updateCommentNumTheme() {
        // applyMode calls this, so every mode change also restyles the count; it can also be
        // called on its own after a day/night switch.
        if (BaseApplication.isNightMode) {
            mCommentNumView.setBackgroundResource(R.drawable.title_comment_num_night);
            mCommentNumView.setTextColor(Color.parseColor("#8a8a8a"));
        } else {
            mCommentNumView.setBackgroundResource(R.drawable.title_comment_num);
            mCommentNumView.setTextColor(Color.WHITE);
        }
    }

    private void applyMode() {
        boolean night = BaseApplication.isNightMode;
        if (mCommentMode) {
            setBackgroundColor(night ? getResources().getColor(R.color.common_title_bg_night) : Color.WHITE);
            mBackView.setImageResource(night ? R.drawable.back_title_night : R.drawable.back_title_day);
            mBottomLine.setBackgroundColor(night ? Color.parseColor("#292929") : Color.parseColor("#e1e1e1"));
            mBottomLine.setVisibility(View.VISIBLE);
        } else {
            // ARGB black at alpha 0x66, so the image behind stays visible through the bar in
            // browse mode.
            setBackgroundColor(0x66000000);
            // In browse mode the white back icon is used in both day and night, since the bar is
            // dark either way.
            mBackView.setImageResource(R.drawable.back_white_day);
            mBottomLine.setVisibility(View.GONE);
        }
        // The settings icon follows night mode in both modes; it is hidden only through its
        // visibility in changeTitleBarMode.
        mConfigView.setImageResource(night ? R.drawable.newsdetail_more_night : R.drawable.newsdetail_more_day);
        updateCommentNumTheme();
    }
}
