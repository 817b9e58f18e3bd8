/*
 * Draws a pill-shaped check-in button from an icon and a label, and takes its state from outside.
 * updateStatus records whether today is signed. startRotateAnimation and startSign run a swing or
 * a spin on the icon, and stopRotateAnimation or stopSign clear it. A click reaches the listener
 * only when the shared isCanClick flag is set, today is not yet signed, and a listener exists. The
 * click clears isCanClick, which stays cleared until stopRotateAnimation sets it again or the page
 * sets it directly.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.SignEntity;
import com.cyralin.eastnews.R;

/**
 * 新闻页的签到按钮：图标 + “签到”文字。未签到时图标摆动提示，签到请求中图标旋转；
 * 点击时（isCanClick 为 true）回调 OnSignClickListener，并在结果回来前屏蔽再次点击。
 */
public class SignView extends LinearLayout {

    public interface OnSignClickListener {
        void onSignClickListener();
    }

    /** 是否允许点击签到，请求期间为 false，未签成功时由页面重新置为 true */
    public static boolean isCanClick = true;

    private ImageView mIconView;
    private TextView mTextView;
    private OnSignClickListener mListener;
    /**
     * Set only by updateStatus. While it is true, clicks are ignored and stopSign shows the signed
     * label.
     */
    private boolean mSigned;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(8), dp(4), dp(10), dp(4));

        mIconView = new ImageView(context);
        mIconView.setImageResource(R.drawable.ic_task_center_month_gift_unopen_day);
        addView(mIconView, new LayoutParams(dp(20), dp(20)));

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTextView.setText(R.string.widget_sign);
        mTextView.setPadding(dp(4), 0, 0, 0);
        addView(mTextView);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanClick && !mSigned && mListener != null) {
                    // The flag is cleared before the callback, so a second tap during the request
                    // is ignored. The flag is static, so this blocks every SignView instance, not
                    // just this one.
                    isCanClick = false;
                    mListener.onSignClickListener();
                }
            }
        });
        updateNightView(false);
    }

    public void setNewOnSignClickListener(OnSignClickListener listener) {
        this.mListener = listener;
    }

    /**
     * 未签到时的摆动提示
     */
    public void startRotateAnimation() {
        // Swings between -15 and 15 degrees about the icon's center, 300 ms each way, reversing
        // forever. startAnimation replaces whatever animation the icon had, including the spin
        // from startSign.
        RotateAnimation shake = new RotateAnimation(-15, 15, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        shake.setDuration(300);
        shake.setRepeatMode(Animation.REVERSE);
        shake.setRepeatCount(Animation.INFINITE);
        mIconView.startAnimation(shake);
    }

    public void stopRotateAnimation() {
        mIconView.clearAnimation();
        // Besides stopping the icon, this re-enables clicks for all instances. stopSign does not
        // touch the flag.
        isCanClick = true;
    }

    /**
     * 签到请求中：图标持续旋转
     */
    public void startSign() {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        // Linear timing keeps the spin at a constant speed across repeats: one full turn every 800
        // ms.
        rotate.setInterpolator(new LinearInterpolator());
        mIconView.startAnimation(rotate);
        mTextView.setText(R.string.widget_signing);
    }

    public void stopSign() {
        mIconView.clearAnimation();
        mTextView.setText(mSigned ? R.string.widget_signed : R.string.widget_sign);
    }

    /**
     * 按签到状态显示“签到”或“已签到”
     */
    public void updateStatus(SignEntity entity) {
        // A null entity counts as not signed. The unsigned branch does not restart the swing;
        // callers start it separately.
        mSigned = entity != null && entity.isToday_signed();
        if (mSigned) {
            mIconView.clearAnimation();
            mIconView.setImageResource(R.drawable.ic_task_center_month_gift_open_day);
            mTextView.setText(R.string.widget_signed);
        } else {
            mIconView.setImageResource(R.drawable.ic_task_center_month_gift_unopen_day);
            mTextView.setText(R.string.widget_sign);
        }
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    public void updateNightView(boolean isNight) {
        // Builds a new rounded background with a 14dp corner radius on each call. The mode comes
        // from the argument rather than from a global flag.
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(14));
        if (isNight) {
            bg.setColor(Color.parseColor("#33000000"));
            mTextView.setTextColor(Color.parseColor("#9a9a9a"));
        } else {
            bg.setColor(Color.parseColor("#33ffffff"));
            mTextView.setTextColor(Color.WHITE);
        }
        setBackgroundDrawable(bg);
    }
}
