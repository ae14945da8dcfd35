package app.ad.network;

import m.b_2;
import m.y.d_2;
import m.y.o;

/**
 * The request path is supplied whole at call time through the link placeholder.
 */
public interface AdService {
    @d_2("{link}")
    b_2<AdResponse> fetchAds(@o(value = "link") String link);
}
