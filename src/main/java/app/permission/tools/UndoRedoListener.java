package app.permission.tools;

/**
 * Undo and redo of the last brush stroke, as the panel's buttons ask for them.
 */
public interface UndoRedoListener {
    /**
     * Each call steps one stroke; availability comes back through EraserViewCallback.
     */
    void undo();

    void redo();
}
