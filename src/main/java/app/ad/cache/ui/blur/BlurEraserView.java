package app.ad.cache.ui.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.permission.tools.EraserViewCallback;
import app.permission.tools.UndoRedoListener;
import app.util.BitmapScaler;

/**
 * The brush editor's canvas: a layer (a blurred or grey copy of the picture, or a given bitmap)
 * lies over the picture, and a soft brush erases the layer or restores it. Mode 1 shows the layer
 * where the mask is painted; mode 2 inverts the mask. Brush size is in screen pixels; hardness
 * 0..100 softens the brush edge. While zoom is on, one finger pans and two fingers zoom.
 */
public class BlurEraserView extends View implements UndoRedoListener {
    // The blur amount the picture starts with; CutBlurFragment's bar starts at the same value.
    private static final int DEFAULT_BLUR = 10;

    private final Bitmap originalBitmap;
    private Bitmap brushBitmap;
    // Opaque where the layer shows (in mode 1).
    private final Bitmap maskBitmap;
    private final Canvas maskCanvas;
    /**
     * The mask as it was when the current stroke began.
     */
    private Bitmap strokeBase;
    private final Matrix viewMatrix = new Matrix();
    private final Paint layerPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dstIn = new Paint();
    private final Paint dstOut = new Paint();
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undone = new ArrayList<>();
    private Stroke current;
    private EraserViewCallback callback;
    private int strokeWidth = 50;
    private int hardness = 50;
    private int mode = 1;
    private boolean restore;
    private boolean drawingEnabled = true;
    private float lastX, lastY, lastSpacing;

    private static class Stroke {
        final Path path = new Path();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * blur true: the layer is the picture blurred; false: the picture in grey (colour splash).
     */
    public BlurEraserView(Context context, Bitmap originalBitmap, Boolean blur) {
        this(context, originalBitmap, blur ? BitmapScaler.blur(originalBitmap, blurRadius(originalBitmap, DEFAULT_BLUR)) : greyCopy(originalBitmap));
    }

    public BlurEraserView(Context context, Bitmap originalBitmap, Bitmap brushBitmap) {
        super(context);
        this.originalBitmap = originalBitmap;
        this.brushBitmap = brushBitmap;
        maskBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // The mask starts fully opaque, so before any stroke mode 1 shows the whole layer.
        maskBitmap.eraseColor(Color.BLACK);
        maskCanvas = new Canvas(maskBitmap);
        dstIn.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        dstOut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static int blurRadius(Bitmap bitmap, int amount) {
        // The radius grows with the picture's longer side. Amount 10 gives 20 on a 2000 px picture
        // and 10 on a 1000 px one. A 40 px picture rounds 0.4 down to 0.
        return Math.round(amount * Math.max(bitmap.getWidth(), bitmap.getHeight()) / 1000f);
    }

    private static Bitmap greyCopy(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 leaves only the brightness, so the copy is grey.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    /**
     * The picture with the layer drawn where the brush left it, at the picture's size.
     */
    public Bitmap getResultBitmap() {
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawComposite(new Canvas(result));
        return result;
    }

    /**
     * Where the layer shows: a black bitmap of the picture's size whose alpha is the mask.
     */
    public Bitmap getMaskBitmap() {
        Bitmap mask = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mask);
        if (mode == 1) {
            canvas.drawBitmap(maskBitmap, 0, 0, null);
        } else {
            canvas.drawColor(Color.BLACK);
            // Mode 2 keeps black where the mask is clear: the inverse mask.
            canvas.drawBitmap(maskBitmap, 0, 0, dstOut);
        }
        return mask;
    }

    private void drawComposite(Canvas canvas) {
        RectF bounds = new RectF(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        canvas.drawBitmap(originalBitmap, 0, 0, layerPaint);
        // The separate layer limits the DST_IN or DST_OUT cut to the layer, leaving the picture
        // drawn below untouched.
        int save = canvas.saveLayer(bounds, null);
        // Stretched to the picture's bounds, so a brush bitmap of another size still covers it
        // exactly.
        canvas.drawBitmap(brushBitmap, null, bounds, layerPaint);
        // DST_IN keeps the layer where the mask is opaque; DST_OUT keeps it where the mask is
        // clear.
        canvas.drawBitmap(maskBitmap, 0, 0, mode == 1 ? dstIn : dstOut);
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(viewMatrix);
        drawComposite(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawingEnabled) {
            moveView(event);
            return true;
        }
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        // The touch is mapped into picture pixels, the coordinates of the mask and the strokes.
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The brush size is given in screen pixels. mapRadius turns it into picture
                // pixels, so at zoom 2 a width of 50 becomes 25.
                current = newStroke(inverse.mapRadius(strokeWidth));
                current.path.moveTo(point[0], point[1]);
                // Drawn once more at the same spot so a tap leaves a dot.
                current.path.lineTo(point[0] + 0.1f, point[1]);
                // Must be taken before the first redraw below, which already draws over the mask.
                strokeBase = maskBitmap.copy(Bitmap.Config.ARGB_8888, false);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(point[0], point[1]);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current != null) {
                    strokes.add(current);
                    undone.clear();
                    current = null;
                    notifyHistory();
                }
                // Up adds nothing to the mask; the last move already drew the whole stroke.
                return true;
            default:
                return true;
        }
        // The stroke so far is drawn over the mask as it was when the stroke began, so its soft
        // edge is not laid down twice.
        maskBitmap.eraseColor(Color.TRANSPARENT);
        maskCanvas.drawBitmap(strokeBase, 0, 0, null);
        maskCanvas.drawPath(current.path, current.paint);
        invalidate();
        return true;
    }

