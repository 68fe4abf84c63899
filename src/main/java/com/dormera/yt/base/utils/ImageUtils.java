/*
 * Resizes an ImageView's layout params so its drawable fills as much of the screen as fits while
 * keeping the drawable's aspect ratio.
 */
package com.dormera.yt.base.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.ImageView;

public class ImageUtils {

    public static void fitImageToView(Context context, ImageView image) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenHeight = outMetrics.heightPixels;

        Drawable drawable = image.getDrawable();

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        float screenRatio = (float)screenWidth/screenHeight;
        float ratio = (float)w/h;

        // For example, on a 1080x1920 screen a 1000x1000 drawable has the larger ratio, so height
        // becomes 1000/(1000/1080)=1080 and the view is 1080x1080; equal ratios keep the full
        // screen size.
        if (screenRatio > ratio) {
            screenWidth = (int)((float)screenHeight/h*w);
        }
        else if (screenRatio < ratio) {
            screenHeight = (int)(h/((float)w/screenWidth));
        }

        image.getLayoutParams().height = screenHeight;
        image.getLayoutParams().width = screenWidth;
    }
}
