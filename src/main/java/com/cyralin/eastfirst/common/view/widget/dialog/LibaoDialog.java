/*
 * A gift dialog built in code: a card with a gift image, a title and an "open" button, with a
 * close icon in the top-right corner of a frame. A tap on the card or the open button dismisses
 * the dialog and then calls the content listener with the tapped view. The close icon only
 * dismisses.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 新手礼包（红包）引导框：点击内容区域关闭对话框并回调，右上角关闭按钮只关闭。
 */
public class LibaoDialog extends Dialog {

    /**
     * Optional; when it is null, content taps only close the dialog.
     */
    private View.OnClickListener mContentClickListener;

    public LibaoDialog(Context context) {
        super(context, R.style.WeslyDialog);
        initView(context);
    }

    private void initView(Context context) {
        FrameLayout root = new FrameLayout(context);
        LinearLayout card = DialogViews.card(context);
        // Centres the 96dp gift image and the other children horizontally in the card.
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = DialogViews.dp(context, 16);
        card.setPadding(pad, pad, pad, pad);

        ImageView gift = new ImageView(context);
        gift.setImageResource(R.drawable.ic_task_center_month_gift_unopen_day);
        card.addView(gift, new LinearLayout.LayoutParams(DialogViews.dp(context, 96), DialogViews.dp(context, 96)));

        TextView title = DialogViews.text(context, 18, true);
        title.setText(R.string.widget_libao_title);
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        TextView open = DialogViews.button(context, context.getString(R.string.widget_libao_open));
        open.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DialogViews.dp(context, 46)));
        card.addView(open);

        // One handler is shared by the card and the open button, so both behave alike; v tells the
        // listener which one was tapped.
        View.OnClickListener contentClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs after the dialog has closed.
                dismiss();
                if (mContentClickListener != null) {
                    mContentClickListener.onClick(v);
                }
            }
        };
        card.setOnClickListener(contentClick);
        open.setOnClickListener(contentClick);
        // The card fills the frame's width, and setContent later sizes the window to 80% of the
        // screen.
        root.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        ImageView close = new ImageView(context);
        close.setImageResource(R.drawable.news_close_day);
        close.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Added after the card, so the frame draws it on top and it receives taps in its 40dp
        // corner area before the card does.
        root.addView(close, new FrameLayout.LayoutParams(DialogViews.dp(context, 40), DialogViews.dp(context, 40),
                Gravity.TOP | Gravity.RIGHT));
        DialogViews.setContent(this, root);
    }

    /**
     * Can be set any time before a tap, because the shared handler reads the field when it runs.
     */
    public void setOnContentClickListener(View.OnClickListener listener) {
        this.mContentClickListener = listener;
    }
}
