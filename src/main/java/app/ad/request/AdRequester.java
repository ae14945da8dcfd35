package app.ad.request;

import com.evrabex.photo.AppController;

import app.ad.network.AdResponse;
import app.ad.network.AdService;
import app.ad.network.ApiClient;
import light.crown.face.camera.R;
import retrofit2.Callback;

/**
 * Requests the app's own promo feed.
 */
public class AdRequester {

    /**
     * link is the feed path under the server named by the server_url setting.
     */
    public static void request(Callback<AdResponse> callback, String link) {
        // The base URL is set before the client is taken, on every request. The callback is called
        // once the call finishes or fails.
        ApiClient.setBaseUrl(AppController.getInstance().getString(R.string.server_url));
        ApiClient.getClient().create(AdService.class).fetchAds(link).enqueue(callback);
    }
}
