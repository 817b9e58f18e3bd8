/*
 * Builds a fixed title bar entirely in code inside a FrameLayout. The left group holds a back
 * button and a hidden close button, the title sits in the center, a hidden text button and a
 * hidden image button sit on the right, and a divider runs along the bottom. Both left buttons
 * finish the host Activity when no listener is set. The two right buttons share one listener and
 * do nothing without it. Colors come from BaseApplication.isNightMode and are applied by
 * updateNightView, which the constructor calls once and the host must call again after a mode
 * change.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

/**
 * 通用标题栏：左侧返回按钮（图标+文字）和“关闭”按钮，中间标题，右侧文字按钮或图片按钮，底部分割线。
 * 返回按钮默认结束当前 Activity，设置了 LeftBtnOnClickListener 后由回调处理。
 */
public class TitleBar extends FrameLayout {

    public interface LeftBtnOnClickListener {
        void onClick();
    }

    public interface LeftSecondBtnOnClickListener {
        void onClick();
    }

    public interface RightBtnOnClickListener {
        void onClick();
    }

    /**
     * A container for the icon and the text, so the click area covers both. showLeftImgBtn hides
     * the whole group.
     */
    private LinearLayout mLeftBtn;
    private ImageView mLeftImgBtn;
    private TextView mLeftImgBtnText;
    private TextView mLeftSecondBtn;
    private TextView mTitleText;
    private TextView mRightBtn;
    private ImageView mRightImgBtn;
    private View mBottomDivider;

    private LeftBtnOnClickListener mLeftBtnOnClickListener;
    private LeftSecondBtnOnClickListener mLeftSecondBtnOnClickListener;
    private RightBtnOnClickListener mRightBtnOnClickListener;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setMinimumHeight(dp(48));

        // 左侧：返回按钮 + 关闭按钮
        LinearLayout leftLayout = new LinearLayout(context);
        leftLayout.setOrientation(LinearLayout.HORIZONTAL);
        leftLayout.setGravity(Gravity.CENTER_VERTICAL);

        mLeftBtn = new LinearLayout(context);
        mLeftBtn.setOrientation(LinearLayout.HORIZONTAL);
        mLeftBtn.setGravity(Gravity.CENTER_VERTICAL);
        mLeftBtn.setPadding(dp(10), 0, dp(6), 0);
        mLeftImgBtn = new ImageView(context);
        // The icon stays empty until updateNightView sets the day or night back image at the end
        // of initView.
        mLeftBtn.addView(mLeftImgBtn, new LinearLayout.LayoutParams(dp(20), dp(20)));
        mLeftImgBtnText = new TextView(context);
        mLeftImgBtnText.setText(R.string.titleBar_back);
        mLeftImgBtnText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftBtn.addView(mLeftImgBtnText);
        mLeftBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default instead of running before it, so a host that
                // sets one must finish the Activity itself if it wants that. With a context that
                // is not an Activity and no listener, the tap does nothing.
                if (mLeftBtnOnClickListener != null) {
                    mLeftBtnOnClickListener.onClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // MATCH_PARENT height makes the back button's tap area span the full 48dp row, not just
        // the icon and the text.
        leftLayout.addView(mLeftBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mLeftSecondBtn = new TextView(context);
        mLeftSecondBtn.setText(R.string.titleBar_close);
        mLeftSecondBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mLeftSecondBtn.setGravity(Gravity.CENTER_VERTICAL);
        mLeftSecondBtn.setPadding(dp(6), 0, dp(6), 0);
        mLeftSecondBtn.setVisibility(View.GONE);
        mLeftSecondBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same fallback as the back button: without its own listener, the close
                // button also finishes the Activity.
                if (mLeftSecondBtnOnClickListener != null) {
                    mLeftSecondBtnOnClickListener.onClick();
                } else if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        leftLayout.addView(mLeftSecondBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // FrameLayout gravity places each child on its own, so the title stays centered on the bar
        // whatever the widths of the side groups.
        addView(leftLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.LEFT | Gravity.CENTER_VERTICAL));

        // 中间标题
        mTitleText = new TextView(context);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleText.setGravity(Gravity.CENTER);
        // Single line stops a long title from wrapping past the fixed 48dp height.
        mTitleText.setSingleLine(true);
        addView(mTitleText, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.CENTER));

        // 右侧：文字按钮和图片按钮
        mRightBtn = new TextView(context);
        mRightBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mRightBtn.setGravity(Gravity.CENTER);
        mRightBtn.setPadding(dp(12), 0, dp(12), 0);
        mRightBtn.setVisibility(View.GONE);
        addView(mRightBtn, new LayoutParams(LayoutParams.WRAP_CONTENT, dp(48), Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        mRightImgBtn = new ImageView(context);
        mRightImgBtn.setPadding(dp(10), dp(10), dp(10), dp(10));
        mRightImgBtn.setVisibility(View.GONE);
        // The text button and the image button share the right edge, so showing both at once
        // stacks them in the same spot.
        addView(mRightImgBtn, new LayoutParams(dp(48), dp(48), Gravity.RIGHT | Gravity.CENTER_VERTICAL));

        // One listener object serves both right buttons, so the host cannot tell which one was
        // tapped. With no listener set, taps are ignored.
        OnClickListener rightClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightBtnOnClickListener != null) {
                    mRightBtnOnClickListener.onClick();
                }
            }
        };
        mRightBtn.setOnClickListener(rightClick);
        mRightImgBtn.setOnClickListener(rightClick);

