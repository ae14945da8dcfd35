package app.ads.download;

import android.content.Context;

import app.util2.UnityLogger;
import f.d.a.a.l_2;

public class AdClientHolder {
    public static f.d.a.a.a client = new f.d.a.a.a();

    public static void init(Context context) {
        client.c(context, true);
    }

    public static void loadAd(final Context context, final String path, l_2 params, f.d.a.a.c_2 handler) {
        if (client == null) {
            client = new f.d.a.a.a();
            UnityLogger.logDebug("null client");
        }

        if (context != null) {
            client.g(context, path, params, handler);
        }
    }
}
