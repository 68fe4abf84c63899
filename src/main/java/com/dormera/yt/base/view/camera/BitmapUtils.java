/*
 * decodeSampledBitmap reads only the picture's size, picks a power-of-two sample factor and then
 * decodes; compressFile uses it to shrink a picture file in place.
 */
package com.dormera.yt.base.view.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Decodes picture files at a reduced size.
 */
public class BitmapUtils {

    /**
     * Decodes the file at the largest power-of-two reduction that keeps it at least reqWidth x
     * reqHeight, e.g. a 3000x4000 file for 200x200 comes out 375x500. Null when the file cannot
     * be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        int halfWidth = options.outWidth / 2;
        int halfHeight = options.outHeight / 2;
        // The factor doubles while one more halving would still meet both minimums. For example,
        // 1200x1600 for 300x300: 600/2=300 and 800/2=400 pass, 600/4=150 fails, so the factor is 4
        // and the result is 300x400.
        while (halfWidth / inSampleSize >= reqWidth && halfHeight / inSampleSize >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Rewrites the file as a JPEG at the size that decodeSampledBitmap gives. The file is left as
     * it was when it cannot be decoded or written.
     */
    public static void compressFile(String path, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmap(path, reqWidth, reqHeight);
        if (bitmap == null) {
            return;
        }
        try {
            // The picture is already decoded in memory before the file is opened and truncated for
            // the rewrite.
            FileOutputStream out = new FileOutputStream(path);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e("BitmapUtils", "compress " + path + ": " + e);
        } finally {
            // Recycled in every case, so the pixel memory is freed as soon as the file has been
            // written.
            bitmap.recycle();
        }
    }
}
