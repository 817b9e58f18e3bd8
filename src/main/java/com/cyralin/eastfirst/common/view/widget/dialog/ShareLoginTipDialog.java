/*
 * Asks whether to log in before sharing, with a message and two buttons, share directly and log
 * in. The views are built in the constructor and the setters only change texts, so the setters
 * work any time after construction. Each button dismisses the dialog and then calls OnCancel or
 * OnLogin on the listener. The listener is read at click time and may be null.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 分享前提示登录：正文提示登录后分享可得积分，“去登录”回调 OnLogin，“直接分享”回调 OnCancel。
 * 点击按钮先关闭对话框再回调。
 */
public class ShareLoginTipDialog extends Dialog {

    public interface OnDialogListener {
        void OnLogin();

        void OnCancel();
    }

    /**
     * Kept as fields so the setters below can replace the default texts that come from resources.
     */
    private TextView mMessageView;
    private TextView mPositiveButton;
    private TextView mNegativeButton;
    private OnDialogListener mListener;

    public ShareLoginTipDialog(Context context) {
        super(context, R.style.WeslyDialog);
        LinearLayout card = DialogViews.card(context);
        mMessageView = DialogViews.text(context, 15, false);
        mMessageView.setText(R.string.widget_share_login_tip);
        card.addView(mMessageView);
        mNegativeButton = DialogViews.button(context, context.getString(R.string.widget_share_direct));
        mPositiveButton = DialogViews.button(context, context.getString(R.string.widget_go_login));
        // The share-directly button maps to OnCancel.
        mNegativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.OnCancel();
                }
            }
        });
        // The log-in button maps to OnLogin.
        mPositiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.OnLogin();
                }
            }
        });
        DialogViews.addButtonRow(card, mNegativeButton, mPositiveButton);
        DialogViews.setContent(this, card);
    }

    /**
     * Can be set even after the dialog is shown; with a null listener the buttons only close the
     * dialog.
     */
    public void setOnDialogListener(OnDialogListener listener) {
        this.mListener = listener;
    }

    public void setMessage(String message) {
        mMessageView.setText(message);
    }

    public void setPostiveButton(String text) {
        mPositiveButton.setText(text);
    }

    public void setNagativeButton(String text) {
        mNegativeButton.setText(text);
    }
}
