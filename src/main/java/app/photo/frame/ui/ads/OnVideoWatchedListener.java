package app.photo.frame.ui.ads;

/**
 * Told when a rewarded video closes: watched is true only if it was watched to the end.
 */
public interface OnVideoWatchedListener {
    void onVideoWatched(boolean watched);
}
