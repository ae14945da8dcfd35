package app.permission.tools;

/**
 * What the brush view reports back to its tool panel (EraserFragment): undo and redo
 * availability, the zoom icon and the slider positions.
 */
public interface EraserViewCallback {
    /**
     * Puts the zoom icon back to its unzoomed state.
     */
    void resetZoomIcon();

    /**
     * Slider values come from the view, so the panel mirrors the view's brush state.
     */
    void setHardnessProgress(int progress);

    void setSizeProgress(int progress);

    void setUndoEnabled(boolean enable);

    void setRedoEnabled(boolean enable);
}
