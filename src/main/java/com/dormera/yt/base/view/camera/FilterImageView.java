/*
 * Darkens the image while a finger is down and restores it on release, driven by the view's own
 * drawable-state changes.
 */
package com.dormera.yt.base.view.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that is dimmed while it is pressed.
 */
public class FilterImageView extends ImageView {

    public FilterImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every press and release. Black at alpha 100 of 255 with SRC_ATOP tints only the
        // image's painted pixels, so transparent areas stay clear.
        if (isPressed()) {
            setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
    }
}
