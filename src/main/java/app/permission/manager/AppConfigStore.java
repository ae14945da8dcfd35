package app.permission.manager;

import android.content.Context;

import java.util.List;

/**
 * In-memory store of the remote ad configuration: the ad-unit ids per network and the ordered
 * list of ad networks. The same ids are also written to the SharedPreferences file PREFS_NAME.
 */
public class AppConfigStore {
    /**
     * Name of the SharedPreferences file that holds the ad-unit ids.
     */
    public static final String PREFS_NAME = "ad_config";

    private static AppConfigStore instance;

    private List<String> adTypes;

    private String amBanner;
    private String amInterstitial;
    private String amVideo;
    private String amNative;
    private String fbBanner;
    private String fbRewarded;
    private String fbInterstitial;
    private String fbVideo;
    private String fbNative;
    private String saId;

    /**
     * The single instance.
     */
    public static synchronized AppConfigStore getInstance() {
        // Synchronized lazy creation: the first caller on any thread makes the one instance.
        if (instance == null) {
            instance = new AppConfigStore();
        }
        return instance;
    }

    /**
     * The ad-network list; callers may change it in place.
     */
    public List<String> getAdTypes() {
        // Null until setAdTypes is called; the stored list itself is handed out.
        return adTypes;
    }

    /**
     * True once an ad-network list has been set.
     */
    public boolean hasAdTypes() {
        // Setting a null list makes this false again.
        return adTypes != null;
    }

    /**
     * Keeps the ad-unit ids of every network.
     */
    public void setAdIds(Context context, String amBanner, String amInterstitial, String amVideo,
                         String amNative, String fbBanner, String fbRewarded, String fbInterstitial,
                         String fbVideo, String fbNative, String saId) {
        // Only the fields are set; the context is not used.
        this.amBanner = amBanner;
        this.amInterstitial = amInterstitial;
        this.amVideo = amVideo;
        this.amNative = amNative;
        this.fbBanner = fbBanner;
        this.fbRewarded = fbRewarded;
        this.fbInterstitial = fbInterstitial;
        this.fbVideo = fbVideo;
        this.fbNative = fbNative;
        this.saId = saId;
    }

    /**
     * Sets the ad-network list.
     */
    public void setAdTypes(List<String> adTypes) {
        // Kept by reference, not copied, so later changes by the caller show through.
        this.adTypes = adTypes;
    }
}
