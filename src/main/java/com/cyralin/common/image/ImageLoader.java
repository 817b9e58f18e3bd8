package com.cyralin.common.image;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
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
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadResource(Context context, ImageView imageView, int resourceId) {
        Glide
                .with(context.getApplicationContext())
                .load(resourceId)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholder) {
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadThumbnail(Context context, ImageView imageView, String imageUrl) {
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadThumbnailWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholder) {
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .centerCrop()
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadOriginal(Context context, ImageView imageView, String imageUrl) {
        // loadOriginal and loadWithListener pass DiskCacheStrategy.SOURCE. The other loaders pass DiskCacheStrategy.ALL.
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

    public static void loadWithListener(Context context, ImageView imageView, String imageUrl, RequestListener listener) {
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .listener(listener)
                .into(imageView);
    }

    public static void loadOriginalWithPlaceholder(Context context, ImageView imageView, String imageUrl, int placeholder) {
        Glide
                .with(context.getApplicationContext())
                .load(imageUrl)
                .fitCenter()
                .placeholder(placeholder)
                .error(placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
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
        Glide
                .with(context)
                .load(imageUrl)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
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

    /**
     * 列表图：缩略图加载，带占位图
     */
    public static void loadImage(Context context, ImageView imageView, String imageUrl, int placeholder) {
        loadThumbnailWithPlaceholder(context, imageView, imageUrl, placeholder);
    }

    public static void displayImage(Context context, ImageView imageView, String imageUrl, int placeholder) {
        loadThumbnailWithPlaceholder(context, imageView, imageUrl, placeholder);
    }

    /**
     * 大图视频封面：原图加载
     */
    public static void loadVideoImage(Context context, ImageView imageView, String imageUrl, int placeholder) {
        loadOriginalWithPlaceholder(context, imageView, imageUrl, placeholder);
    }

    public static void displayVideoCover(Context context, ImageView imageView, String imageUrl, int placeholder) {
        loadOriginalWithPlaceholder(context, imageView, imageUrl, placeholder);
    }

    /**
     * 小图视频封面：缩略图加载
     */
    public static void loadSmallVideoImage(Context context, ImageView imageView, String imageUrl, int placeholder) {
        loadThumbnailWithPlaceholder(context, imageView, imageUrl, placeholder);
    }

    public static void displaySmallVideoCover(Context context, ImageView imageView, String imageUrl, int placeholder) {
        loadThumbnailWithPlaceholder(context, imageView, imageUrl, placeholder);
    }

    /**
     * 头像：圆形由 CircularImage 自己绘制，这里按原图加载
     */
    public static void loadCircleImage(Context context, ImageView imageView, String imageUrl) {
        load(context, imageView, imageUrl);
    }

    /**
     * 页面背景：模糊后的图
     */
    public static void loadBackgroundImage(Context context, ImageView imageView, String imageUrl) {
        loadBlurred(context, imageView, imageUrl);
    }

    public static void loadGif(Context context, ImageView imageView, int resourceId) {
        Glide
                .with(context.getApplicationContext())
                .load(resourceId)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(imageView);
    }

}
