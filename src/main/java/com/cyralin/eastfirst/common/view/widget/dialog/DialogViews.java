/*
 * Static helpers that build the shared pieces of the package's dialogs in code: a rounded vertical
 * card, padded text views, divider lines, equal-width buttons, and a bottom button row. setContent
 * puts a card in a dialog with a transparent, title-less window sized to 80% of the screen width.
 * Each colour helper checks the night-mode flag when it is called, so a view gets the colours of
 * the mode active when it was built.
 */
package com.cyralin.eastfirst.common.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyralin.eastfirst.BaseApplication;

/**
 * 本包内提示框共用的视图构造：圆角卡片、标题/正文文字、底部按钮行，颜色随日/夜间模式。
 */
final class DialogViews {

    private DialogViews() {
    }

    /**
     * Rounds to the nearest pixel: at density 3, dp(0.5) is 1.5 + 0.5, giving 2.
     */
    static int dp(Context context, float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    static int textColor() {
        return BaseApplication.isNightMode ? Color.parseColor("#888888") : Color.parseColor("#333333");
    }

    static int buttonColor() {
        return BaseApplication.isNightMode ? Color.parseColor("#3d5a80") : Color.parseColor("#1e88e5");
    }

    static int lineColor() {
        return BaseApplication.isNightMode ? Color.parseColor("#292929") : Color.parseColor("#e1e1e1");
    }

    /** 垂直排列的圆角卡片 */
    static LinearLayout card(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(BaseApplication.isNightMode ? Color.parseColor("#222222") : Color.WHITE);
        // An 8dp corner radius; at density 2 that is 16px.
        bg.setCornerRadius(dp(context, 8));
        card.setBackgroundDrawable(bg);
        return card;
    }

    static TextView text(Context context, float sizeSp, boolean bold) {
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        tv.setTextColor(textColor());
        if (bold) {
            tv.getPaint().setFakeBoldText(true);
        }
        int pad = dp(context, 16);
        // No bottom padding, so the spacing below text comes from the next view, such as the
        // button row's 16dp top margin.
        tv.setPadding(pad, pad, pad, 0);
        return tv;
    }

    static View line(Context context, boolean vertical) {
        View line = new View(context);
        line.setBackgroundColor(lineColor());
        // Never less than 1px, so the line stays visible at low density.
        int size = Math.max(1, dp(context, 0.5f));
        line.setLayoutParams(vertical ? new LinearLayout.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return line;
    }

    static TextView button(Context context, CharSequence text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(buttonColor());
        tv.setGravity(Gravity.CENTER);
        // Zero width with weight 1 splits the row equally between buttons; callers that need a
        // fixed size replace these params.
        tv.setLayoutParams(new LinearLayout.LayoutParams(0, dp(context, 46), 1));
        return tv;
    }

    /**
     * 底部按钮行：按顺序放入按钮，中间加竖线，上方加横线
     */
    static void addButtonRow(LinearLayout card, TextView... buttons) {
        Context context = card.getContext();
        LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.max(1, dp(context, 0.5f)));
        // The top line is added with its own params, which replace those set by line() and add the
        // 16dp gap above the row.
        topParams.topMargin = dp(context, 16);
        View top = line(context, false);
        card.addView(top, topParams);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A vertical line goes before every button except the first, so three buttons get two
        // separators.
        for (int i = 0; i < buttons.length; i++) {
            if (i > 0) {
                row.addView(line(context, true));
            }
            row.addView(buttons[i]);
        }
        card.addView(row);
    }

    /**
     * 把卡片放进对话框，宽度为屏幕的 80%
     */
    static void setContent(Dialog dialog, View card) {
        // Must come before setContentView, since the framework rejects feature requests once
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(card);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The width is 80% of the screen in pixels: a 1080px-wide display gives 864px.
            lp.width = (int) (card.getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
