/*
 * Keeps a list of stickers, draws them in list order with a white frame around the selected one,
 * and edits the selected sticker's matrix from touches. Each stored matrix holds the sticker's
 * size in picture pixels and its screen position. getDrawMatrix enlarges it by the shared scale
 * about the point where the stored matrix puts the bitmap's origin, and both drawing and hit
 * testing use that result. A gesture is taken only if its ACTION_DOWN lands on a sticker. The
 * pointer values kept from the previous event turn each move into a step of dragging, scaling or
 * turning.
 */
package app.ad.cache.permission.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Stickers laid over the editor's picture. Each sticker's matrix places its bitmap on the screen,
 * with its size counted in picture pixels: it is drawn scaled by the editor's scale (setScale)
 * about its own origin. A touch picks the sticker under it; one finger moves it, two fingers
 * scale and turn it.
 */
public class StickerView2 extends View {
    /**
     * Drawn in this order, so later stickers lie on top; findSticker walks it backwards so the
     * topmost one wins.
     */
    public final List<StickerData> stickers = new ArrayList<>();
    // The selected sticker, the last one added or touched.
    public StickerData stickerData;
    /**
     * addSticker divides the shown width by the value at that moment, and getDrawMatrix multiplies
     * by the current value, so changing it resizes every sticker on screen.
     */
    public float scale = 1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Values from the previous touch event. With one finger down, lastSpacing and lastAngle are 0,
     * so the first move after a second finger lands only records them and moves nothing.
     */
    private float lastX, lastY, lastSpacing, lastAngle;

    public static class StickerData {
        public Bitmap bitmap;
        public final Matrix matrix = new Matrix();
        public float left, top;

        public Matrix getMatrix() {
            return matrix;
        }
    }

    public StickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2);
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    /**
     * Adds a sticker centred on (x, y), shown width pixels wide, and selects it.
     */
    public void addSticker(Bitmap bitmap, float x, float y, float width) {
        StickerData data = new StickerData();
        data.bitmap = bitmap;
        // Example: width 300, scale 2 and a bitmap 600 wide give size 0.25, so the sticker is 150
        // picture pixels wide and is drawn 300 screen pixels wide.
        float size = width / scale / bitmap.getWidth();
        data.matrix.setScale(size, size);
        // Subtracts half the shown width and half the shown height (bitmap height × size × scale)
        // from (x, y). Because getDrawMatrix scales about this corner, the sticker's centre ends
        // up on (x, y).
        data.matrix.postTranslate(x - width / 2, y - bitmap.getHeight() * size * scale / 2);
        stickers.add(data);
        stickerData = data;
        invalidate();
    }

    public StickerData getStickerData() {
        return stickerData;
    }

    /**
     * Needs a selected sticker; stickerData is null before any add and after clear.
     */
    public Bitmap getSavedStickerBitmap() {
        return stickerData.bitmap;
    }

    /**
     * Replaces the selected sticker's bitmap, e.g. with the sticker eraser's result.
     */
    public void setStickerBitmap(Bitmap bitmap) {
        stickerData.bitmap = bitmap;
        invalidate();
    }

    public void clear() {
        stickers.clear();
        stickerData = null;
        invalidate();
    }

    /**
     * The matrix the sticker is drawn with on the screen.
     */
    public Matrix getDrawMatrix(StickerData data) {
        Matrix matrix = new Matrix(data.matrix);
        float[] origin = {0, 0};
        // Scaling about the mapped origin keeps the sticker's top-left corner where the stored
        // matrix puts it and only enlarges the sticker around that point.
        data.matrix.mapPoints(origin);
        matrix.postScale(scale, scale, origin[0], origin[1]);
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (StickerData data : stickers) {
            Matrix matrix = getDrawMatrix(data);
            canvas.drawBitmap(data.bitmap, matrix, paint);
            if (data == stickerData) {
                // mapRect gives the axis-aligned box of the mapped bounds, so a turned sticker
                // gets an upright frame drawn around it.
                RectF frame = new RectF(0, 0, data.bitmap.getWidth(), data.bitmap.getHeight());
                matrix.mapRect(frame);
                canvas.drawRect(frame, framePaint);
            }
        }
    }

    private StickerData findSticker(float x, float y) {
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerData data = stickers.get(i);
            Matrix inverse = new Matrix();
            // Maps the touch back into the bitmap's own pixels. The sticker is hit when the point
            // falls in 0..width by 0..height.
            getDrawMatrix(data).invert(inverse);
            float[] point = {x, y};
            inverse.mapPoints(point);
            if (point[0] >= 0 && point[1] >= 0 && point[0] < data.bitmap.getWidth() && point[1] < data.bitmap.getHeight()) {
                return data;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        // Only a down event on a sticker changes the selection. Returning false on a down means
        // the view gets no more events of that gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            StickerData touched = findSticker(x, y);
            if (touched == null) {
                return false;
            }
            stickerData = touched;
        }
        if (stickerData == null) {
            return false;
        }
        boolean two = event.getPointerCount() > 1;
        float spacing = two ? (float) Math.hypot(event.getX(1) - x, event.getY(1) - y) : 0;
        float angle = two ? (float) Math.toDegrees(Math.atan2(event.getY(1) - y, event.getX(1) - x)) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (two && lastSpacing > 0) {
                float midX = (x + event.getX(1)) / 2;
                float midY = (y + event.getY(1)) / 2;
                // Example: fingers moving from 100 to 150 pixels apart scale by 1.5. Both the
                // scale and the turn are taken about the midpoint between the fingers.
                stickerData.matrix.postScale(spacing / lastSpacing, spacing / lastSpacing, midX, midY);
                stickerData.matrix.postRotate(angle - lastAngle, midX, midY);
            } else if (!two) {
                stickerData.matrix.postTranslate(x - lastX, y - lastY);
            }
        }
        // Stored on every event, the down event included, so the next move is measured from this
        // one.
        lastX = x;
        lastY = y;
        lastSpacing = spacing;
        lastAngle = angle;
        invalidate();
        return true;
    }
}
