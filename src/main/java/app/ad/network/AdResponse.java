/*
 * Gson wrapper for the feed; the JSON key "adsApp" fills ads, which stays null if the key is
 * absent.
 */
package app.ad.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class AdResponse implements Serializable {
    @SerializedName("adsApp")
    public ArrayList<AdItem> ads;

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
