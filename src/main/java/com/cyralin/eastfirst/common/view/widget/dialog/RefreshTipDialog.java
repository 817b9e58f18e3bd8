/*
 * Builds a one-button tip entirely in its constructor: a refresh hint and an acknowledge button
 * that only closes the dialog. It therefore needs no builder or listener and can be shown right
 * after construction.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastnews.R;

/**
 * 刷新提示框：告诉用户下拉或点击底部“新闻”可以刷新，点“知道了”关闭。
 */
public class RefreshTipDialog extends Dialog {

    public RefreshTipDialog(Context context) {
        super(context, R.style.WeslyDialog);
        LinearLayout card = DialogViews.card(context);
        TextView content = DialogViews.text(context, 15, false);
        content.setText(R.string.widget_refresh_tip);
        card.addView(content);
        TextView ok = DialogViews.button(context, context.getString(R.string.widget_i_know));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        DialogViews.addButtonRow(card, ok);
        DialogViews.setContent(this, card);
    }
}
