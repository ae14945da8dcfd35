package app.model;

/**
 * Host callback of the sticker shop, its preview and the sticker grids.
 */
public interface EditorCallback {
    /**
     * A sticker or a downloaded pack was chosen for use.
     */
    void onStickerSelected(AdItem item, int position);

    /**
     * A pack finished downloading; position is its index in the row it was opened from.
     */
    void onItemDownloaded(AdItem item, int position);

    /**
     * Does nothing by default, so hosts need not implement it.
     */
    default void onEditorReset() {
    }
}
