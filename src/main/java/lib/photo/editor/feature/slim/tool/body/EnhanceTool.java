package lib.photo.editor.feature.slim.tool.body;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import light.crown.face.camera.R;

/**
 * Enhance tool of the slim-body screen: each tap swells the picture around the touched point
 * (slider right of the middle) or pulls it in (left of the middle), more the further the slider
 * is from the middle.
 */
public class EnhanceTool extends ToolBase {

    public EnhanceTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.enhance, 75);
    }

    @Override
    protected void touched(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Slider 50 gives 0, which changes nothing. Slider 100 gives 0.5, which swells, and 0
            // gives -0.5, which pulls in.
            float amount = (seekBar.getProgress() - 50) / 100f;
            // Warps result in place, so repeated taps add up. The radius, size(40), is 15% of the
            // shorter side.
            warp(result, result, x, y, size(40), amount, amount, 0, 0);
        }
    }
}
