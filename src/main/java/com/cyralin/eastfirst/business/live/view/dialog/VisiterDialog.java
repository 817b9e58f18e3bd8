package com.cyralin.eastfirst.business.live.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.common.image.ImageLoader;
import com.cyralin.eastfirst.business.live.data.model.LiveVisiterInfo;
import com.cyralin.eastfirst.common.view.ItemClickListener;
import com.cyralin.eastfirst.common.view.widget.CircularImage;
import com.cyralin.eastnews.R;

/**
 * 直播间观众资料卡：头像、昵称和“关注”按钮。点击头像回调 profileClickListener，
 * 点击“关注”回调 followClickListener（数据为该观众）；游客没有账号，不显示关注按钮。
 */
public class VisiterDialog extends Dialog {

    private CircularImage mAvatarView;
    private TextView mNameView;
    private TextView mFollowView;
    private LiveVisiterInfo.VisiterInfo mVisiterInfo;
    private int mFollowStatus;
    private ItemClickListener mFollowClickListener;
    private ItemClickListener mProfileClickListener;

    private VisiterDialog(Activity activity) {
        super(activity, R.style.WeslyDialog);
        initView(activity);
    }

    private int dp(float value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView(Activity activity) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(20);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackgroundDrawable(bg);

        mAvatarView = new CircularImage(activity);
        mAvatarView.setScaleType(CircularImage.ScaleType.CENTER_CROP);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProfileClickListener != null && mVisiterInfo != null && !mVisiterInfo.isTempVisiter()) {
                    mProfileClickListener.onClick(v, mVisiterInfo);
                }
            }
        });
        root.addView(mAvatarView, new LinearLayout.LayoutParams(dp(72), dp(72)));

        mNameView = new TextView(activity);
        mNameView.setTextColor(Color.parseColor("#333333"));
        mNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        mNameView.setGravity(Gravity.CENTER);
        mNameView.setPadding(0, dp(10), 0, dp(14));
        root.addView(mNameView);

        mFollowView = new TextView(activity);
        mFollowView.setGravity(Gravity.CENTER);
        mFollowView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mFollowView.setTextColor(Color.WHITE);
        mFollowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFollowStatus != 1 && mFollowClickListener != null && mVisiterInfo != null) {
                    mFollowClickListener.onClick(v, mVisiterInfo);
                }
            }
        });
        root.addView(mFollowView, new LinearLayout.LayoutParams(dp(140), dp(38)));

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.75f);
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(true);
    }

    /**
     * 显示观众资料，followStatus：1 已关注，其他未关注
     */
    public void show(LiveVisiterInfo.VisiterInfo visiterInfo, int followStatus) {
        mVisiterInfo = visiterInfo;
        if (visiterInfo.isTempVisiter()) {
            mNameView.setText(R.string.widget_visiter_temp);
            mFollowView.setVisibility(View.GONE);
        } else {
            String name = visiterInfo.getNickname();
            mNameView.setText(TextUtils.isEmpty(name) ? visiterInfo.getAccid() : name);
            mFollowView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(visiterInfo.getHeadpic())) {
            mAvatarView.setImageResource(R.drawable.live_default_avatar_day);
        } else {
            ImageLoader.loadWithPlaceholder(getContext(), mAvatarView, visiterInfo.getHeadpic(),
                    R.drawable.live_default_avatar_day);
        }
        setFollowStatus(followStatus);
        show();
    }

    public void setFollowStatus(int followStatus) {
        mFollowStatus = followStatus;
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp(19));
        if (followStatus == 1) {
            mFollowView.setText(R.string.widget_followed);
            bg.setColor(Color.parseColor("#bbbbbb"));
        } else {
            mFollowView.setText(R.string.widget_follow);
            bg.setColor(Color.parseColor("#ff4b50"));
        }
        mFollowView.setBackgroundDrawable(bg);
    }

    public int getFollowStatus() {
        return mFollowStatus;
    }

    public static class Builder {
        private Activity mActivity;
        private ItemClickListener mFollowClickListener;
        private ItemClickListener mProfileClickListener;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public void setFollowClickListener(ItemClickListener listener) {
            this.mFollowClickListener = listener;
        }

        public void setProfileClickListener(ItemClickListener listener) {
            this.mProfileClickListener = listener;
        }

        public VisiterDialog build() {
            VisiterDialog dialog = new VisiterDialog(mActivity);
            dialog.mFollowClickListener = mFollowClickListener;
            dialog.mProfileClickListener = mProfileClickListener;
            return dialog;
        }
    }
}
