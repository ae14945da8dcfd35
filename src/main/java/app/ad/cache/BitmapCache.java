package app.ad.cache;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import app.beauty.BeautyEntry;
import light.crown.face.camera.R;

/**
 * Static two-stage store: entries are queued as pending, then scaled and filtered into the scaled
 * list.
 */
public final class BitmapCache {
    public static List<BeautyEntry> pendingBitmaps = new ArrayList<>(10);
    public static List<BeautyEntry> scaledBitmaps = new ArrayList<>(10);

    public static void enqueue(BeautyEntry beautyEntry) {
        pendingBitmaps.add(beautyEntry);
    }

    public static void clear() {
        // Fresh lists rather than clearing in place, so any list handed out earlier keeps its
        // contents.
        pendingBitmaps = new ArrayList<>();
        scaledBitmaps = new ArrayList<>();
    }

    // Scales every pending bitmap to the thumbnail width, keeping its aspect ratio.
    public static List<BeautyEntry> scaleAll(Context context) {
        // Pending is emptied once its entries are scaled, so a later call scales only the entries
        // enqueued since.
        for (BeautyEntry pendingBitmap : pendingBitmaps) {
            float width = context.getResources().getDimension(R.dimen.thumbnail_size);
            // Height follows the source ratio, e.g. a 400x300 source at a 100 px thumbnail width
            // gives 75 px.
            float height = pendingBitmap.bitmap.getHeight() * width / pendingBitmap.bitmap.getWidth();
            Bitmap scaled = pendingBitmap.bitmap = Bitmap.createScaledBitmap(pendingBitmap.bitmap, (int) width, (int) height, false);
            // The filter runs on the already scaled bitmap, which then replaces the source on the
            // entry.
            pendingBitmap.bitmap = pendingBitmap.effect.apply(scaled);
            scaledBitmaps.add(pendingBitmap);
        }
        pendingBitmaps = new ArrayList<>();
        return scaledBitmaps;
    }

}
