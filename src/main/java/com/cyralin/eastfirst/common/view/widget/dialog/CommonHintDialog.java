/*
 * A prompt dialog with an optional title, a message, and either a cancel/confirm pair or a single
 * confirm button. The constructor inflates the layout, sets default button labels from string
 * resources, shows the two-button row and applies day or night colours. Setters then replace texts
 * or switch to single-button mode at any time. Clicks are forwarded to OnButtonClickListener: both
 * confirm buttons call confirm and cancel calls cancel. The dialog never dismisses itself.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;
import com.cyralin.eastnews.R;

@SuppressLint("InflateParams")
public class CommonHintDialog extends Dialog {


    private TextView mTvCancel;
    private TextView mTvTitle;
    private TextView mTvContent;
    private Context mContext;
    private TextView mTvConfirm;
    private OnButtonClickListener mOnButtonClickListener;
    private LinearLayout mLayoutRoot;
    private LinearLayout mLayoutForceBtn;
    private TextView mTvForceConfirm;
    /**
     * Read only by initBtnVisibility. Change it through setForceConfirm so the visible row
     * follows.
     */
    private boolean mForceConfirm = false;//是否只显示确认按钮
    private View mHorizontalLine;
    private View mVerticalLine;
    private LinearLayout mLayoutBtn;

    /**
     * Setup runs inside the constructor, so the setters can be used right after construction and
     * before show.
     */
    public CommonHintDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initView();
    }

    public CommonHintDialog(Context context) {
        // Passes the WeslyDialog style as the theme.
        this(context, R.style.WeslyDialog);
    }

    private void initView() {
        // Inflated with no parent. The dialog's findViewById calls below work because the content
        // view is set first.
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.common_hint_dialog, null));
        mLayoutRoot = (LinearLayout) findViewById(R.id.layout_root);
        mLayoutBtn = (LinearLayout) findViewById(R.id.layout_btn);
        mLayoutForceBtn = (LinearLayout) findViewById(R.id.layout_btn_force);

        //取消和确认按钮
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        // Default labels come from resources and can be replaced with setCancelTxt and
        // setConfirmTxt.
        mTvCancel.setText(mContext.getResources().getString(R.string.cancel));
        mTvCancel.setOnClickListener(new MyOnClickListener());
        mTvConfirm = (TextView) findViewById(R.id.tv_confirm);
        mTvConfirm.setText(mContext.getResources().getString(R.string.confirm));
        mTvConfirm.setOnClickListener(new MyOnClickListener());
        //单独的确认按钮
        mTvForceConfirm = (TextView) findViewById(R.id.tv_force_confirm);
        mTvForceConfirm.setText(mContext.getResources().getString(R.string.confirm));
        mTvForceConfirm.setOnClickListener(new MyOnClickListener());
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mHorizontalLine = findViewById(R.id.horizontal_line);
        mVerticalLine = findViewById(R.id.vertical_line);

        // At this point mForceConfirm is still false, so the two-button row shows until
        // setForceConfirm(true) is called.
        initBtnVisibility();
        updateNightView();

    }

    /**
     * BaseApplication.isNightMode selects the _night background and darker colours.
     */
    private void updateNightView() {
        // The mode is read once at construction, so the colours do not change while this instance
        // exists.
        if (BaseApplication.isNightMode) {
            mLayoutRoot.setBackgroundResource(R.drawable.getidentifycode_btn_down_night);
            mTvContent.setTextColor(Color.parseColor("#666666"));
            mTvConfirm.setTextColor(mContext.getResources().getColor(R.color.blue_night_dark));
            mTvCancel.setTextColor(mContext.getResources().getColor(R.color.blue_night_dark));
            mTvForceConfirm.setTextColor(mContext.getResources().getColor(R.color.blue_night_dark));
            mHorizontalLine.setBackgroundColor(Color.parseColor("#292929"));
            mVerticalLine.setBackgroundColor(Color.parseColor("#292929"));

        } else {
            mLayoutRoot.setBackgroundResource(R.drawable.getidentifycode_btn_down);
            mTvContent.setTextColor(mContext.getResources().getColor(R.color.black));
            mTvContent.setTextColor(Color.parseColor("#333333"));
            mTvConfirm.setTextColor(mContext.getResources().getColor(R.color.blue_mockios_cancel));
            mTvCancel.setTextColor(mContext.getResources().getColor(R.color.blue_mockios_cancel));
            mTvForceConfirm.setTextColor(mContext.getResources().getColor(R.color.blue_mockios_cancel));
            mHorizontalLine.setBackgroundColor(Color.parseColor("#e1e1e1"));
            mVerticalLine.setBackgroundColor(Color.parseColor("#e1e1e1"));
        }
    }

    /**
     * Exactly one of the two button rows is visible; the other is GONE and takes no space.
     */
    private void initBtnVisibility() {
        if (mForceConfirm) {
            mLayoutForceBtn.setVisibility(View.VISIBLE);
            mLayoutBtn.setVisibility(View.GONE);
        } else {
            mLayoutForceBtn.setVisibility(View.GONE);
            mLayoutBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setContent(String content) {
        mTvContent.setText(content);
    }

    public void setTitle(String str) {
        // Makes the title view visible whatever string is passed, even an empty one.
        mTvTitle.setText(str);
        mTvTitle.setVisibility(View.VISIBLE);
    }

    public void setCancelTxt(String str) {
        mTvCancel.setText(str);
    }

    public void setConfirmTxt(String str) {
        // Only the two-button confirm is relabelled. The single confirm keeps its resource label.
        mTvConfirm.setText(str);
    }

    public void setForceConfirm(boolean forceConfirm) {
        // Visibility is reapplied immediately, so this works before or after show.
        this.mForceConfirm = forceConfirm;
        initBtnVisibility();
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        // With a null listener every button click does nothing.
        this.mOnButtonClickListener = onButtonClickListener;
    }

    private class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_confirm:
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.confirm();
                    }
                    break;
                case R.id.tv_cancel:
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.cancel();
                    }
                    break;
                case R.id.tv_force_confirm:
                    // The single confirm also calls confirm, so the listener cannot tell which
                    // confirm button was pressed.
                    if (mOnButtonClickListener != null) {
                        mOnButtonClickListener.confirm();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnButtonClickListener {

        void confirm();

        void cancel();
    }
}
