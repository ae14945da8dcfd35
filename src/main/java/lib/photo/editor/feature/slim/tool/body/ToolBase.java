package lib.photo.editor.feature.slim.tool.body;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import light.crown.face.camera.R;

/**
 * What the slim-body tools share. While a tool is open its panel (the cancel/apply bar and the
 * slider) takes the place of the top bar and the tool menu, the picture shows a working copy
 * (result) that the tool changes, and touches on the picture reach the tool in bitmap
 * coordinates. Apply hands result to activity.applyEdit, which saves a history step and then
 * closes the tool through close(true); cancel and back close it through close(false).
 */
public abstract class ToolBase implements SlimBodyActivity.ToolPanel, View.OnTouchListener,
        SeekBar.OnSeekBarChangeListener {
    public final Bitmap bitmap;
    public final SlimBodyActivity activity;
    public final ScaleImage imageView;
    public final Bitmap result;
    public final SeekBar seekBar;
    // The last touch, in bitmap coordinates.
    public float lastX, lastY;

    public ToolBase(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView, int titleRes, int progress) {
        this.bitmap = bitmap;
        this.activity = activity;
        this.imageView = imageView;
        // A mutable copy, so the tools change result while bitmap stays the untouched source.
        result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        imageView.setImageBitmap(result);
        imageView.setOnTouchListener(this);
        seekBar = activity.findViewById(R.id.sb_slim_amount);
        // The listener is detached while the start value is set, so the tool that held the slider
        // last is not told of the reset.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setProgress(progress);
        seekBar.setOnSeekBarChangeListener(this);
        ((TextView) activity.findViewById(R.id.txt_slim_tool_name)).setText(titleRes);
        activity.findViewById(R.id.btn_slim_tool_cancel).setOnClickListener(v -> close(false));
        activity.findViewById(R.id.btn_slim_tool_apply).setOnClickListener(v -> activity.applyEdit(result));
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and must not use them.
        showPanel(true);
        // The panel is up, so back can reach the activity again (it closes the tool).
        activity.inputLocked = false;
    }

    /** Closes the tool; the picture goes back to activity.currentBitmap (with the edit if applied). */
    @Override
    public void close(boolean applied) {
        // The touch listener goes first, so no late touch changes result after closing.
        imageView.setOnTouchListener(null);
        imageView.setImageBitmap(activity.currentBitmap);
        showPanel(false);
        activity.resetTool();
        activity.inputLocked = false;
    }

    // Hair-colour mode keeps the top bar (its save commits the colour) and the menu stays hidden.
    protected void showPanel(boolean open) {
        int bars = open && !activity.hairColorMode ? View.GONE : View.VISIBLE;
        activity.topBar.setVisibility(bars);
        activity.beforeView.setVisibility(bars);
        // The menu comes back on close only outside hair-colour mode.
        activity.findViewById(R.id.containerMenuHome).setVisibility(open || activity.hairColorMode ? View.GONE : View.VISIBLE);
        activity.findViewById(R.id.ll_slim_tool_bar).setVisibility(open ? View.VISIBLE : View.GONE);
        activity.findViewById(R.id.seekbarWithTwoIcon).setVisibility(open ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Maps view coordinates to bitmap pixels. If the image matrix cannot be inverted, inverse
        // stays the identity and view coordinates pass through unchanged.
        Matrix inverse = new Matrix();
        imageView.getImageMatrix().invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        touched(event.getActionMasked(), point[0], point[1]);
        lastX = point[0];
        lastY = point[1];
        imageView.invalidate();
        // Consumes every touch, so the moves and the up of a drag keep arriving here.
        return true;
    }

    /** A touch on the picture, in bitmap coordinates; lastX/lastY still hold the one before. */
    protected abstract void touched(int action, float x, float y);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** A radius or brush size: from 5% (slider at 0) to 30% (at 100) of the shorter side. */
    protected float size(int progress) {
        // On a 1200 x 1600 picture, slider 0 gives 60, 50 gives 210 and 100 gives 360.
        return Math.min(bitmap.getWidth(), bitmap.getHeight()) * (0.05f + progress * 0.0025f);
    }

    /**
     * Redraws the disc of the given radius around (cx, cy) in dst from src: pixel p takes the
     * colour src has at p - k * (d + a * (p - c)), where k falls from 1 at the centre to 0 at the
     * rim. So (dx, dy) pushes the content along that vector, and ax / ay above 0 swell it, below 0
     * pull it in, across and along. src and dst may be the same bitmap.
     */
    public static void warp(Bitmap src, Bitmap dst, float cx, float cy, float radius,
                            float ax, float ay, float dx, float dy) {
        // The disc's bounding box, clipped to the bitmap. It is empty when the disc lies wholly
        // outside.
        Rect to = box(src, cx, cy, radius);
        if (to.isEmpty()) {
            return;
        }
        // Every sample lies within this distance of the centre.
        Rect from = box(src, cx, cy, radius * (1 + Math.max(Math.abs(ax), Math.abs(ay))) + Math.abs(dx) + Math.abs(dy));
        // The whole source region is read before any pixel is written, which is what lets src and
        // dst be the same bitmap.
        int[] in = new int[from.width() * from.height()];
        int[] out = new int[to.width() * to.height()];
        src.getPixels(in, 0, from.width(), from.left, from.top, from.width(), from.height());
        for (int y = to.top; y < to.bottom; y++) {
            for (int x = to.left; x < to.right; x++) {
                float px = x - cx, py = y - cy;
                // t is 1 at the centre and 0 at and beyond the rim. The k of the method comment is
                // t squared: halfway out, t = 0.75 and k is about 0.56.
                float t = Math.max(0, 1 - (px * px + py * py) / (radius * radius));
                // Nearest-pixel sampling, clamped into from, so a sample beyond the bitmap edge
                // repeats the edge pixel.
                int sx = Math.max(from.left, Math.min(from.right - 1, Math.round(x - t * t * (dx + ax * px))));
                int sy = Math.max(from.top, Math.min(from.bottom - 1, Math.round(y - t * t * (dy + ay * py))));
                out[(y - to.top) * to.width() + x - to.left] = in[(sy - from.top) * from.width() + sx - from.left];
            }
        }
        dst.setPixels(out, 0, to.width(), to.left, to.top, to.width(), to.height());
    }

    private static Rect box(Bitmap bitmap, float cx, float cy, float radius) {
        // The + 1 is needed because Rect's right and bottom are exclusive, and the pixel under cx
        // + radius must still be covered.
        Rect rect = new Rect((int) (cx - radius), (int) (cy - radius), (int) (cx + radius) + 1, (int) (cy + radius) + 1);
        // intersect leaves rect unchanged when there is no overlap, so an empty Rect is returned
        // instead.
        return rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight()) ? rect : new Rect();
    }
}
