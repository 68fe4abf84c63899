/*
 * Stand-in for the work of the scanner's native library (libScanner.so, built on OpenCV), which
 * can't be had: scanner.c beside it hands each native method of com.scanlibrary.ScanActivity on
 * to the method of the same name here. It works on the framework Bitmap's pixels alone
 * (getPixels, setPixels), so it runs in Robolectric's legacy graphics as in its native graphics:
 * the corners found are the picture's own, the crop is a perspective crop by the four points
 * (each pixel of the result is taken from the point of the picture that it maps back to), and the
 * filters change the pixels (magic colour: contrast and brightness boost; grey: luminance; black
 * and white: threshold at the picture's mean luminance).
 */
package com.dormera.stub.scanner;

import android.graphics.Bitmap;
import android.graphics.Color;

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
        int width = Math.max(1, (int) Math.max(Math.hypot(x2 - x1, y2 - y1), Math.hypot(x4 - x3, y4 - y3)));
        int height = Math.max(1, (int) Math.max(Math.hypot(x3 - x1, y3 - y1), Math.hypot(x4 - x2, y4 - y2)));
        // The projective map of the unit square onto the quadrilateral (u, v) -> ((a u + b v + x1) / w,
        // (d u + e v + y1) / w), w = g u + h v + 1, taking (0, 0), (1, 0), (1, 1), (0, 1) to the
        // top-left, top-right, bottom-right and bottom-left corners.
        float dx1 = x2 - x4, dx2 = x3 - x4, dx3 = x1 - x2 + x4 - x3;
        float dy1 = y2 - y4, dy2 = y3 - y4, dy3 = y1 - y2 + y4 - y3;
        float det = dx1 * dy2 - dx2 * dy1;
        float g = det == 0 ? 0 : (dx3 * dy2 - dx2 * dy3) / det;
        float h = det == 0 ? 0 : (dx1 * dy3 - dx3 * dy1) / det;
        float a = x2 - x1 + g * x2, b = x3 - x1 + h * x3, d = y2 - y1 + g * y2, e = y3 - y1 + h * y3;
        int[] source = pixels(bitmap);
        int[] pixels = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                float u = (column + 0.5f) / width;
                float v = (row + 0.5f) / height;
                float w = g * u + h * v + 1;
                int x = clamp((int) ((a * u + b * v + x1) / w), bitmap.getWidth());
                int y = clamp((int) ((d * u + e * v + y1) / w), bitmap.getHeight());
                pixels[row * width + column] = source[y * bitmap.getWidth() + x];
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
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

    private static int clamp(int value, int size) {
        return Math.max(0, Math.min(size - 1, value));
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
