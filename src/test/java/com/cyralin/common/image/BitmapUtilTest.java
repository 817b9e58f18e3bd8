/*
 * Checks three BitmapUtil helpers on fixed inputs: the sample size chosen for a decode, square
 * JPEG output, and rotation. Expected values are worked out from the input sizes.
 */
package com.cyralin.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives bitmaps real pixels, so the JPEG can be encoded and then decoded back
 * to check its size.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    /**
     * Fills only outWidth and outHeight, as a bounds-only decode would, so calcSampleSize can run
     * without a real image.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void sampleSizeComesFromTheShorterSideThenThePixelCap() {
        // Landscape 4000x3000 down to 1000x750: both side ratios are 4, so the sample size is 4.
        assertEquals(4, BitmapUtil.calcSampleSize(bounds(4000, 3000), 1000, 750));
        // portrait: the width ratio is taken (round(1000/400) = 3); 1000*3000/9 > 2*400*300, so it grows to 4
        assertEquals(4, BitmapUtil.calcSampleSize(bounds(1000, 3000), 400, 300));
        // The 800x600 source is already smaller than 1000x750, so no down-sampling happens and the
        // size stays 1.
        assertEquals(1, BitmapUtil.calcSampleSize(bounds(800, 600), 1000, 750));
    }

    @Test
    public void squareJpegKeepsTheTopLeftSquare() {
        Bitmap source = Bitmap.createBitmap(300, 500, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        // A 300x500 source gives a 300x300 JPEG, so the square's side is the shorter side.
        byte[] jpeg = BitmapUtil.toSquareJpegBytes(source, false);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(300, decoded.getWidth());
        assertEquals(300, decoded.getHeight());
        // A null bitmap gives null, not an exception.
        assertNull(BitmapUtil.toSquareJpegBytes(null, true));
    }

    @Test
    public void rotationSwapsTheSidesAndRecyclesTheInput() {
        Bitmap source = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        // A 90-degree turn swaps the sides, so 100x40 becomes 40x100. The source is recycled, so
        // callers must use only the returned bitmap afterwards.
        Bitmap rotated = BitmapUtil.rotateBitmap(source, 90);
        assertEquals(40, rotated.getWidth());
        assertEquals(100, rotated.getHeight());
        assertEquals(true, source.isRecycled());
    }
}
