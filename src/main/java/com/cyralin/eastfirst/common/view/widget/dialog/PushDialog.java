/*
 * Shows a titled news-push prompt with the push content and two buttons, ignore and view. The
 * Builder reads the push info only once, inside create, so it must be set before create. The click
 * listener is read at click time instead, so it can be set later. Both buttons share one handler,
 * and the ids set on them let the listener tell them apart through v.getId().
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.common.domain.model.NewsPushInfo;
import com.cyralin.eastnews.R;

/**
 * 应用在前台时收到的新闻推送框：显示推送内容，“查看”按钮 id 为 btn_ok，“忽略”按钮 id 为 tv_cancel，
 * 两个按钮都交给 Builder 设置的点击监听处理（由调用方关闭对话框）。
 */
public class PushDialog extends Dialog {

    public PushDialog(Context context) {
        super(context, R.style.WeslyDialog);
    }

    public static class Builder {

        private Context mContext;
        private NewsPushInfo mPushInfo;
        private View.OnClickListener mClickListener;

        public Builder(Context context) {
            this.mContext = context;
        }

        public void setPushInfo(NewsPushInfo pushInfo) {
            this.mPushInfo = pushInfo;
        }

        public void setOnClickListener(View.OnClickListener listener) {
            this.mClickListener = listener;
        }

        public PushDialog create() {
            final PushDialog dialog = new PushDialog(mContext);
            LinearLayout card = DialogViews.card(mContext);
            TextView title = DialogViews.text(mContext, 18, true);
            title.setText(R.string.widget_push_title);
            card.addView(title);
            TextView content = DialogViews.text(mContext, 15, false);
            // Without push info the content line stays empty rather than failing.
            if (mPushInfo != null) {
                content.setText(mPushInfo.getContent());
            }
            card.addView(content);

            TextView cancelButton = DialogViews.button(mContext, mContext.getString(R.string.widget_push_ignore));
            cancelButton.setId(R.id.tv_cancel);
            TextView okButton = DialogViews.button(mContext, mContext.getString(R.string.widget_push_view));
            okButton.setId(R.id.btn_ok);
            // With no listener, a click on either button just closes the dialog. With a listener,
            // closing is left to that listener, which receives the clicked button.
            View.OnClickListener click = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null) {
                        mClickListener.onClick(v);
                    } else {
                        dialog.dismiss();
                    }
                }
            };
            cancelButton.setOnClickListener(click);
            okButton.setOnClickListener(click);
            DialogViews.addButtonRow(card, cancelButton, okButton);
            DialogViews.setContent(dialog, card);
            return dialog;
        }
    }
}
