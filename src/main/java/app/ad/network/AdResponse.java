package app.ad.network;

import f.c.c.v.c_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Feed wrapper; the list comes from the "adsApp" key and is null when that key is absent.
 */
public class AdResponse implements Serializable {
    @c_2("adsApp")
    public ArrayList<AdItem> ads;

    public ArrayList<AdItem> getAds() {
        return ads;
    }
}
