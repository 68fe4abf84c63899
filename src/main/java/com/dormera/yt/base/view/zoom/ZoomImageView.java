/*
 * Zooms and pans the drawn picture with one matrix that is applied to the canvas before the base
 * view draws. Pinch and double-tap change the matrix through the scale and gesture detectors, and
 * drags move it. Every change goes through keepInside, which shifts the picture back over the view
 * and redraws. The scale field mirrors the matrix's zoom, so the limits and the "is zoomed" checks
 * need no matrix reads, and it must change together with each matrix change.
 */
package com.dormera.yt.base.view.zoom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A Fresco image view that zooms its picture: pinch to zoom between 1x and 3x, double-tap to go
 * to 2x at the tapped point or back to 1x, and drag to move a zoomed picture. While zoomed it
 * keeps the touches from its parent, so a pager does not turn the page.
 */
public class ZoomImageView extends SimpleDraweeView {
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /**
     * Maps view coordinates to drawn coordinates; the identity matrix means 1x with no offset.
     */
    private Matrix zoomMatrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is clamped through the total. At scale 2.5, a factor of 1.5 would
                // give 3.75, so newScale becomes 3 and the applied factor becomes 1.2, landing
                // exactly on MAX_SCALE.
                float newScale = Math.max(1f, Math.min(scale * factor, MAX_SCALE));
                factor = newScale / scale;
                scale = newScale;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Any zoom above 1x, even a pinch to 1.3x, snaps back to the identity. At 1x the
                // tapped point stays fixed while the picture doubles around it.
                if (scale > 1f) {
                    zoomMatrix.reset();
                    scale = 1f;
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                    scale = DOUBLE_TAP_SCALE;
                }
                keepInside();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags at 1x are consumed but ignored; the parent can still take them, because
                // onTouchEvent lets it intercept at 1x.
                if (scale > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                }
                return true;
            }
        });
    }

    /* Moves the zoomed picture back so that it always covers the whole view. */
    private void keepInside() {
        RectF rect = new RectF(0, 0, getWidth(), getHeight());
        zoomMatrix.mapRect(rect);
        float dx = 0;
        float dy = 0;
        // At scale 1 or more the mapped rect is at least as large as the view, so at most one side
        // per axis can show a gap. For example, on a 400-wide view at 2x, left at 50 gives dx -50,
        // and right at 350 gives dx 50.
        if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Re-evaluated on every event: a zoom or a second finger keeps the parent from
            // intercepting, while a one-finger drag at 1x can still be taken by it.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Always true, so this view receives the rest of every gesture that the detectors need.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saveCount = canvas.save();
        // The save and restore around the concat keep the zoom from reaching anything drawn after
        // this view.
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
