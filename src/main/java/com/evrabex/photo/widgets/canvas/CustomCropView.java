/*
 * Records a freehand outline over a bitmap. A touch-down starts a new point list and path, each
 * move extends both, and lifting clears the drawn line, then calls the callback if more than two
 * points were gathered, so the owner can read getPoints(). The path only shows the stroke; points
 * keeps the outline after the lift.
 */
package com.evrabex.photo.widgets.canvas;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A freehand lasso over a bitmap drawn at 0,0, so the outline's view coordinates are bitmap
 * coordinates. Lifting the finger closes the outline and calls CropCallback.onCropComplete.
 */
public class CustomCropView extends View {

    public interface CropCallback {
        void onCropComplete();
    }

    public Bitmap bitmap;
    public CropCallback callback;
    public List<Point> points = new ArrayList<>();
    public Path path = new Path();
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomCropView(Context context) {
        super(context);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3);
    }

    /** null releases the bitmap. */
    public void setData(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setCallback(CropCallback callback) {
        this.callback = callback;
    }

    public List<Point> getPoints() {
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
        canvas.drawPath(path, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new list rather than clear(), so a list handed out earlier by getPoints()
                // keeps its outline.
                points = new ArrayList<>();
                path.reset();
                path.moveTo(x, y);
                // Coordinates are cut to whole pixels, e.g. 10.7 becomes 10.
                points.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new Point((int) x, (int) y));
                break;
            case MotionEvent.ACTION_UP:
                path.reset();
                // A tap gives one point and a tiny stroke two, and neither reports.
                if (points.size() > 2 && callback != null) {
                    callback.onCropComplete();
                }
                break;
        }
        invalidate();
        // Returning true on the down event keeps the moves and the lift coming to this view.
        return true;
    }
}
