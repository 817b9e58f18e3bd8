/*
 * Builds in code a popup where the user picks reasons for disliking a news item and confirms them.
 * initData fills the reason rows for one entity and clears earlier picks. Each row toggles its own
 * code in a shared selection list and recolours itself, and the confirm button's label follows
 * whether anything is selected. On confirm the selection is joined into one string, the popup is
 * closed, and then the listener receives the string. Colours come from the night-mode flag at the
 * moment views are built or recoloured.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastfirst.common.domain.model.NewsEntity;
import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表“不感兴趣”弹窗：可勾选不喜欢的理由（重复/旧闻、内容质量差、来源），
 * 点击按钮回调 deleteNews(理由编号，多个以逗号分隔；未勾选为 "0") 并关闭弹窗。
 */
public class CloseNewsPopupView {

    public interface DeleteNewsListener {
        void deleteNews(String reasonType);
    }

    /** 理由编号：1 重复、旧闻；2 内容质量差；3 不想看该来源 */
    private static final String[] REASON_TYPES = {"1", "2", "3"};

    private Activity mActivity;
    private PopupWindow mPopupWindow;
    private LinearLayout mReasonLayout;
    private TextView mConfirmView;
    private final List<TextView> mReasonViews = new ArrayList<>();
    /**
     * Reason codes in the order the user picked them, without duplicates because a second tap
     * removes the code; this order is the order in the joined string.
     */
    private final List<String> mSelected = new ArrayList<>();
    private DeleteNewsListener mListener;

    public CloseNewsPopupView(Activity activity) {
        this.mActivity = activity;
        initView();
    }

    private int dp(float value) {
        // Converts dp to pixels, rounding to the nearest integer: at density 1.5, 12 dp gives 18 +
        // 0.5 = 18.5, truncated to 18.
        return (int) (value * mActivity.getResources().getDisplayMetrics().density + 0.5f);
    }

    private void initView() {
        boolean night = BaseApplication.isNightMode;
        LinearLayout root = new LinearLayout(mActivity);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(12);
        root.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(night ? Color.parseColor("#252525") : Color.WHITE);
        bg.setCornerRadius(dp(6));
        root.setBackgroundDrawable(bg);

        LinearLayout top = new LinearLayout(mActivity);
        top.setOrientation(LinearLayout.HORIZONTAL);
        top.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(mActivity);
        title.setText(R.string.widget_close_news_title);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(night ? Color.parseColor("#8a8a8a") : Color.parseColor("#333333"));
        top.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        mConfirmView = new TextView(mActivity);
        mConfirmView.setText(R.string.widget_close_news_uninterested);
        mConfirmView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mConfirmView.setTextColor(Color.WHITE);
        mConfirmView.setPadding(dp(10), dp(4), dp(10), dp(4));
        GradientDrawable btnBg = new GradientDrawable();
        btnBg.setColor(night ? Color.parseColor("#8c2a2a") : Color.parseColor("#f44b50"));
        btnBg.setCornerRadius(dp(4));
        mConfirmView.setBackgroundDrawable(btnBg);
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking code 2 and then code 1 yields "2,1"; with nothing picked the value is
                // "0".
                String reasonType = mSelected.isEmpty() ? "0" : TextUtils.join(",", mSelected);
                // The string is built before closing, so the popup is already gone by the time the
                // listener runs.
                closePopupWindow();
                if (mListener != null) {
                    mListener.deleteNews(reasonType);
                }
            }
        });
        top.addView(mConfirmView);
        root.addView(top);

        mReasonLayout = new LinearLayout(mActivity);
        mReasonLayout.setOrientation(LinearLayout.VERTICAL);
        mReasonLayout.setPadding(0, dp(8), 0, 0);
        root.addView(mReasonLayout);

        // Width is 80% of the screen width in pixels; the last argument makes the popup focusable,
        // which together with setOutsideTouchable lets a tap outside dismiss it.
        mPopupWindow = new PopupWindow(root, (int) (mActivity.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent window background leaves only the rounded root background visible.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * 按新闻生成理由选项，来源为空时不显示来源选项
     */
    public void initData(NewsEntity entity) {
        // Resets the rows and the selection so a popup reused for another news item starts with
        // nothing picked.
        mReasonLayout.removeAllViews();
        mReasonViews.clear();
        mSelected.clear();
        addReason(REASON_TYPES[0], mActivity.getString(R.string.widget_close_news_repeat));
        addReason(REASON_TYPES[1], mActivity.getString(R.string.widget_close_news_quality));
        if (entity != null && !TextUtils.isEmpty(entity.getSource())) {
            addReason(REASON_TYPES[2], mActivity.getString(R.string.widget_close_news_source) + entity.getSource());
        }
        updateConfirmText();
    }

    private void addReason(final String type, String text) {
        final TextView reason = new TextView(mActivity);
        reason.setText(text);
        reason.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        reason.setPadding(dp(10), dp(8), dp(10), dp(8));
        reason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the type captured for this row, so each row toggles only its own code. The
                // selection is kept both in the list and in the view's selected flag, and the flag
                // drives the colour.
                if (mSelected.contains(type)) {
                    mSelected.remove(type);
                    reason.setSelected(false);
                } else {
                    mSelected.add(type);
                    reason.setSelected(true);
                }
                updateReasonColor(reason);
                updateConfirmText();
            }
        });
        // Applies the unselected colour before the row is shown.
        updateReasonColor(reason);
        mReasonViews.add(reason);
        mReasonLayout.addView(reason);
    }

    private void updateReasonColor(TextView reason) {
        boolean night = BaseApplication.isNightMode;
        if (reason.isSelected()) {
            reason.setTextColor(night ? Color.parseColor("#8c2a2a") : Color.parseColor("#f44b50"));
        } else {
            reason.setTextColor(night ? Color.parseColor("#6a6a6a") : Color.parseColor("#666666"));
        }
    }

    private void updateConfirmText() {
        // Called after each toggle and from initData, so the label always matches the current
        // selection.
        mConfirmView.setText(mSelected.isEmpty() ? R.string.widget_close_news_uninterested
                : R.string.widget_ok);
    }

    public void setDeleteNewsListener(DeleteNewsListener listener) {
        this.mListener = listener;
    }

    /**
     * 在 anchor（列表项上的关闭按钮）下方显示
     */
    public void showPopupWindow(View anchor) {
        // Does nothing when there is no anchor or the activity is finishing, so no window is
        // attached to an activity that is closing.
        if (anchor == null || mActivity.isFinishing()) {
            return;
        }
        mPopupWindow.showAsDropDown(anchor, 0, 0);
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    public void closePopupWindow() {
        // Guarded so that calling it when the popup is already closed does nothing.
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
