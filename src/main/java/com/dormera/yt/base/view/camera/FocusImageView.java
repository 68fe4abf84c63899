/*
 * Places a focus mark so that its centre sits on a touched point, by rewriting its own margins in
 * the parent's layout. It stays hidden until the first startFocus.
 */
package com.dormera.yt.base.view.camera;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The focus mark that CameraContainer shows where the preview was touched. It starts hidden.
 */
public class FocusImageView extends ImageView {
    /**
     * Resource that startFocus shows. It is read on every call, so set it before the first one.
     */
    private int focusImg;
    /**
     * The mark for a finished focus; CameraContainer shows it itself when the focus succeeds.
     */
    private int focusSucceedImg;

    public FocusImageView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setFocusImg(int focusImg) {
        this.focusImg = focusImg;
    }

    public void setFocusSucceedImg(int focusSucceedImg) {
        this.focusSucceedImg = focusSucceedImg;
    }

    /**
     * Shows the focusing mark centred on the point, in the coordinates of the parent.
     */
    public void startFocus(Point point) {
        // The cast needs margin layout params from the parent, and the centring uses params.width
        // and height, so these must be fixed pixel sizes: a width of 80 at x 300 gives leftMargin
        // 260.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
        params.leftMargin = point.x - params.width / 2;
        params.topMargin = point.y - params.height / 2;
        setLayoutParams(params);
        setImageResource(focusImg);
        setVisibility(VISIBLE);
    }
}
