/*
 * Shows a short toast centered on screen through MToast, and does nothing when the context or the
 * text is null.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 居中显示的短 Toast（登录页使用）
 */
public class MToastEX {

    public static void createToast(Context context, String text) {
        if (context == null || text == null) {
            return;
        }
        MToast toast = MToast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
