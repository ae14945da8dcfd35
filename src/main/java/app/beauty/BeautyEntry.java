package app.beauty;

import android.graphics.Bitmap;

import com.imagefilter.core.effect.EffectItem;

/**
 * One filter thumbnail: the bitmap to show and the filter it previews.
 */
public class BeautyEntry {
    /**
     * Both fields start null; whoever builds the entry sets them.
     */
    public Bitmap bitmap;
    public EffectItem effect;
}
