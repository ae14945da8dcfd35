package com.photo.editor.widget.pip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture-in-picture frame: the background photo fills the template (blurred by setBlur), the
 * foreground photo shows through the white window of the mark, and the container template is
 * drawn on top. The composite has the size of the container bitmap.
 */
public class PipView extends View {

    public interface PipViewListener {
        void onHideBlurPanel();
    }

    private Bitmap background, foreground;
    private final Bitmap container, mark;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private RectF cover;
    private int blur;
    private Bitmap composite;
    private PipViewListener listener;

    public PipView(Context context, Bitmap background, Bitmap foreground, Bitmap container, Bitmap mark) {
        super(context);
        this.background = background;
        this.foreground = foreground;
        this.container = container;
        this.mark = mark;
    }

    public void setMatrix(Matrix m) {
        matrix.set(m);
        invalidate();
    }

    /**
     * The window of the mark, {xMin, yMin, xMax, yMax} in container pixels.
     */
    public void setCoorOfRecthCover(float[] coordinates) {
        // The + 1 makes the max edges inclusive: {10, 20, 109, 219} gives a 100 x 200 window.
        cover = new RectF(coordinates[0], coordinates[1], coordinates[2] + 1, coordinates[3] + 1);
        changed();
    }

    /**
     * 0 leaves the background sharp; 100 is the strongest blur.
     */
    public void setBlur(int value) {
        blur = value;
        changed();
    }

    public void setSourceBitmap(Bitmap bitmap) {
        background = bitmap;
        foreground = bitmap;
        changed();
    }

    public void setForeground(Bitmap bitmap) {
        foreground = bitmap;
        changed();
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
        changed();
    }

    public Bitmap getForegroundBitmap() {
        return foreground;
    }

    public Bitmap getBackgroundBitmap() {
        return background;
    }

    public void setOnTouchListener(PipViewListener listener) {
        this.listener = listener;
    }

    /**
     * A new bitmap with the composite at the container size.
     */
    public Bitmap getBitmap() {
        // compose() returns the cached composite, which the next change recycles through
        // release(), so callers get a copy to keep.
        return compose().copy(Bitmap.Config.ARGB_8888, true);
    }

    public void release() {
        if (composite != null) composite.recycle();
        composite = null;
    }

    private void changed() {
        // Drops the cached composite so the next draw rebuilds it from the new inputs.
        release();
        invalidate();
    }

    private Bitmap compose() {
        // The composite stays cached until a setter calls changed(). setMatrix only moves it on
        // screen and does not rebuild it.
        if (composite != null) return composite;
        int w = container.getWidth(), h = container.getHeight();
        composite = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(composite);
        // Blur by shrinking and stretching back: the stronger the blur, the smaller the copy.
        float factor = 1 + blur / 4f;
        // Math.max keeps each side at least 1 pixel, since a scaled bitmap needs positive sides.
        Bitmap small = Bitmap.createScaledBitmap(background, Math.max(1, (int) (background.getWidth() / factor)), Math.max(1, (int) (background.getHeight() / factor)), true);
        canvas.drawBitmap(small, centerCrop(small, new RectF(0, 0, w, h)), paint);
        // With no window set, the foreground is fitted to the whole container.
        RectF window = cover != null ? cover : new RectF(0, 0, w, h);
        Bitmap layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas layerCanvas = new Canvas(layer);
        layerCanvas.drawBitmap(foreground, centerCrop(foreground, window), paint);
        // Keeps the foreground only where the mark is white: the mark's red channel becomes alpha.
        Paint maskPaint = new Paint();
        maskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0})));
        // DST_IN keeps the layer scaled by the mask's alpha, that is, by the mark's red. The mark
        // is drawn unscaled at 0,0, so it must be in container pixels, like the window.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        layerCanvas.drawBitmap(mark, new Matrix(), maskPaint);
        canvas.drawBitmap(layer, 0, 0, paint);
        // The container is drawn last so its frame lies over both photos.
        canvas.drawBitmap(container, 0, 0, paint);
        return composite;
    }

    /**
     * Scales by the larger ratio so the bitmap covers the box with no gap, then centres it. A 200
     * x 100 bitmap in a 100 x 100 box scales by max(0.5, 1) = 1 and is shifted left by 50.
     */
    private static Matrix centerCrop(Bitmap bitmap, RectF box) {
        float scale = Math.max(box.width() / bitmap.getWidth(), box.height() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postTranslate(box.centerX() - bitmap.getWidth() * scale / 2, box.centerY() - bitmap.getHeight() * scale / 2);
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(compose(), matrix, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onHideBlurPanel();
        }
        // Returns true even with no listener, so this view consumes every touch and views beneath
        // it get none.
        return true;
    }
}
