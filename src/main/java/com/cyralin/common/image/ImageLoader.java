package com.cyralin.common.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.f.a.c_2;
import com.bumptech.glide.f.b.g;
import com.bumptech.glide.f.d_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.b.b_2;
import com.cyralin.common.util.BitmapTransformUtils;

/**
 * 配合glide加载图片
 */
public class ImageLoader {
    /**
     * Bound to the main looper, so the Async variants can be called from any thread and still
     * start the load on the main thread.
     */
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void load(Context context, ImageView imageView, String imageUrl) {
        // All loaders except loadBlurred pass the application context rather than the one given.
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .a(b_2.ALL)
                .a(imageView);
    }

    public static void loadResource(Context context, ImageView imageView, int resourceId) {
        i
                .b(context.getApplicationContext())
                .a(resourceId)
                .i()
                .a(b_2.ALL)
                .a(imageView);
    }

    public static void loadWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholder) {
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .a(placeholder)
                .b(placeholder)
                .a(b_2.ALL)
                .a(imageView);
    }

    public static void loadThumbnail(Context context, ImageView imageView, String imageUrl) {
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .a()
                .a(b_2.ALL)
                .a(imageView);
    }

    public static void loadThumbnailWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholder) {
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .a()
                .a(placeholder)
                .b(placeholder)
                .a(b_2.ALL)
                .a(imageView);
    }

    public static void loadOriginal(Context context, ImageView imageView, String imageUrl) {
        // loadOriginal and loadWithListener pass b_2.SOURCE. The other loaders pass b_2.ALL.
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .b()
                .a(b_2.SOURCE)
                .a(imageView);
    }

    public static void loadWithListener(Context context, ImageView imageView, String imageUrl, d_2 listener) {
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .b()
                .a(b_2.SOURCE)
                .a(listener)
                .a(imageView);
    }

    public static void loadOriginalWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholder) {
        i
                .b(context.getApplicationContext())
                .a(imageUrl)
                .b()
                .a(placeholder)
                .b(placeholder)
                .a(b_2.ALL)
                .a(imageView);
    }

    /**
     * Returns at once. The load runs later on the main thread with the placeholder as given.
     */
    public static void loadOriginalAsync(final Context context, final ImageView imageView, final String imageUrl, final int placeholder) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                loadOriginalWithPlaceholder(context.getApplicationContext(), imageView, imageUrl, placeholder);
            }
        };
        mainHandler.post(call);
    }

    public static void loadThumbnailAsync(final Context context, final ImageView imageView, final String imageUrl, final int placeholder) {
        Runnable call = new Runnable() {
            @Override
            public void run() {
                loadThumbnailWithPlaceholder(context.getApplicationContext(), imageView, imageUrl, placeholder);
            }
        };
        mainHandler.post(call);
    }

    /**
     * Marked for API 17, so callers on older releases must not use it.
     */
    @TargetApi(17)
    public static void loadBlurred(Context context, final ImageView imageView, String imageUrl) {
        i
                .b(context)
                .a(imageUrl)
                .h()
                .a(new g<Bitmap>() {
                    @Override
                    public void a(Bitmap bitmap, c_2<? super Bitmap> glideAnimation) {
                        // A null bitmap leaves the view untouched. Otherwise the view is switched
                        // to CENTER_CROP before the blurred bitmap is set.
                        if (bitmap != null) {
                            bitmap = BitmapTransformUtils.blur(bitmap, 50, true);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
    }

}
