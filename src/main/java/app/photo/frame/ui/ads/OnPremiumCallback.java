package app.photo.frame.ui.ads;

/**
 * Answer to AdManager.showRewardedVideo: a video is being shown, or none is available.
 */
public interface OnPremiumCallback {
    void onVideoShown();

    void onVideoUnavailable();
}
