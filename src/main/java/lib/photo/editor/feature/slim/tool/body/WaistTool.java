package lib.photo.editor.feature.slim.tool.body;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.SeekBar;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import light.crown.face.camera.R;

/**
 * Waist tool of the slim-body screen: the region around a centre (at first the middle of the
 * picture, 45% down; a touch moves it) is pulled in across (slider left of the middle) or pushed
 * out (right of it).
 */
public class WaistTool extends ToolBase {
    public float centreX, centreY, amount;

    public WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        this(bitmap, activity, imageView, R.string.waist, 0.45f);
    }

    protected WaistTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView, int titleRes, float centre) {
        super(bitmap, activity, imageView, titleRes, 50);
        centreX = bitmap.getWidth() / 2f;
        centreY = bitmap.getHeight() * centre;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Slider 50 gives 0, leaving the picture unchanged. Slider 0 gives -0.5 and 100 gives
        // +0.5.
        amount = (progress - 50) / 100f;
        redraw();
    }

    @Override
    protected void touched(int action, float x, float y) {
        // Every action moves the centre, so a drag drags it along.
        centreX = x;
        centreY = y;
        redraw();
    }

    private void redraw() {
        // Each redraw starts from the untouched bitmap, so slider moves and touches replace the
        // warp instead of stacking it. Erasing first keeps old pixels from showing through
        // transparent ones.
        result.eraseColor(0);
        new Canvas(result).drawBitmap(bitmap, 0, 0, null);
        // ay is 0, so only the horizontal direction is scaled. The radius, size(100), is 30% of
        // the shorter side.
        warp(bitmap, result, centreX, centreY, size(100), amount, 0, 0, 0);
        imageView.invalidate();
    }
}
