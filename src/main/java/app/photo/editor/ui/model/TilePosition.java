package app.photo.editor.ui.model;

/**
 * Where a dispersion tile was cut from: its left and top in the cropped bitmap.
 */
public class TilePosition {
    /**
     * Public and mutable; offsets in pixels of the cropped bitmap, not of the screen.
     */
    public int left, top;

    public TilePosition(int left, int top) {
        this.left = left;
        this.top = top;
    }
}
