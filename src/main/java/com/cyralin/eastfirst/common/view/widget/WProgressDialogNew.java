/*
 * A variant of the loading dialog that only swaps the box background for a darker grey one with
 * smaller corners and a minimum width. Everything else is inherited.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;

/**
 * 加载中的进度框（通讯录同步使用）：较宽的深灰背景，转圈下方显示同步提示
 */
public class WProgressDialogNew extends WProgressDialog {

    public WProgressDialogNew(Context context) {
        super(context);
    }

    public static WProgressDialogNew createDialog(Context context) {
        return new WProgressDialogNew(context);
    }

    @Override
    protected void setBoxBackground(LinearLayout layout, float density) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(4 * density);
        layout.setBackgroundDrawable(bg);
        // Keeps the box at least 160dp wide (320px at density 2), so it does not shrink to the
        // spinner's width.
        layout.setMinimumWidth((int) (160 * density));
    }
}
