package lib.photo.editor.feature.slim.tool.body;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import light.crown.face.camera.R;

/**
 * Refine tool of the slim-body screen: a drag on the picture pushes the content under the finger
 * along with it (liquify). The slider sets the size of the pushed area.
 */
public class RefineTool extends ToolBase {

    public RefineTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        super(bitmap, activity, imageView, R.string.refine, 50);
    }

    @Override
    protected void touched(int action, float x, float y) {
        if (action == MotionEvent.ACTION_MOVE) {
            // Each move pushes the disc around the previous point by the finger's step.
            // lastX/lastY still hold that point because ToolBase updates them only after
            // touched().
            warp(result, result, lastX, lastY, size(seekBar.getProgress()), 0, 0, x - lastX, y - lastY);
        }
    }
}
