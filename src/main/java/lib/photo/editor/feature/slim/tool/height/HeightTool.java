package lib.photo.editor.feature.slim.tool.height;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.SeekBar;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import lib.photo.editor.feature.slim.tool.body.ToolBase;
import light.crown.face.camera.R;

/**
 * Height tool of the slim-body screen: a horizontal band of the picture (at first from 40% to 70%
 * down; a vertical drag marks another) is stretched (slider right of the middle, up to 1.5 times)
 * or squeezed (left of it). The rest of the picture is squeezed or stretched so that the
 * picture keeps its size.
 */
public class HeightTool extends ToolBase {
    public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public int top, bottom;
    public float amount, startY;

    public HeightTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.height, 50);
        // The starting band runs from 2/5 to 7/10 of the height; for 1000 rows that is rows 400 to
        // 700.
        top = bitmap.getHeight() * 2 / 5;
        bottom = bitmap.getHeight() * 7 / 10;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 50 gives 0 (no change), 100 gives 0.5 (a band 1.5 times as tall) and 0 gives
        // -0.5.
        amount = (progress - 50) / 100f;
        redraw();
    }

    @Override
    protected void touched(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            startY = y;
        } else if (Math.abs(y - startY) >= 2) {
            int h = bitmap.getHeight();
            // Clamped so the band is at least one row and ends by h - 1; h - band is then at least
            // 1, and the scale never divides by zero.
            top = Math.max(0, Math.min(h - 2, (int) Math.min(startY, y)));
            bottom = Math.max(top + 1, Math.min(h - 1, (int) Math.max(startY, y)));
            redraw();
        }
    }

    /**
     * Rebuilt from the source bitmap each time, so changes from the slider and from drags don't
     * compound.
     */
    private void redraw() {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Capped at h - 1 so the rest keeps a row and scale stays above 0. Example: h 1000, band
        // 400 to 700, amount 0.5 gives stretched 450, scale 550/700 ≈ 0.786, y1 ≈ 314, y2 ≈ 764.
        float band = bottom - top, stretched = Math.min(h - 1, band * (1 + amount));
        float scale = (h - stretched) / (h - band);
        float y1 = top * scale, y2 = y1 + stretched;
        result.eraseColor(0);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bitmap, new Rect(0, 0, w, top), new RectF(0, 0, w, y1), paint);
        canvas.drawBitmap(bitmap, new Rect(0, top, w, bottom), new RectF(0, y1, w, y2), paint);
        canvas.drawBitmap(bitmap, new Rect(0, bottom, w, h), new RectF(0, y2, w, h), paint);
        imageView.invalidate();
    }
}
