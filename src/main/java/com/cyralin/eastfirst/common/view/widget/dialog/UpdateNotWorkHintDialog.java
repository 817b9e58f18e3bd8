/*
 * Shows a fixed hint text with cancel and continue buttons. The Builder creates the dialog but
 * keeps no reference to it, so each create gives an independent dialog whose text cannot be
 * changed later. Both buttons dismiss and then call their optional listeners. The listeners are
 * read from the builder at click time, so they may be set before or after create.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 非 WiFi 网络下载升级包前的提示：“取消”或“继续下载”，点击后关闭对话框再回调。
 */
public class UpdateNotWorkHintDialog extends Dialog {

    public UpdateNotWorkHintDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {

        public interface ClickOkButtonListener {
            void onClickOkButton();
        }

        public interface ClickCancleButtonListener {
            void onClickCancleButton();
        }

        private Activity mActivity;
        private ClickOkButtonListener mOkListener;
        private ClickCancleButtonListener mCancleListener;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * Each call builds a fresh dialog; unlike NormalUpgradeDialog.Builder, this builder does
         * not remember it.
         */
        public UpdateNotWorkHintDialog create() {
            final UpdateNotWorkHintDialog dialog = new UpdateNotWorkHintDialog(mActivity);
            LinearLayout card = DialogViews.card(mActivity);
            TextView content = DialogViews.text(mActivity, 15, false);
            content.setText(R.string.widget_upgrade_not_wifi);
            card.addView(content);
            TextView cancelButton = DialogViews.button(mActivity, mActivity.getString(R.string.widget_cancel));
            TextView okButton = DialogViews.button(mActivity, mActivity.getString(R.string.widget_upgrade_continue));
            // Dismiss comes first, so the dialog is already closing when the listener runs, for
            // example when it starts the download or opens another dialog.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mCancleListener != null) {
                        mCancleListener.onClickCancleButton();
                    }
                }
            });
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (mOkListener != null) {
                        mOkListener.onClickOkButton();
                    }
                }
            });
            DialogViews.addButtonRow(card, cancelButton, okButton);
            DialogViews.setContent(dialog, card);
            return dialog;
        }

        public void setOkButtonOnClickListener(ClickOkButtonListener listener) {
            this.mOkListener = listener;
        }

        public void setCancleButtonOnClickListener(ClickCancleButtonListener listener) {
            this.mCancleListener = listener;
        }
    }
}
