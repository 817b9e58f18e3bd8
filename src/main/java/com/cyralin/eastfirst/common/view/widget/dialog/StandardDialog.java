/*
 * A two-button confirm dialog whose views are built in the constructor. The title starts empty;
 * callers fill it, and may retext the buttons, through the getters. The cancel button calls
 * OnCancel and the confirm button calls OnLogin, each after dismissing the dialog, on a listener
 * that is read at click time.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 标准提示框：标题 + “取消”/确认两个按钮，文字由调用方通过 getmXxxView().setText 设置。
 * 点击按钮先关闭对话框再回调。
 */
public class StandardDialog extends Dialog {

    public interface OnDialogListener {
        void OnLogin();

        void OnCancel();
    }

    private TextView mTitleView;
    private TextView mLoginView;
    private TextView mCancelView;
    private OnDialogListener mListener;

    public StandardDialog(Activity activity) {
        super(activity, R.style.WeslyDialog);
        LinearLayout card = DialogViews.card(activity);
        // Has no default text: the dialog shows a blank title until a caller sets one through
        // getmTitleView.
        mTitleView = DialogViews.text(activity, 16, false);
        card.addView(mTitleView);
        mCancelView = DialogViews.button(activity, activity.getString(R.string.widget_cancel));
        // Confirm button, with default text from widget_ok; its click goes to OnLogin.
        mLoginView = DialogViews.button(activity, activity.getString(R.string.widget_ok));
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.OnCancel();
                }
            }
        });
        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.OnLogin();
                }
            }
        });
        DialogViews.addButtonRow(card, mCancelView, mLoginView);
        DialogViews.setContent(this, card);
    }

    public TextView getmTitleView() {
        return mTitleView;
    }

    public TextView getmLoginView() {
        return mLoginView;
    }

    public TextView getmCancelView() {
        return mCancelView;
    }

    /**
     * May be null, in which case both buttons only close the dialog.
     */
    public void setOnDialogListener(OnDialogListener listener) {
        this.mListener = listener;
    }
}
