package app.ad.network;

import f.c.c.v.c_2;

import java.io.Serializable;

/**
 * One promo entry from the ad feed; each field is bound to the JSON key named in its annotation.
 */
public class AdItem implements Serializable {
    @c_2("type")
    public String type;
    @c_2("link")
    public String link;
    @c_2("icon")
    public String icon;
    @c_2("cover")
    public String cover;
    @c_2("appName")
    public String appName;
    @c_2("description")
    public String description;
    /**
     * The JSON key "package" is a Java keyword, hence the different field name.
     */
    @c_2("package")
    public String packageName;
    @c_2("actionText")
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
