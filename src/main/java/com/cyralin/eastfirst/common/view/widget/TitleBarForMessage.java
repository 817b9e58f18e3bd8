/*
 * Builds a message-page title bar entirely in code: a back icon on the left, a category indicator
 * in the middle and a text button on the right, laid over one another in a frame with a thin
 * bottom divider. Pages attach click callbacks through the setters; each button checks its
 * callback when tapped, so callbacks can be set at any time after construction. Colours come from
 * the global night-mode flag and are set once in the constructor, then again whenever
 * updateNightView is called.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * 消息页标题栏：左侧返回，中间放置分类指示器（id 为 magic_indicator），右侧“编辑/取消”按钮。
 */
public class TitleBarForMessage extends FrameLayout {

    /**
     * Back-button callback; when one is set, it replaces the default of finishing the host
     * Activity.
     */
    public interface LeftBtnOnClickListener {
        void onClick();
    }

    /**
     * Right-button callback; if none is set, taps on the right button do nothing.
     */
    public interface RightBtnOnClickListener {
        void onClick();
    }

    private ImageView mLeftBtn;
    private MagicIndicator mMagicIndicator;
    private TextView mRightBtn;
    private View mBottomDivider;

    /**
     * Both stay null until the setters are called, and the click handlers check for null each
     * time.
     */
    private LeftBtnOnClickListener mLeftBtnOnClickListener;
    private RightBtnOnClickListener mRightBtnOnClickListener;

    public TitleBarForMessage(Context context) {
        this(context, null);
    }

    public TitleBarForMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Converts dp to whole pixels, rounding to nearest: at density 2.75, dp(12) = 33 + 0.5, which
     * truncates to 33.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        // Matches the 48dp height given to every child, so the bar does not collapse when the
        // children are measured.
        setMinimumHeight(dp(48));

        mLeftBtn = new ImageView(context);
        mLeftBtn.setPadding(dp(12), dp(14), dp(12), dp(14));
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback, the bar closes the page itself, but only when its context is
                // an Activity; otherwise the tap is ignored.
                if (mLeftBtnOnClickListener != null) {
                    mLeftBtnOnClickListener.onClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // A fixed 44dp-wide slot at the left edge, vertically centred.
        addView(mLeftBtn, new LayoutParams(dp(44), dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // 分类指示器，由页面通过 findViewById(R.id.magic_indicator) 取得并设置 Navigator
        mMagicIndicator = new MagicIndicator(context);
        // The indicator is created in code, so this id is how pages reach it; renaming it breaks
        // their findViewById lookup.
        mMagicIndicator.setId(R.id.magic_indicator);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(48), Gravity.CENTER);
        // Side margins of 60dp keep the centred indicator clear of the 44dp back-button slot.
        indicatorParams.leftMargin = dp(60);
        indicatorParams.rightMargin = dp(60);
        addView(mMagicIndicator, indicatorParams);

        mRightBtn = new TextView(context);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightBtn.setGravity(Gravity.CENTER);
        mRightBtn.setPadding(dp(12), 0, dp(12), 0);
        // Starts hidden (GONE) until a page calls showRightBtn(true).
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightBtnOnClickListener != null) {
                    mRightBtnOnClickListener.onClick();
                }
            }
        });
        addView(mRightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mBottomDivider = new View(context);
        // Rounds to at least 1px so the divider never disappears on low-density screens: at
        // density 0.75, dp(0.5) gives 0.
        addView(mBottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));

        // All child views must exist before this call, because it recolours each of them.
        updateNightView();
    }

    /**
     * Reads the global flag on each call; after a mode switch, call it again, since nothing else
     * refreshes these colours.
     */
    public void updateNightView() {
        if (BaseApplication.isNightMode) {
            setBackgroundColor(getResources().getColor(R.color.common_title_bg_night));
            mLeftBtn.setImageResource(R.drawable.back_title_night);
            mRightBtn.setTextColor(getResources().getColor(R.color.text_night_color_one));
            mBottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line_night));
        } else {
            setBackgroundColor(Color.WHITE);
            mLeftBtn.setImageResource(R.drawable.back_title_day);
            mRightBtn.setTextColor(getResources().getColor(R.color.common_text_black_day));
            mBottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line_day));
        }
    }

    public void setLeftBtnOnClickListener(LeftBtnOnClickListener listener) {
        this.mLeftBtnOnClickListener = listener;
    }

    public void setRightBtnOnClickListener(RightBtnOnClickListener listener) {
        this.mRightBtnOnClickListener = listener;
    }

    /**
     * false uses GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    public void showRightBtn(boolean show) {
        mRightBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightBtnText(CharSequence text) {
        mRightBtn.setText(text);
    }

    public CharSequence getRightBtnText() {
        return mRightBtn.getText();
    }
}
