package app.permission.ads;

/**
 * Result of AdManager.loadAd: either no ad, or the loaded ad object (a banner view or a native
 * ad), which may be null.
 */
public interface AdListener {
    void onNoAd();

    /**
     * Receivers must accept a null ad.
     */
    void onAdLoaded(Object ad);
}
