/*
 * Lets the user adjust a four-cornered crop frame over a picture. Callers turn detected points
 * into keyed corners with getOrderedPoints, check them with isValidShape and pass them to
 * setPoints. The view draws the frame in dispatchDraw, moves the nearest corner while a finger
 * drags, and hands back a copy through getPoints. The view owns the points map: it is copied on
 * the way in and on the way out, and only touch handling changes it in place.
 */
package com.scanlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.dormera.yt.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four draggable corners over the picture, joined by lines. Corner keys are 0 top-left, 1
 * top-right, 2 bottom-left and 3 bottom-right. Points are in picture coordinates; the view is the
 * picture plus scanPadding on every side, so a corner is drawn at its point plus that padding.
 */
public class PolygonView extends FrameLayout {
    /**
     * Keys 0 to 3 when the shape is valid; drawing is skipped whenever any key is missing.
     */
    private Map<Integer, PointF> points = new HashMap<>();
    private Paint linePaint;
    private Paint cornerPaint;
    /**
     * In pixels, from scanPadding. It serves as the margin around the picture, the radius of the
     * corner circles and a third of the grab distance.
     */
    private float padding;
    /* The corner being dragged, or -1. */
    private int draggedCorner = -1;

    public PolygonView(Context context) {
        this(context, null);
    }

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        padding = getResources().getDimension(R.dimen.scanPadding);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.parseColor("#3F51B5"));
        linePaint.setStrokeWidth(3);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cornerPaint.setColor(Color.parseColor("#3F51B5"));
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4);
    }

    /**
     * Returns a copy of the four corners.
     */
    public Map<Integer, PointF> getPoints() {
        Map<Integer, PointF> copy = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            copy.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        return copy;
    }

    public void setPoints(Map<Integer, PointF> pointFMap) {
        points = new HashMap<>();
        for (Map.Entry<Integer, PointF> entry : pointFMap.entrySet()) {
            points.put(entry.getKey(), new PointF(entry.getValue().x, entry.getValue().y));
        }
        invalidate();
    }

    /**
     * Keys each point by the quarter it lies in around the points' centre. Two points in one
     * quarter share a key, so the map then holds fewer than four.
     */
    public Map<Integer, PointF> getOrderedPoints(List<PointF> pointFList) {
        // The centre is the mean of the points, with each point divided by size as it is added. An
        // empty list leaves both loops unrun and returns an empty map.
        PointF centre = new PointF();
        int size = pointFList.size();
        for (PointF pointF : pointFList) {
            centre.x += pointF.x / size;
            centre.y += pointF.y / size;
        }
        Map<Integer, PointF> orderedPoints = new HashMap<>();
        for (PointF pointF : pointFList) {
            int index = -1;
            // The comparisons are strict, so a point exactly level with or in line with the centre
            // gets key -1. For example, (0,0), (10,0), (0,10) and (10,10) average to (5,5) and get
            // keys 0, 1, 2 and 3.
            if (pointF.x < centre.x && pointF.y < centre.y) {
                index = 0;
            } else if (pointF.x > centre.x && pointF.y < centre.y) {
                index = 1;
            } else if (pointF.x < centre.x && pointF.y > centre.y) {
                index = 2;
            } else if (pointF.x > centre.x && pointF.y > centre.y) {
                index = 3;
            }
            // A later point in a quarter that is already used replaces the earlier one.
            orderedPoints.put(index, pointF);
        }
        return orderedPoints;
    }

    /**
     * True when all four corners are present.
     */
    public boolean isValidShape(Map<Integer, PointF> pointFMap) {
        // Both the size and the keys count, so a map holding a -1 key fails even with four
        // entries.
        return pointFMap.size() == 4 && pointFMap.containsKey(0) && pointFMap.containsKey(1)
                && pointFMap.containsKey(2) && pointFMap.containsKey(3);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!isValidShape(points)) {
            return;
        }
        // The order 0-1-3-2 walks round the frame, whereas 0-1-2-3 would draw crossing diagonals.
        drawLine(canvas, 0, 1);
        drawLine(canvas, 1, 3);
        drawLine(canvas, 3, 2);
        drawLine(canvas, 2, 0);
        for (PointF pointF : points.values()) {
            // Each circle is drawn with radius padding, so a corner at the picture's edge still
            // fits inside the view's margin.
            canvas.drawCircle(pointF.x + padding, pointF.y + padding, padding, cornerPaint);
        }
    }

    private void drawLine(Canvas canvas, int from, int to) {
        PointF start = points.get(from);
        PointF end = points.get(to);
        canvas.drawLine(start.x + padding, start.y + padding, end.x + padding, end.y + padding, linePaint);
    }

    /* Drags the corner nearest the touch; a corner stays inside the picture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Shifts the touch into picture coordinates, the space in which the points are stored.
        float x = event.getX() - padding;
        float y = event.getY() - padding;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                draggedCorner = nearestCorner(x, y);
                // Returning false when no corner is near lets the touch go to views underneath,
                // and this view then gets no further events of that gesture.
                return draggedCorner != -1;
            case MotionEvent.ACTION_MOVE:
                if (draggedCorner != -1) {
                    // The picture is the view minus padding on both sides: a 600-wide view with
                    // padding 20 keeps x between 0 and 560.
                    float maxX = getWidth() - 2 * padding;
                    float maxY = getHeight() - 2 * padding;
                    // Changes the stored point in place; copies already returned by getPoints are
                    // not affected.
                    points.get(draggedCorner).set(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                draggedCorner = -1;
                return true;
            default:
                return true;
        }
    }

    /* The nearest corner within three paddings of the point, or -1. */
    private int nearestCorner(float x, float y) {
        int nearest = -1;
        // Starts at the grab limit, so with padding 20 only corners within 60 px qualify. Because
        // the test uses <=, a later corner at an equal distance wins.
        float nearestDistance = 3 * padding;
        for (Map.Entry<Integer, PointF> entry : points.entrySet()) {
            float distance = (float) Math.hypot(entry.getValue().x - x, entry.getValue().y - y);
            if (distance <= nearestDistance) {
                nearest = entry.getKey();
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
