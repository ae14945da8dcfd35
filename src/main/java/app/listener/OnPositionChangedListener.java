package app.listener;

public interface OnPositionChangedListener {
    /**
     * Reports a new x and y position.
     */
    void onPositionChanged(int x, int y);
}