        // 底部分割线
        mBottomDivider = new View(context);
        // Half a dp rounds to 0 px at densities below 1 (0.5 × 0.75 + 0.5 = 0.875, which truncates
        // to 0). Math.max keeps the divider at least 1 px tall.
        addView(mBottomDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f)), Gravity.BOTTOM));

        updateNightView();
    }

    /**
     * 按当前日/夜间模式设置颜色
     */
    public void updateNightView() {
        // Resets the back icon and every text color. A custom icon from setLeftImgBtnImg, or
        // colors from setTitelTextColor or setLeftImgBtnTextColor, are lost and must be set again
        // after this call.
        if (BaseApplication.isNightMode) {
            setBackgroundColor(getResources().getColor(R.color.common_title_bg_night));
            mLeftImgBtn.setImageResource(R.drawable.back_title_night);
            setTextColors(getResources().getColor(R.color.text_night_color_one));
            mBottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line_night));
        } else {
            setBackgroundColor(Color.WHITE);
            mLeftImgBtn.setImageResource(R.drawable.back_title_day);
            setTextColors(getResources().getColor(R.color.common_text_black_day));
            mBottomDivider.setBackgroundColor(getResources().getColor(R.color.common_line_day));
        }
    }

    /**
     * Covers all four text views. The image buttons are not tinted.
     */
    private void setTextColors(int color) {
        mLeftImgBtnText.setTextColor(color);
        mLeftSecondBtn.setTextColor(color);
        mTitleText.setTextColor(color);
        mRightBtn.setTextColor(color);
    }

    public void setLeftBtnOnClickListener(LeftBtnOnClickListener listener) {
        this.mLeftBtnOnClickListener = listener;
    }

    public void setLeftSecondBtnOnClickListener(LeftSecondBtnOnClickListener listener) {
        this.mLeftSecondBtnOnClickListener = listener;
    }

    public void setRightBtnOnClickListener(RightBtnOnClickListener listener) {
        this.mRightBtnOnClickListener = listener;
    }

    public void setTitelText(CharSequence text) {
        mTitleText.setText(text);
    }

    public CharSequence getTitelText() {
        return mTitleText.getText();
    }

    public void setTitelTextColor(int color) {
        mTitleText.setTextColor(color);
    }

    public void showTitelText(boolean show) {
        mTitleText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showLeftImgBtn(boolean show) {
        mLeftBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showLeftImgBtnText(boolean show) {
        mLeftImgBtnText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setLeftImgBtnImg(int resId) {
        mLeftImgBtn.setImageResource(resId);
    }

    /**
     * Also colors the close button, so the two left buttons keep matching.
     */
    public void setLeftImgBtnTextColor(int color) {
        mLeftImgBtnText.setTextColor(color);
        mLeftSecondBtn.setTextColor(color);
    }

    public void showLeftSecondBtn(boolean show) {
        mLeftSecondBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showRightBtn(boolean show) {
        mRightBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightBtnText(CharSequence text) {
        mRightBtn.setText(text);
    }

    public void showRightImgBtn(boolean show) {
        mRightImgBtn.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRightImgBtn(int resId) {
        mRightImgBtn.setImageResource(resId);
    }

    public void showBottomDivider(boolean show) {
        // INVISIBLE keeps the divider's space, unlike the GONE used by the other show methods.
        mBottomDivider.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
