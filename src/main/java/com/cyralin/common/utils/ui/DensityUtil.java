/*
 * Converts dp to unrounded float pixels through DensityUtils.dipToPx, unlike DensityUtils.dip2px,
 * which returns a rounded int.
 */
package com.cyralin.common.utils.ui;

import android.content.Context;

import com.cyralin.common.utils.display.DensityUtils;

/**
 * dp 转像素（浮点）
 */
public class DensityUtil {

    public static float dip2px(Context context, float dp) {
        return DensityUtils.dipToPx(context, dp);
    }
}
