/*
 * Stand-in for the work of the scanner's native library (libScanner.so, built on OpenCV), which
 * can't be had: scanner.c beside it hands each native method of com.scanlibrary.ScanActivity on
 * to the method of the same name here. It works on the framework's Bitmap, Canvas and Matrix:
 * the corners found are the picture's own, the crop is a perspective crop by the four points, and
 * the filters change the pixels (magic colour: contrast and brightness boost; grey: luminance;
 * black and white: threshold at the picture's mean luminance). The crop draws through Canvas, so
 * it needs Robolectric's native graphics (@GraphicsMode NATIVE).
 */
package com.dormera.stub.scanner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class NativeScanner {

    /** The four corners' x values, then their y values: the picture's own corners. */
    public static float[] getPoints(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        return new float[]{0, width, 0, width, 0, 0, height, height};
    }

    /**
     * The quadrilateral top-left (x1, y1), top-right (x2, y2), bottom-left (x3, y3), bottom-right
     * (x4, y4) of the bitmap, straightened into a rectangle as wide and high as its longer sides.
     */
    public static Bitmap getScannedBitmap(Bitmap bitmap, float x1, float y1, float x2, float y2,
                                          float x3, float y3, float x4, float y4) {
        int width = (int) Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3));
        int height = (int) Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2));
        Matrix matrix = new Matrix();
        matrix.setPolyToPoly(new float[]{x1, y1, x2, y2, x4, y4, x3, y3}, 0,
                new float[]{0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap result = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        new Canvas(result).drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /** Each colour channel c becomes 1.9 c - 80, as the scanner's magic colour does. */
    public static Bitmap getMagicColorBitmap(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = Color.argb(Color.alpha(p), boost(Color.red(p)), boost(Color.green(p)), boost(Color.blue(p)));
        }
        return bitmap(bitmap, pixels);
    }

    /** Each pixel becomes the grey of its luminance. */
    public static Bitmap getGrayBitmap(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), grey, grey, grey);
        }
        return bitmap(bitmap, pixels);
    }

    /** Each pixel becomes white at or above the picture's mean luminance, else black. */
    public static Bitmap getBWBitmap(Bitmap bitmap) {
        int[] pixels = pixels(bitmap);
        long sum = 0;
        for (int pixel : pixels) {
            sum += luminance(pixel);
        }
        int threshold = pixels.length == 0 ? 0 : (int) (sum / pixels.length);
        for (int i = 0; i < pixels.length; i++) {
            int value = luminance(pixels[i]) >= threshold ? 255 : 0;
            pixels[i] = Color.argb(Color.alpha(pixels[i]), value, value, value);
        }
        return bitmap(bitmap, pixels);
    }

    private static int boost(int channel) {
        return Math.max(0, Math.min(255, Math.round(channel * 1.9f - 80)));
    }

    private static int luminance(int pixel) {
        return Math.round(0.299f * Color.red(pixel) + 0.587f * Color.green(pixel) + 0.114f * Color.blue(pixel));
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    /* A new bitmap of the source's size holding the pixels. */
    private static Bitmap bitmap(Bitmap source, int[] pixels) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }
}
