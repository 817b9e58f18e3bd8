/*
 * Extends the parent hint dialog by inserting an icon area above its existing content: a centered
 * icon over a larger wave image. Callers swap the images to show state and spin the center icon
 * while waiting. The spin animation is created once and reused. initIconView runs in the
 * constructor right after super, so the parent's layout must already contain a view with id
 * layout_root.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyralin.eastnews.R;

/**
 * 语音识别对话框：在 CommonHintDialog（正文 + 取消/确认）上方加入话筒图标和音量波纹，
 * 等待识别结果时图标旋转。按钮回调沿用 CommonHintDialog.OnButtonClickListener。
 */
public class VoiceRecognizeDialog extends CommonHintDialog {

    private ImageView mWaveIcon;
    private ImageView mCenterIcon;
    private RotateAnimation mRotateAnimation;

    public VoiceRecognizeDialog(Context context, int theme) {
        super(context, theme);
        initIconView(context);
    }

    /**
     * The wave image is 96dp square and the center icon 56dp; both are centered in the same frame,
     * so the icon sits in the middle of the wave. At density 2 that is 192px and 112px.
     */
    private void initIconView(Context context) {
        int size = DialogViews.dp(context, 96);
        FrameLayout iconLayout = new FrameLayout(context);
        mWaveIcon = new ImageView(context);
        iconLayout.addView(mWaveIcon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        mCenterIcon = new ImageView(context);
        int centerSize = DialogViews.dp(context, 56);
        iconLayout.addView(mCenterIcon, new FrameLayout.LayoutParams(centerSize, centerSize, Gravity.CENTER));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
        params.topMargin = DialogViews.dp(context, 16);

        // Index 0 puts the icon area before the root's existing children, with a 16dp gap above
        // it.
        ViewGroup root = (ViewGroup) findViewById(R.id.layout_root);
        root.addView(iconLayout, 0, params);
    }

    public void setCenterIcon(int resId) {
        mCenterIcon.setImageResource(resId);
    }

    /**
     * 音量波纹，0 表示不显示
     */
    public void setWaveIcon(int resId) {
        if (resId == 0) {
            mWaveIcon.setImageDrawable(null);
        } else {
            mWaveIcon.setImageResource(resId);
        }
    }

    /**
     * 中心图标开始匀速旋转（等待识别结果）
     */
    public void rotateImage() {
        // Built on first call and reused afterwards: one full turn per second about the icon's own
        // center, linear so the speed is constant, repeating until resetRotate. Calling
        // rotateImage again restarts the same animation.
        if (mRotateAnimation == null) {
            mRotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setDuration(1000);
            mRotateAnimation.setRepeatCount(Animation.INFINITE);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
        }
        mCenterIcon.startAnimation(mRotateAnimation);
    }

    /**
     * Stops the spin and leaves the icon untransformed.
     */
    public void resetRotate() {
        mCenterIcon.clearAnimation();
    }
}
