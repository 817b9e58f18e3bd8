/*
 * A bottom sheet built by a Builder with two full-width rows, "feedback error" and "cancel", split
 * by a line. Feedback always dismisses the dialog and then calls FeedBackErro. Cancel calls Cancel
 * when a listener is set, and dismisses the dialog only when no listener is set.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 图集新闻的设置面板（底部弹出）：“反馈错误”和“取消”。
 */
public class ImageNewsConfigDialog extends Dialog {

    public ImageNewsConfigDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {

        /**
         * FeedBackErro runs after the dialog is closed; Cancel runs with the dialog still open, so
         * the implementation must dismiss it if needed.
         */
        public interface CancelOnClickListener {
            void FeedBackErro();

            void Cancel();
        }

        private Context mContext;
        private CancelOnClickListener mListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void setCanOnClickListener(CancelOnClickListener listener) {
            this.mListener = listener;
        }

        public ImageNewsConfigDialog create() {
            final ImageNewsConfigDialog dialog = new ImageNewsConfigDialog(mContext);
            LinearLayout card = DialogViews.card(mContext);
            TextView feedback = DialogViews.button(mContext, mContext.getString(R.string.widget_feedback_error));
            // Replaces the weighted row params from button() with full width and a fixed 50dp
            // height, because these rows are stacked vertically.
            feedback.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DialogViews.dp(mContext, 50)));
            // Uses the body text colour instead of the button colour, so only the cancel row keeps
            // the accent colour.
            feedback.setTextColor(DialogViews.textColor());
            TextView cancel = DialogViews.button(mContext, mContext.getString(R.string.widget_cancel));
            cancel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    DialogViews.dp(mContext, 50)));
            feedback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the callback means the listener runs with the sheet
                    // already closed.
                    dialog.dismiss();
                    if (mListener != null) {
                        mListener.FeedBackErro();
                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No dismiss on this branch; with a listener set, the sheet stays open unless
                    // the listener closes it.
                    if (mListener != null) {
                        mListener.Cancel();
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            card.addView(feedback);
            card.addView(DialogViews.line(mContext, false));
            card.addView(cancel);
            DialogViews.setContent(dialog, card);
            // Runs after setContent, which sets the width to 80%; this pins the window to the
            // bottom and widens it to full screen width.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
