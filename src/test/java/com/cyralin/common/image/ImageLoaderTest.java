/*
 * Writes small PNGs to temp files, loads them into ImageViews through ImageLoader, and checks what
 * each view ends up holding. The blurred load is checked for its scale type and bitmap size. The
 * async thumbnail load is checked to do nothing until the main looper runs. Each test builds its
 * own Activity as the context. Loads finish asynchronously, so one test polls with idleUntil and
 * the other idles the main looper itself.
 */
package com.cyralin.common.image;

import static com.cyralin.eastfirst.business.newsdetail.NewsDetailJobsTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    /**
     * Returns the path of a solid red PNG of the given size. The stream is closed before
     * returning, so the file is complete when the loader reads it.
     */
    private static String pngFile(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void blurredLoadSwitchesToCenterCropAndSetsTheBlurredBitmap() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ImageView view = new ImageView(activity);
        // Starting from FIT_XY makes the switch to CENTER_CROP visible in the assertion.
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        ImageLoader.loadBlurred(activity, view, pngFile(40, 30));
        // Polls until the load has put a drawable on the view. That drawable is then checked.
        idleUntil(() -> view.getDrawable() != null);

        assertEquals(ImageView.ScaleType.CENTER_CROP, view.getScaleType());
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The blurred bitmap keeps the source size, 40x30.
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void asyncLoadReturnsAtOnceAndStartsOnTheMainThreadLater() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ImageView view = new ImageView(activity);

        // The call returns before any work is done: the load is only posted to the main looper.
        ImageLoader.loadThumbnailAsync(activity, view, pngFile(20, 20), 0);
        // nothing has touched the view yet: Glide tags the view with its request when the load starts
        assertNull(view.getTag());
        // Running the queued main-looper tasks starts the load, and Glide then tags the view with
        // its Request.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view.getTag());
        assertTrue(view.getTag() instanceof com.bumptech.glide.request.Request);
    }
}
