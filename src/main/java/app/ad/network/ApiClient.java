/*
 * Lazily builds one shared Retrofit client for the base URL given to setBaseUrl. Until a non-empty
 * URL is set, getClient returns null. The client uses a 10-second connect timeout and Gson
 * conversion, and it delivers callbacks on the main thread.
 */
package app.ad.network;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    public static Retrofit client;
    public static String baseUrl;

    public static Retrofit getClient() {
        // Built only once: later calls return the cached client even if baseUrl has changed since.
        if (client == null && baseUrl != null&&!baseUrl.equals("")) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
            // 10 × 1000 ms gives a 10-second connect timeout; read and write timeouts keep
            // OkHttp's defaults.
            builder.connectTimeout(10 * 1000, TimeUnit.MILLISECONDS);
            // A failed connection is reported to the caller rather than retried on another route.
            builder.retryOnConnectionFailure(false);
            OkHttpClient okHttpClient = builder.build();
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
            retrofitBuilder.client(okHttpClient);
            // Callbacks run on the main thread, as Retrofit does by itself only on a device's VM.
            retrofitBuilder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
            client = retrofitBuilder.build();
        }
        return client;
    }

    /**
     * Takes effect only before the first successful getClient call, since the built client is
     * cached and never rebuilt.
     */
    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
    }

}
