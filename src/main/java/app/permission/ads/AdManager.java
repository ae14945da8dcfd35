package app.permission.ads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ads.sponsored.SponsoredAdListener;
import app.permission.ActionCallback;
import app.photo.frame.ui.ads.OnPremiumCallback;
import app.photo.frame.ui.ads.OnVideoWatchedListener;

/**
 * The app's ad facade. This build has no ad network, so no ad is ever shown: gates run their
 * action at once, banner containers stay empty, and every request reports that no ad is there.
 */
public class AdManager {

    /**
     * Called once from the Application; there is no ad network to set up.
     */
    public static void setup(Context context, String appName, boolean firstFlag, boolean secondFlag,
                             boolean thirdFlag) {
    }

    /**
     * Re-enables the "sa" network after the remote config asked for it; there is no such network
     * here, so nothing changes.
     */
    public static void enableSa(Context context) {
    }

    /**
     * Leaves the banner container empty.
     */
    public static void showBanner(Activity activity, ViewGroup container, int slot) {
    }

    /**
     * Leaves the container empty and reports the failure, so the caller can hide what belongs to
     * the slot.
     */
    public static void loadSponsoredAd(Activity activity, FrameLayout container, int slot,
                                       SponsoredAdListener listener) {
        // A null listener gets no report.
        if (listener != null) {
            // Reported before this method returns, on the caller's thread, not later from a
            // callback.
            listener.onAdFailed();
        }
    }

    /**
     * The interstitial gate: with no interstitial to show, the action runs at once. A null
     * callback is allowed.
     */
    public static void runAfterAd(Context context, ActionCallback callback) {
        if (callback != null) {
            // Runs before runAfterAd returns, so code after the call sees the action already done.
            callback.onAction();
        }
    }

    /**
     * No rewarded video can be loaded, so the listener is never told that one was watched.
     */
    public static void loadRewardedVideo(Activity activity, OnVideoWatchedListener listener) {
    }

    /**
     * Reports that no rewarded video is available.
     */
    public static void showRewardedVideo(Activity activity, OnPremiumCallback callback) {
        if (callback != null) {
            // Reported synchronously, before this method returns.
            callback.onVideoUnavailable();
        }
    }

    /**
     * Reports that no network ad is available.
     */
    public static void loadAd(Context context, AdListener listener) {
        if (listener != null) {
            // Reported synchronously, before this method returns.
            listener.onNoAd();
        }
    }
}
