package app.framework.core.module.editor.item;

import android.content.Context;

/**
 * A picture to edit: its file path and its raw EXIF orientation code (0 when unknown).
 */
public class ImageItem {
    public final int orientation;
    public final String path;

    /**
     * The context is neither stored nor read.
     */
    public ImageItem(Context context, int orientation, String path) {
        this.orientation = orientation;
        this.path = path;
    }
}
