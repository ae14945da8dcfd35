package app.ads.sponsored;

/**
 * Outcome of a sponsored banner request made through AdManager.loadSponsoredAd.
 */
public interface SponsoredAdListener {
    void onAdLoaded();

    /**
     * The request ended without a banner to show.
     */
    void onAdFailed();
}
