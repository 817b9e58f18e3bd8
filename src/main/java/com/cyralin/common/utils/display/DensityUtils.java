/*
 * Converts dp and sp sizes to pixels using the display metrics of the given context. The int
 * variants round to the nearest pixel, the float variants go through TypedValue unrounded, and the
 * text-size helpers reuse the dp path.
 */
package com.cyralin.common.utils.display;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp / sp 与像素换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }

    public static float dipToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static float spToPx(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * 字号（dp）转为 setTextSize(COMPLEX_UNIT_PX, ...) 用的像素值
     */
    public static float toTextSizePx(Context context, float size) {
        // Treating the size as dp means the result ignores the user's font scale, unlike spToPx.
        return dipToPx(context, size);
    }

    public static float getFontSizePx(Context context, float size) {
        return dipToPx(context, size);
    }
}
