/*
 * Keeps one shared AsyncHttpClient so that every GET goes through the same client, and cancelling
 * by Context reaches all requests started with that Context. get recreates the client if it has
 * been cleared, and skips the request when no Context is given.
 */
package app.ads.download;

import android.content.Context;

import app.util2.UnityLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class AdClientHolder {
    public static AsyncHttpClient client = new AsyncHttpClient();

    public static void cancelRequests(Context context) {
        // The true argument asks the client to interrupt requests that are already running, not
        // only those still queued.
        client.cancelRequests(context, true);
    }

    public static void get(final Context context, final String path, RequestParams params, ResponseHandlerInterface handler) {
        if (client == null) {
            client = new AsyncHttpClient();
            UnityLogger.logDebug("null client");
        }

        if (context != null) {
            client.get(context, path, params, handler);
        }
    }
}
