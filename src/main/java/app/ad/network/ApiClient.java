package app.ad.network;

import j.x;

import java.util.concurrent.TimeUnit;

import m.s;
import m.x.a.a;

/**
 * Lazily builds one shared client for the configured base URL.
 */
public class ApiClient {
    public static s client;
    public static String baseUrl;

    public static s getClient() {
        // Until a non-empty base URL is set this returns null; once built, later base URL changes
        // are ignored.
        if (client == null && baseUrl != null&&!baseUrl.equals("")) {
            x.b_2 builder = new x().u();
            // Ten second timeout, given in milliseconds.
            builder.b(10 * 1000, TimeUnit.MILLISECONDS);
            builder.c(false);
            x okHttpClient = builder.a();
            s.b_2 builder1 = new s.b_2();
            builder1.b(baseUrl);
            builder1.a(a.f());
            builder1.f(okHttpClient);
            client = builder1.d();
        }
        return client;
    }

    public static void setBaseUrl(String baseUrl) {
        ApiClient.baseUrl = baseUrl;
    }

}
