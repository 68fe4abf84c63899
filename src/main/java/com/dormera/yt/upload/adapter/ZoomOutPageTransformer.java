package com.dormera.yt.upload.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink toward minScale as they move away from the centre and are held at minScale once
 * fully off-screen.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    /**
     * Static, so changing it affects every instance.
     */
    private static float minScale = 0.9f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(minScale);
            view.setScaleY(minScale);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(minScale, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            if (position < 0) {
                // For example, at position 0.05 scaleFactor is 0.95. A 1000x1600 page gives
                // horzMargin 25 and vertMargin 40, so the translation is -25 + 20 = -5 on the
                // right-hand side.
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between minScale and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(minScale);
            view.setScaleY(minScale);
        }
    }
}
