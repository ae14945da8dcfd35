package app.config.loader;

import android.content.Context;

import com.evrabex.photo.AppController;
import com.google.gson.Gson;
import com.loopj.android.http.TextHttpResponseHandler;

import org.json.JSONArray;

import java.io.File;

import app.ads.download.AdClientHolder;
import app.ads.download.AdConfigHelper;
import app.ads.download.AdSettings;
import app.ads.download.ResourcePaths;
import app.model.AdItem;
import app.util2.ColorPalettes;
import app.util2.FileUtils;
import cz.msebera.android.httpclient.Header;
import light.crown.face.camera.R;

/**
 * Fetches the remote ad and sticker configuration at start-up.
 */
public class RemoteConfigLoader {

    public RemoteConfigLoader() {
    }

    /**
     * Both documents come from the server named by the server_url setting; the requests run off
     * the main thread and their results are handled on it. The ad configuration goes to
     * AdConfigHelper.processAdConfig, whose update flag (0 none, 1 optional, 2 forced) is kept in
     * ColorPalettes.appUpdate; the sticker catalogue becomes ColorPalettes.settings.
     */
    public void fetchRemoteConfig() {
        final Context context = AppController.getInstance();
        String serverUrl = context.getString(R.string.server_url);
        // Pack covers and archives are addressed under the same server.
        ResourcePaths.cachedBasePath = serverUrl;
        // The two requests are independent, and either may finish first.
        AdClientHolder.get(context, serverUrl + "/config/ads.json", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                // A bad package lookup or a body that is not a JSON array lands in the catch.
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    ColorPalettes.appUpdate = AdConfigHelper.processAdConfig(context, new JSONArray(body),
                            context.getPackageName(), versionCode);
                } catch (Exception e) {
                    // Reported like a network failure; ColorPalettes.appUpdate keeps its previous
                    // value.
                    AdConfigHelper.sendFailureResponse(context);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                AdConfigHelper.sendFailureResponse(context);
            }
        });
        AdClientHolder.get(context, serverUrl + "/config/stickers.json", null, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                AdSettings settings = new Gson().fromJson(body, AdSettings.class);
                // Packs already extracted on this device count as downloaded.
                for (AdItem item : settings.getItems()) {
                    // Each pack's path is looked up under the app's "/s/" directory. Status 2
                    // turns a not-downloaded pack into a downloaded one.
                    if (FileUtils.isValidPack(new File(FileUtils.getDirectory(context, "/s/", ""), item.getPath()))) {
                        item.setStatus(2);
                    }
                }
                // Assigned only after the statuses are marked, so the published catalogue already
                // shows which packs are on the device.
                ColorPalettes.settings = settings;
            }

            // ColorPalettes.settings keeps whatever value it had before.
            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
            }
        });
    }
}
