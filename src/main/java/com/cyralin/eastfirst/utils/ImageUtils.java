/*
 * Compresses a bitmap to JPEG in memory and returns those bytes as a Base64 string, or null when
 * no bitmap is given.
 */
package com.cyralin.eastfirst.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片编码
 */
public class ImageUtils {

    /**
     * JPEG 压缩后 Base64 编码；bitmap 为空时返回 null
     */
    public static String encodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 80 out of 100 sets the size against the detail kept, and the stream holds the
        // compressed bytes in memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        // NO_WRAP keeps the Base64 text on one line, with no newline characters.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
