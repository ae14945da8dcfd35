package lib.photo.editor.feature.slim.tool.body;

import android.graphics.Bitmap;

import com.evrabex.photo.main.slimbody.activity.SlimBodyActivity;
import com.evrabex.photo.main.slimbody.controls.ScaleImage;

import light.crown.face.camera.R;

/**
 * Hips tool of the slim-body screen: the waist tool's pull-in / push-out, centred lower (60% down
 * the picture until a touch moves it).
 */
public class HipsTool extends WaistTool {

    public HipsTool(Bitmap bitmap, SlimBodyActivity activity, ScaleImage imageView) {
        // The starting centre is 60% down the picture. The slider starts at the middle, so nothing
        // changes until it moves.
        super(bitmap, activity, imageView, R.string.hips, 0.6f);
    }
}
