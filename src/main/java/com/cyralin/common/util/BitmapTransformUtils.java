package com.cyralin.common.util;

import android.graphics.Bitmap;

/**
 * 位图模糊（盒式模糊，横竖各一遍，半径 radius）
 */
public class BitmapTransformUtils {

    /**
     * @param canReuseInBitmap true 时直接在传入的位图上模糊（位图须可修改），否则先复制一份
     */
    public static Bitmap blur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (bitmap == null || radius < 1) {
            return sentBitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        boxPass(pix, tmp, w, h, radius, true);
        boxPass(tmp, pix, w, h, radius, false);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    private static void boxPass(int[] src, int[] dst, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            long a = 0, rr = 0, g = 0, b = 0;
            int count = 0;
            for (int i = -r; i <= r; i++) {
                int k = Math.min(Math.max(i, 0), len - 1);
                int c = src[index(line, k, w, horizontal)];
                a += (c >>> 24); rr += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
                count++;
            }
            for (int i = 0; i < len; i++) {
                dst[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (rr / count) << 16 | (g / count) << 8 | (b / count));
                int out = Math.min(Math.max(i - r, 0), len - 1);
                int in = Math.min(i + r + 1, len - 1);
                int co = src[index(line, out, w, horizontal)];
                int ci = src[index(line, in, w, horizontal)];
                a += (ci >>> 24) - (co >>> 24);
                rr += ((ci >> 16) & 0xff) - ((co >> 16) & 0xff);
                g += ((ci >> 8) & 0xff) - ((co >> 8) & 0xff);
                b += (ci & 0xff) - (co & 0xff);
            }
        }
    }

    private static int index(int line, int i, int w, boolean horizontal) {
        return horizontal ? line * w + i : i * w + line;
    }
}
