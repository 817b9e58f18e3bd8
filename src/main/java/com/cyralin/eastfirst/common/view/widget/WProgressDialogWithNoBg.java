/*
 * A variant of the loading dialog whose box has no background, leaving only the spinner and any
 * text over the transparent window.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;

/**
 * 无背景的加载框：只在屏幕中央显示转圈
 */
public class WProgressDialogWithNoBg extends WProgressDialog {

    public WProgressDialogWithNoBg(Context context) {
        super(context);
    }

    public static WProgressDialogWithNoBg createDialog(Context context) {
        return new WProgressDialogWithNoBg(context);
    }

    @Override
    protected void setBoxBackground(LinearLayout layout, float density) {
        // Replaces the parent's rounded dark drawable with a transparent colour instead of leaving
        // the layout's background unset.
        layout.setBackgroundColor(Color.TRANSPARENT);
    }
}
