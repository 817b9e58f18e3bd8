/*
 * A forced-upgrade dialog whose content is built by its nested Builder: a title, the description
 * text and a single update button in a card. Tapping the button only calls the registered
 * callback; the button itself never dismisses the dialog. The Builder keeps the dialog it created,
 * so the description can be changed while the dialog is showing.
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
 * 强制升级对话框：只有“立即更新”一个按钮，点击后对话框保持显示，直到更新完成。
 */
public class ForeceUpgradeDialog extends Dialog {

    /**
     * Set by the Builder during create, since the constructor builds no views.
     */
    private TextView mContentView;

    public ForeceUpgradeDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {

        public interface ClickUpdateButtonListener {
            void onClickUpdateButton();
        }

        private Activity mActivity;
        /**
         * Stays null until create runs, so calls to setUpdateContentText before then do nothing.
         */
        private ForeceUpgradeDialog mDialog;
        private ClickUpdateButtonListener mUpdateListener;

        public Builder(Activity activity) {
            this.mActivity = activity;
        }

        public ForeceUpgradeDialog create(String description) {
            final ForeceUpgradeDialog dialog = new ForeceUpgradeDialog(mActivity);
            LinearLayout card = DialogViews.card(mActivity);
            TextView title = DialogViews.text(mActivity, 18, true);
            title.setText(R.string.widget_upgrade_title);
            card.addView(title);
            dialog.mContentView = DialogViews.text(mActivity, 15, false);
            dialog.mContentView.setText(description);
            card.addView(dialog.mContentView);
            TextView updateButton = DialogViews.button(mActivity, mActivity.getString(R.string.widget_upgrade_now));
            // The callback is read when the button is tapped, so setUpdateButtonOnClickListener
            // works before or after create.
            updateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUpdateListener != null) {
                        mUpdateListener.onClickUpdateButton();
                    }
                }
            });
            DialogViews.addButtonRow(card, updateButton);
            DialogViews.setContent(dialog, card);
            mDialog = dialog;
            return dialog;
        }

        public void setUpdateContentText(String text) {
            if (mDialog != null) {
                // Updates the text of the dialog most recently created by this Builder.
                mDialog.mContentView.setText(text);
            }
        }

        public void setUpdateButtonOnClickListener(ClickUpdateButtonListener listener) {
            this.mUpdateListener = listener;
        }
    }
}
