package app.ad.request;

import app.ad.network.AdResponse;
import app.ad.network.AdService;
import app.ad.network.ApiClient;
import retrofit2.Callback;

/**
 * Requests the app's own promo feed.
 */
public class AdRequester {

    /**
     * link is the feed path under the client's base URL. Without a base URL there is no client,
     * and the callback is told the request failed.
     */
    public static void request(Callback<AdResponse> callback, String link) {
        if (ApiClient.getClient() == null) {
            callback.onFailure(null, new IllegalStateException("No base URL for the promo feed"));
            return;
        }
        ApiClient.getClient().create(AdService.class).fetchAds(link).enqueue(callback);
    }
}
