/*
 * Builds a two-button prompt dialog entirely in code. builder() creates the views and the Dialog
 * and must run before any setter, since the setters use the fields it fills. setOnclickListener
 * then wires both buttons to one handler that reports the tapped view's id; without that call a
 * registered listener is never invoked. show, disMiss and isDialogShowing all check for a dialog
 * that was never built.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

/**
 * 通用提示框（读取通讯录权限被拒绝时的提示）：标题、正文、左“取消”右“去设置”两个按钮。
 * 先调用 builder()，按钮点击把按钮 id（R.id.text_left / R.id.text_right）报给 DialogClickListener。
 */
public class CommonDialog {

    public interface DialogClickListener {
        void onDialogClickListener(int id);
    }

    private Context mContext;
    private Dialog mDialog;
    private TextView mTextTitle;
    private TextView mTextContent;
    private TextView mTextLeft;
    private TextView mTextRight;
    private DialogClickListener mDialogClickListener;

    public CommonDialog(Context context) {
        this.mContext = context;
    }

    private int dp(float value) {
        return (int) (value * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public CommonDialog builder() {
        boolean night = BaseApplication.isNightMode;
        // One text colour is chosen for both title and body from the night-mode flag at build
        // time, so a later mode change shows only after builder() runs again.
        int textColor = night ? Color.parseColor("#888888") : Color.parseColor("#333333");
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(night ? Color.parseColor("#222222") : Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackgroundDrawable(bg);
        int pad = dp(16);

        mTextTitle = new TextView(mContext);
        // Ids let views built in code be found by id; the two button ids are what the click
        // listener receives.
        mTextTitle.setId(R.id.text_title);
        mTextTitle.setText(R.string.widget_permission_title);
        mTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTextTitle.setTextColor(textColor);
        mTextTitle.setGravity(Gravity.CENTER);
        mTextTitle.setPadding(pad, pad, pad, 0);
        root.addView(mTextTitle);

        mTextContent = new TextView(mContext);
        mTextContent.setId(R.id.text_content);
        mTextContent.setText(R.string.widget_permission_contact);
        mTextContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        mTextContent.setTextColor(textColor);
        mTextContent.setPadding(pad, pad / 2, pad, pad);
        root.addView(mTextContent);

        View line = new View(mContext);
        line.setBackgroundColor(night ? Color.parseColor("#292929") : Color.parseColor("#e1e1e1"));
        // Divider thickness is half a dp but never below 1 pixel: at density 0.75 it is
        // (int)(0.375 + 0.5) = 0, clamped to 1; at density 2 it is (int)(1 + 0.5) = 1.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(0.5f))));

        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        mTextLeft = createButton(R.id.text_left, R.string.widget_cancel);
        mTextRight = createButton(R.id.text_right, R.string.widget_go_setting);
        buttons.addView(mTextLeft);
        View vLine = new View(mContext);
        vLine.setBackgroundColor(night ? Color.parseColor("#292929") : Color.parseColor("#e1e1e1"));
        buttons.addView(vLine, new LinearLayout.LayoutParams(Math.max(1, dp(0.5f)), ViewGroup.LayoutParams.MATCH_PARENT));
        buttons.addView(mTextRight);
        root.addView(buttons);

        // requestWindowFeature has to come before setContentView, otherwise the platform throws.
        mDialog = new Dialog(mContext, R.style.WeslyDialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(root);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Only the width is changed: 80% of the screen width in pixels.
            lp.width = (int) (mContext.getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setAttributes(lp);
        }
        return this;
    }

    private TextView createButton(int id, int textRes) {
        TextView tv = new TextView(mContext);
        tv.setId(id);
        tv.setText(textRes);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(BaseApplication.isNightMode ? Color.parseColor("#3d5a80") : Color.parseColor("#1e88e5"));
        tv.setGravity(Gravity.CENTER);
        // Zero width with weight 1 gives each button an equal share of the row beside the divider;
        // the height is 46 dp.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, dp(46), 1));
        return tv;
    }

    public CommonDialog setCancleable(boolean cancelable) {
        // Requires builder() to have run, because mDialog is null before that.
        mDialog.setCancelable(cancelable);
        return this;
    }

    public CommonDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public CommonDialog setDialogClickListener(DialogClickListener listener) {
        this.mDialogClickListener = listener;
        return this;
    }

    public CommonDialog setTitle(String title) {
        mTextTitle.setText(title);
        return this;
    }

    public CommonDialog setContent(String content) {
        mTextContent.setText(content);
        return this;
    }

    /**
     * 给两个按钮装上点击监听，点击报告按钮 id
     */
    public CommonDialog setOnclickListener() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogClickListener != null) {
                    // v.getId() is R.id.text_left or R.id.text_right, the ids given in
                    // createButton.
                    mDialogClickListener.onDialogClickListener(v.getId());
                }
            }
        };
        mTextLeft.setOnClickListener(listener);
        mTextRight.setOnClickListener(listener);
        return this;
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    public void disMiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isDialogShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
