/*
 * Gson maps one promo entry from the feed into these fields. AdFragment uses type to decide what a
 * click opens, icon and cover as image URLs, and packageName to open a store page or to skip an
 * entry that names this app.
 */
package app.ad.network;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AdItem implements Serializable {
    @SerializedName("type")
    public String type;
    @SerializedName("link")
    public String link;
    @SerializedName("icon")
    public String icon;
    @SerializedName("cover")
    public String cover;
    @SerializedName("appName")
    public String appName;
    @SerializedName("description")
    public String description;
    /**
     * The JSON key is "package", which is a Java keyword, so the field has a different name.
     */
    @SerializedName("package")
    public String packageName;
    @SerializedName("actionText")
    public String actionText;

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public String getCover() {
        return cover;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActionText() {
        return actionText;
    }
}
