/*
 * Takes a static snapshot of screen width, height and density when init runs. Until then the sizes
 * are 0 and the density is 1, and later rotation changes are not picked up unless init runs again.
 */
package com.cyralin.eastfirst.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与密度，启动时读取一次
 */
public class DisplayHelper {

    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }
}
