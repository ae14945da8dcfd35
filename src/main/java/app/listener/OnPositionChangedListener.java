package app.listener;

public interface OnPositionChangedListener {
    /**
     * Reports a view's new width and height.
     */
    void onPositionChanged(int width, int height);
}
