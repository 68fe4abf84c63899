/*
 * Passes bitmaps between screens through the media store. getUri saves a bitmap as a new image
 * entry and returns its Uri, and getBitmap opens such a Uri and decodes it again.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Hands pictures between the scan screens by Uri. getUri stores the bitmap in the media store,
 * and ScanResultFragment deletes that entry again once it has read it.
 */
public class Utils {

    /**
     * Decodes the picture behind a content or file Uri.
     */
    public static Bitmap getBitmap(Context context, Uri uri) throws IOException {
        // The stream is closed in the finally block even when decoding throws. BitmapFactory
        // returns null instead of throwing when the bytes are not an image.
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /**
     * Saves the bitmap as a JPEG in the media store and returns its content Uri.
     */
    public static Uri getUri(Context context, Bitmap bitmap) {
        // Each call adds a new media store entry titled "Title" with no description, and the
        // returned string is parsed into a Uri.
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }
}
