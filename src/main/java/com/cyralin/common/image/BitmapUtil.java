package com.cyralin.common.image;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import com.cyralin.common.utils.net.NetworkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class BitmapUtil {

    private static final String saveDir = Environment.getExternalStorageDirectory() + "/duobao/";

    /**
     * Crops the top-left square with side min(width, height), so 300×500 gives the top 300×300. It
     * encodes that square as JPEG at quality 100, and RGB_565 drops transparency. A null bitmap
     * returns null, and with needRecycle the input is recycled.
     */
    public static byte[] toSquareJpegBytes(Bitmap bmp, boolean needRecycle) {
        if (bmp != null) {
            int w, h;
            if (bmp.getHeight() > bmp.getWidth()) {
                w = bmp.getWidth();
                h = bmp.getWidth();
            } else {
                w = bmp.getHeight();
                h = bmp.getHeight();
            }
            Bitmap returnBm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(returnBm);
            while (true) {
                canvas.drawBitmap(bmp, new Rect(0, 0, w, h), new Rect(0, 0, w, h), null);
                if (needRecycle)
                    bmp.recycle();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                returnBm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                returnBm.recycle();
                byte[] result = stream.toByteArray();
                try {
                    // Closing a ByteArrayOutputStream has no effect, so the loop returns on its
                    // first pass.
                    stream.close();
                    return result;
                } catch (Exception e) {
                    w = bmp.getHeight();
                    h = bmp.getHeight();
                }
            }
        }
        return null;
    }

    /**
     * Lossless PNG bytes of the whole bitmap, or null for a null bitmap.
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        byte[] result = null;
        if (bmp != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            result = stream.toByteArray();
        }
        return result;
    }

    /**
     * 解码base64图片
     */
    public static Bitmap decodeBase64(String base64Pic) {
        // Malformed Base64 throws IllegalArgumentException, and bytes that are not an image give
        // null.
        byte[] decodedString = Base64.decode(base64Pic, Base64.DEFAULT);
        Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0,
                decodedString.length);
        return decodedByte;
    }

    // Read file to Bitmap
    public static Bitmap loadScaledBitmap(Context context, Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        // The uri must resolve to a local file through uriToFile. The decoded bitmap is then
        // turned upright from its EXIF orientation.
        final File photoFile = uriToFile(context, uri);
        return rotateBitmap(decodeScaledBitmap(context, Uri.fromFile(photoFile), reqWidth, reqHeight),
                readExifRotation(photoFile.getAbsolutePath()));
    }

    /**
     * Two passes: the first reads only the bounds to pick a sample size, the second decodes. The
     * second pass reads by path, so the uri must be a file uri whose path is the real one.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri, int reqWidth, int reqHeight)
            throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        final ContentResolver resolver = context.getContentResolver();
        final InputStream in = resolver.openInputStream(uri);
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        options.inSampleSize = calcSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(uri.getPath(), options);
    }

    /**
     * The ratio comes from the shorter side, then grows until the pixels are at most twice the
     * request. For 4000×3000 at 1000×750: round(3000/750) = 4, and 12,000,000/16 = 750,000 is
     * within the 1,500,000 cap, so 4. Images within the request give 1.
     */
    public static int calcSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > reqWidth || height > reqHeight) {
            // Calculate ratios of height and width to requested height and width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Content URIs resolve through the MediaStore DATA column and file URIs by dropping the
     * prefix. Other schemes, a null cursor or a null path give null. The uri must have a scheme.
     */
    public static File uriToFile(Context context, Uri selectedVideoUri) {
        File file = null;
        if (selectedVideoUri.getScheme().toString().compareTo("content") == 0) {
            String videoPath = null;
            Cursor cursor = context.getContentResolver().query(selectedVideoUri, null, null, null, null);
            if (cursor != null) {
                int idx = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (cursor.moveToFirst() && idx >= 0)
                    videoPath = cursor.getString(idx);
                cursor.close();
                if (videoPath != null)
                    file = new File(videoPath);
            }
        } else if (selectedVideoUri.getScheme().toString().compareTo("file") == 0) {
            file = new File(selectedVideoUri.getPath());
        }
        return file;
    }

    /**
     * Only the three plain rotations map to degrees. Normal, flipped, missing or unreadable EXIF
     * give 0.
     */
    public static int readExifRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * On OutOfMemoryError the input comes back unrotated. When a new bitmap is made, the input is
     * recycled, so callers must use only the returned one.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        // OutOfMemoryError is possible
        Bitmap rotatedBitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        try {
            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
        }
        if (rotatedBitmap == null) {
            rotatedBitmap = bitmap;
        }
        if (bitmap != rotatedBitmap) {
            bitmap.recycle();
        }
        return rotatedBitmap;
    }

    /**
     * 根据图片的路径获取一张图片
     */
    public static Bitmap downloadBitmap(String url, Context mContext) {
        // This is a blocking network read and belongs off the main thread, where Android throws
        // NetworkOnMainThreadException. It returns null when offline, on I/O errors, or for data
        // that is not an image.
        boolean network = NetworkUtils.isNetworkAvailable(mContext);
        Bitmap bitmap = null;
        if (network) {
            try {
                URL url2 = new URL(url);
                HttpURLConnection con = (HttpURLConnection) url2.openConnection();
                con.setDoInput(true);
                con.connect();
                InputStream is = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
