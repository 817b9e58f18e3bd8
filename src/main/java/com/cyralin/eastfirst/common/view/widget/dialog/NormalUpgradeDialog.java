/*
 * Builds an upgrade prompt with a title, a description and two buttons, one to put the upgrade off
 * and one to upgrade now. The Builder assembles the views in create and keeps the last dialog it
 * made, so setUpdateContentText can change that dialog's description afterwards. Each button
 * routes to its own optional listener. Both buttons dismiss the dialog before calling back, so the
 * dialog is already closing when the listener runs.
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
 * 普通升级对话框：“以后再说”和“立即更新”，点击任一按钮先关闭对话框再回调。
 */
public class NormalUpgradeDialog extends Dialog {

    /**
     * Set only by Builder.create and read by setUpdateContentText; it stays null for a dialog made
     * with the bare constructor.
     */
    private TextView mContentView;

    public NormalUpgradeDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {

        public interface ClickCancleButtonListener {
            void onClickCancleButton();
        }

        public interface ClickOkButtonListener {
            void onClickOkButton();
        }

        private Activity mActivity;
        private NormalUpgradeDialog mDialog;
        private ClickCancleButtonListener mCancleListener;
        private ClickOkButtonListener mOkListener;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        /**
         * The click handlers read the listener fields of the builder at click time, so listeners
         * set after create still take effect. Calling create twice gives two independent dialogs,
         * and setUpdateContentText then reaches only the second one.
         */
        public NormalUpgradeDialog create(String description) {
            final NormalUpgradeDialog dialog = new NormalUpgradeDialog(mActivity);
            LinearLayout card = DialogViews.card(mActivity);
            TextView title = DialogViews.text(mActivity, 18, true);
            title.setText(R.string.widget_upgrade_title);
            card.addView(title);
            dialog.mContentView = DialogViews.text(mActivity, 15, false);
            dialog.mContentView.setText(description);
            card.addView(dialog.mContentView);
            TextView cancelButton = DialogViews.button(mActivity, mActivity.getString(R.string.widget_upgrade_later));
            TextView okButton = DialogViews.button(mActivity, mActivity.getString(R.string.widget_upgrade_now));
            // Dismiss runs first, then the cancel listener, if one has been set by the time of the
            // click.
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
            mDialog = dialog;
            return dialog;
        }

        /**
         * Does nothing until create has run at least once, because there is no dialog to update
         * yet.
         */
        public void setUpdateContentText(String text) {
            if (mDialog != null) {
                mDialog.mContentView.setText(text);
            }
        }

        public void setCancleButtonOnClickListener(ClickCancleButtonListener listener) {
            this.mCancleListener = listener;
        }

        public void setOkButtonOnClickListener(ClickOkButtonListener listener) {
            this.mOkListener = listener;
        }
    }
}
