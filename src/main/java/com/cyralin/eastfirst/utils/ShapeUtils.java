/*
 * Builds rounded GradientDrawable backgrounds from a fill color and corner radius, optionally with
 * a border or an alpha, and sets drawables as view backgrounds. Corner radii are given in dp and
 * converted to pixels using the application context from AppUtils.
 */
package com.cyralin.eastfirst.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyralin.common.utils.display.DensityUtils;

public class ShapeUtils {
    public static GradientDrawable createRoundedStrokeDrawable(int color, int strokeColor, int radius, int width) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(DensityUtils.dipToPx(AppUtils.getContext(), radius));
        // The stroke width goes straight to setStroke, so unlike the radius it is in pixels, not
        // dp.
        gradientDrawable.setStroke(width, strokeColor);
        return gradientDrawable;
    }

    public static GradientDrawable createRoundedDrawable(int color, int radius) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(DensityUtils.dipToPx(AppUtils.getContext(), radius));
        return gradientDrawable;
    }

    public static GradientDrawable createRoundedAlphaDrawable(int color, int radius, int alpha){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(color);
        gradientDrawable.setCornerRadius(DensityUtils.dipToPx(AppUtils.getContext(), radius));
        // Alpha applies to the whole drawable, from 0 for fully transparent to 255 for opaque.
        gradientDrawable.setAlpha(alpha);
        return gradientDrawable;
    }

    /**
     * All three overloads do the same thing; the separate signatures only fix which view types are
     * accepted.
     */
    public static void setBackground(TextView targetView, Drawable drawable){
        targetView.setBackgroundDrawable(drawable);
    }

    public static void setBackground(RelativeLayout layout, Drawable drawable) {
        layout.setBackgroundDrawable(drawable);
    }

    public static void setBackground(LinearLayout layout, Drawable drawable) {
        layout.setBackgroundDrawable(drawable);
    }
}