    private Stroke newStroke(float width) {
        Stroke stroke = new Stroke();
        Paint paint = stroke.paint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(width);
        paint.setColor(Color.BLACK);
        // Erasing cuts the mask with DST_OUT. Restoring paints it opaque black with the default
        // mode.
        if (!restore) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        }
        // The edge blur grows as hardness falls. Width 50 at hardness 50 gives 12.5; hardness 100
        // gives 0, and then no blur filter is set.
        float softness = width * (100 - hardness) / 200f;
        if (softness > 0) {
            paint.setMaskFilter(new BlurMaskFilter(softness, BlurMaskFilter.Blur.NORMAL));
        }
        return stroke;
    }

    private void moveView(MotionEvent event) {
        float x = event.getX(0);
        float y = event.getY(0);
        float spacing = event.getPointerCount() > 1 ? (float) Math.hypot(event.getX(1) - x, event.getY(1) - y) : 0;
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // Zoom needs two fingers both now and on the previous event; otherwise the view pans.
            if (spacing > 0 && lastSpacing > 0) {
                viewMatrix.postScale(spacing / lastSpacing, spacing / lastSpacing, (x + event.getX(1)) / 2, (y + event.getY(1)) / 2);
            } else {
                viewMatrix.postTranslate(x - lastX, y - lastY);
            }
            invalidate();
        }
        lastX = x;
        lastY = y;
        lastSpacing = spacing;
    }

    private void rebuildMask() {
        // Undo and redo replay every kept stroke on a fresh black mask. Each stroke keeps the
        // paint it was drawn with, so later brush settings do not alter it.
        maskBitmap.eraseColor(Color.BLACK);
        for (Stroke stroke : strokes) {
            maskCanvas.drawPath(stroke.path, stroke.paint);
        }
        invalidate();
    }

    private void notifyHistory() {
        if (callback != null) {
            callback.setUndoEnabled(!strokes.isEmpty());
            callback.setRedoEnabled(!undone.isEmpty());
        }
    }

    @Override
    public void undo() {
        if (!strokes.isEmpty()) {
            undone.add(strokes.remove(strokes.size() - 1));
            rebuildMask();
            notifyHistory();
        }
    }

    @Override
    public void redo() {
        if (!undone.isEmpty()) {
            strokes.add(undone.remove(undone.size() - 1));
            rebuildMask();
            notifyHistory();
        }
    }

    public UndoRedoListener getOnUndoClick() {
        return this;
    }

    public void setOnUndoStateListener(EraserViewCallback callback) {
        this.callback = callback;
        notifyHistory();
    }

    public void setStrokeWidth(int size) {
        strokeWidth = size;
    }

    /**
     * The brush hardness, 0 (soft edge) to 100 (hard edge).
     */
    public void setBlurRadius(int hardness) {
        this.hardness = hardness;
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    /**
     * false turns the brush off and lets touches pan and zoom; true turns it back on.
     */
    public void setStateZoom(boolean drawingEnabled) {
        this.drawingEnabled = drawingEnabled;
        // Only turning the brush back on reports the undo state again.
        if (drawingEnabled) {
            notifyHistory();
        }
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /**
     * Blurs the layer again with the amount of the blur bar.
     */
    public void setBlurBitmap(int amount) {
        brushBitmap = BitmapScaler.blur(originalBitmap, blurRadius(originalBitmap, amount));
        invalidate();
    }

    public void setScale(float scale) {
        // This replaces the whole matrix and drops any pan, while setTranslate adds to the current
        // one.
        viewMatrix.setScale(scale, scale);
        invalidate();
    }

    public void setTranslate(float x) {
        viewMatrix.postTranslate(x, 0);
        invalidate();
    }

    /**
     * Shows the picture at its own size, moved down by y.
     */
    public void setCavasMatrix(float y) {
        viewMatrix.setTranslate(0, y);
        invalidate();
    }

    public void release() {
        strokes.clear();
        undone.clear();
        callback = null;
    }
}
