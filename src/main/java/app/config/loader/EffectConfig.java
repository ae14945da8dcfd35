package app.config.loader;

import android.app.Activity;

import light.crown.face.camera.R;

/**
 * The effects panel's tables: texture and overlay drawables (index 0 = none) and the blend type of
 * each texture.
 */
public class EffectConfig {

    /**
     * The blend codes are the values stored in blendTypes, one per texture index.
     */
    public static final int blendScreen = 0;
    public static final int blendMultiply = 1;
    public static final int blendOverlay = 2;

    public static int[] textureResources;
    public static int[] overlayResources;
    public static int[] blendTypes;
    public static boolean preloadDisabled;

    /**
     * The three tables are index-aligned: blendTypes[i] is the blend of textureResources[i], and
     * index 0 of both drawable tables is the no-pattern frame. The activity is not read.
     */
    public static void initFromActivity(Activity activity) {
        textureResources = new int[]{R.drawable.no_pattern_frame, R.drawable.texture_1, R.drawable.texture_2};
        blendTypes = new int[]{blendScreen, blendMultiply, blendOverlay};
        overlayResources = new int[]{R.drawable.no_pattern_frame, R.drawable.overlay_1, R.drawable.overlay_2};
    }

    public static int getThumbnailSize(Activity activity) {
        return activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);
    }

    /**
     * The heap still free to this app, in bytes.
     */
    public static double getMemoryScore() {
        Runtime runtime = Runtime.getRuntime();
        // Heap not yet claimed counts as free. Example: max 256 MB, total 100 MB, free 20 MB gives
        // 256 - 80 = 176 MB.
        return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
    }
}
