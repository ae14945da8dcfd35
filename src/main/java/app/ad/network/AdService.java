package app.ad.network;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The request path is supplied whole at call time through the link placeholder; its slashes
 * are kept (encoded = true), so a feed path of several segments reaches the server.
 */
public interface AdService {
    @GET("{link}")
    Call<AdResponse> fetchAds(@Path(value = "link", encoded = true) String link);
}
