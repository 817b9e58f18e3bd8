/*
 * Animates falling, spinning copies of one bitmap. addFlakes gives each flake a random size, a
 * start above the top edge, a fall speed and a spin. Each onDraw advances all flakes by the time
 * since the previous frame. The next frame is scheduled only while flakes remain and the view has
 * a parent, so clearFlakes stops the animation.
 */
package com.cyralin.eastfirst.common.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyralin.eastnews.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 红包雨：金币图片从顶部落下，每片有自己的速度和旋转，落出底部后回到顶部重新落下。
 */
public class FlakeView extends View {

    private static class Flake {
        float x;
        float y;
        float rotation;
        float speed;
        float rotationSpeed;
        int size;
    }

    private final List<Flake> mFlakes = new ArrayList<>();
    private final Random mRandom = new Random();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap mBitmap;
    /**
     * Time of the previous frame in milliseconds; 0 means the next frame moves nothing and only
     * starts the clock.
     */
    private long mLastTime;

    public FlakeView(Context context) {
        super(context);
        mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.notice_gold);
    }

    /**
     * 增加 quantity 片金币
     */
    public void addFlakes(int quantity) {
        float density = getResources().getDisplayMetrics().density;
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        if (mFlakes.isEmpty()) {
            // Restarting from an empty list zeroes the clock, so the first frame does not apply
            // the whole idle gap as one jump.
            mLastTime = 0;
        }
        for (int i = 0; i < quantity; i++) {
            Flake flake = new Flake();
            // At density 2 the size is (20..39) x 2 = 40..78 px; speed is 50..200 dp per second,
            // spin is -45..45 degrees per second, and the start angle is -90..90 degrees.
            flake.size = (int) ((20 + mRandom.nextInt(20)) * density);
            flake.x = mRandom.nextFloat() * Math.max(1, width - flake.size);
            // Starts fully above the top edge and up to 200 dp higher, so flakes enter at
            // staggered times.
            flake.y = -flake.size - mRandom.nextFloat() * 200 * density;
            flake.speed = (50 + mRandom.nextFloat() * 150) * density;
            flake.rotation = mRandom.nextFloat() * 180 - 90;
            flake.rotationSpeed = mRandom.nextFloat() * 90 - 45;
            mFlakes.add(flake);
        }
        invalidate();
    }

    public int getNumFlakes() {
        return mFlakes.size();
    }

    public void clearFlakes() {
        mFlakes.clear();
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mLastTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = System.currentTimeMillis();
        float secs = mLastTime == 0 ? 0 : (now - mLastTime) / 1000f;
        mLastTime = now;
        for (Flake flake : mFlakes) {
            flake.y += flake.speed * secs;
            // A flake past the bottom wraps to just above the top and keeps its x, speed and size.
            if (flake.y > getHeight()) {
                flake.y = -flake.size;
            }
            flake.rotation += flake.rotationSpeed * secs;
            if (mBitmap != null) {
                canvas.save();
                canvas.translate(flake.x + flake.size / 2f, flake.y + flake.size / 2f);
                canvas.rotate(flake.rotation);
                // Translating to the centre, rotating, then scaling the bitmap to size x size and
                // drawing it centred makes the flake spin about its own middle.
                canvas.scale(flake.size / (float) mBitmap.getWidth(), flake.size / (float) mBitmap.getHeight());
                canvas.drawBitmap(mBitmap, -mBitmap.getWidth() / 2f, -mBitmap.getHeight() / 2f, mPaint);
                canvas.restore();
            }
        }
        if (!mFlakes.isEmpty() && getParent() != null) {
            postInvalidateOnAnimation();
        }
    }
}
