/*
 * Flashes a captured image over the preview. playAnimation shows the view and runs an animation
 * loaded from a resource. When the animation ends, the view hides itself and hands its current
 * bitmap to CameraContainer's PhotoListener. The image must already be set on the view before
 * playAnimation is called.
 */
package com.dormera.yt.base.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * Shows the picture just taken over the preview for the length of an animation, then hides and
 * tells the listener that the picture was taken. It starts hidden.
 */
public class TempImageView extends ImageView {
    /**
     * Optional; while it is null the animation still hides the view, but nothing is told.
     */
    private CameraContainer.PhotoListener listener;

    public TempImageView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setListener(CameraContainer.PhotoListener listener) {
        this.listener = listener;
    }

    public void playAnimation(int animResId) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animResId);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                if (listener != null) {
                    Bitmap bitmap = null;
                    // The bitmap is taken from whatever drawable is set when the animation ends; a
                    // non-bitmap drawable, or none at all, reaches the listener as null.
                    Drawable drawable = getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                    listener.onPhotoTaken(bitmap);
                }
            }
        });
        // Made visible before the animation starts, because only the end callback hides it again.
        setVisibility(VISIBLE);
        startAnimation(animation);
    }
}
