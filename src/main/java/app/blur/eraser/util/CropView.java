package app.blur.eraser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The motion tool's canvas. The bitmap is drawn at 0,0 at its own size (MotionFragment sizes the
 * view to it). The user draws a lasso; when it is closed the subject inside it is cut out and
 * drawn imageCount times as a trail to its left, fading with distance, with the sharp subject on
 * top at its own place.
 */
public class CropView extends View {

    /**
     * Called once a lasso has closed on a non-empty area and the subject has been cut out.
     */
    public interface CropListener {
        void showEraserControls();
    }

    public Bitmap bitmap, croppedBitmap;
    public CropListener listener;
    public ArrayList<Point> points = new ArrayList<>();
    public Path path = new Path();
    /**
     * trailPaint's alpha is rewritten for every copy in drawTrail and left at 255 afterwards.
     */
    public Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), trailPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * Counts the sharp subject too, so 5 gives four faded copies plus the subject. At 1 or less
     * only the subject is drawn.
     */
    public int imageCount = 5;
    /**
     * Set by cropSubject and clamped to the bitmap. Both getCroppedBitmap and drawTrail place the
     * subject with them.
     */
    public int boundLeft, boundTop, boundWidth, boundHeight;

    public CropView(Context context, Bitmap bitmap, CropListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.RED);
        linePaint.setStrokeWidth(3);
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
        invalidate();
    }

    /**
     * Replaces the subject, e.g. by the cut-out that CutActivity wrote back (same size as
     * getCroppedBitmap, placed at the bounds).
     */
    public void setCroppedBitmap(Bitmap croppedBitmap) {
        this.croppedBitmap = croppedBitmap;
        invalidate();
    }

    /**
     * Once this is true, onTouchEvent ignores touches until resetCrop.
     */
    public boolean hasCropRegion() {
        return croppedBitmap != null;
    }

    public void resetCrop() {
        points.clear();
        path.reset();
        croppedBitmap = null;
        invalidate();
    }

    /**
     * The part of the picture inside the lasso's bounds, not masked, for CutActivity.
     */
    public Bitmap getCroppedBitmap() {
        // The bounds lie inside the bitmap and are non-empty once cropSubject has kept a region.
        return Bitmap.createBitmap(bitmap, boundLeft, boundTop, boundWidth, boundHeight);
    }

    /** The lasso in picture coordinates. */
    public List<Point> getPointsList() {
        // Returns the live list, so later touches change what the caller holds.
        return points;
    }

    /** The lasso relative to the bounds, i.e. in getCroppedBitmap's coordinates. */
    public ArrayList<? extends Parcelable> getListPoint() {
        ArrayList<Point> list = new ArrayList<>();
        for (Point p : points) {
            // Point is Parcelable, which is why the list can be returned under this type.
            list.add(new Point(p.x - boundLeft, p.y - boundTop));
        }
        return list;
    }

    public int getBoundLeft() {
        return boundLeft;
    }

    public int getBoundTop() {
        return boundTop;
    }

    /** The picture with the trail drawn on it. */
    public Bitmap getCroppedResult() {
        // A mutable copy is needed because a Canvas can only draw into a mutable bitmap, and the
        // view's own bitmap stays untouched.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        drawTrail(new Canvas(result));
        return result;
    }

    public void drawTrail(Canvas canvas) {
        // The spacing follows the subject's width, not imageCount. For a 100 px wide subject, copy
        // i is drawn 20*i px left of boundLeft.
        float step = croppedBitmap.getWidth() / 5f;
        // The farthest copy is drawn first, so nearer copies overlap it.
        for (int i = imageCount - 1; i >= 1; i--) {
            // With imageCount 5: i=4 gives 255*1/6=42 and i=1 gives 255*4/6=170, so opacity rises
            // towards the subject.
            trailPaint.setAlpha(255 * (imageCount - i) / (imageCount + 1));
            canvas.drawBitmap(croppedBitmap, boundLeft - i * step, boundTop, trailPaint);
        }
        trailPaint.setAlpha(255);
        canvas.drawBitmap(croppedBitmap, boundLeft, boundTop, trailPaint);
    }

    /** Cuts the inside of the closed lasso out of the picture, transparent outside. */
    public void cropSubject() {
        Path outline = new Path();
        // The first point is also visited by the loop. The repeated point adds no area.
        outline.moveTo(points.get(0).x, points.get(0).y);
        for (Point p : points) {
            outline.lineTo(p.x, p.y);
        }
        outline.close();
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // The bounds are clamped to the bitmap because the finger can move past its edges.
        boundLeft = Math.max(0, (int) bounds.left);
        boundTop = Math.max(0, (int) bounds.top);
        boundWidth = Math.min(bitmap.getWidth(), (int) Math.ceil(bounds.right)) - boundLeft;
        boundHeight = Math.min(bitmap.getHeight(), (int) Math.ceil(bounds.bottom)) - boundTop;
        // An empty or off-picture lasso clears the crop instead of building a zero-size bitmap,
        // which would throw.
        if (boundWidth <= 0 || boundHeight <= 0) {
            resetCrop();
            return;
        }
        Bitmap subject = Bitmap.createBitmap(boundWidth, boundHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(subject);
        // Moves the lasso into the subject bitmap's coordinates, whose origin is the bounds'
        // top-left.
        outline.offset(-boundLeft, -boundTop);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fills the lasso opaque as a mask. It must come before the SRC_IN draw.
        canvas.drawPath(outline, paint);
        // SRC_IN keeps the picture only where the mask is, leaving everything else transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, -boundLeft, -boundTop, paint);
        croppedBitmap = subject;
        listener.showEraserControls();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, null);
        if (croppedBitmap != null) {
            drawTrail(canvas);
        } else {
            canvas.drawPath(path, linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (croppedBitmap != null) {
            // Returning false lets touches pass on while a subject is shown.
            return false;
        }
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                path.reset();
                path.moveTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                points.add(new Point(x, y));
                break;
            case MotionEvent.ACTION_UP:
                // At least three points are needed to enclose an area.
                if (points.size() > 2) {
                    cropSubject();
                }
                // Cleared even when no crop happened, so a failed lasso does not stay on screen.
                path.reset();
                break;
        }
        invalidate();
        return true;
    }
}
