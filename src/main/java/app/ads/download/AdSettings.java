/*
 * Holds a list of AdItem objects, a title and an enabled flag in public fields, readable directly
 * or through the getters. Only setItems and the first list argument of the four-argument
 * constructor set items.
 */
package app.ads.download;

import java.util.List;

import app.model.AdItem;

public class AdSettings {
    public List<AdItem> items;
    public String title;
    public boolean enabled;

    public String getTitle() {
        return title;
    }

    public List<AdItem> getItems() {
        return items;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDisplayItems(List<AdItem> displayItems) {
    }

    public void setKeywords(List<String> keywords) {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItems(List<AdItem> items) {
        this.items = items;
    }

    public void setTags(List<String> tags) {
    }

    public AdSettings() {
    }

    public AdSettings(List<AdItem> items, List<AdItem> items2, List<String> scripts, List<String> imageUrls) {
        this.items = items;
    }
}
