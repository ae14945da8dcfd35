/*
 * Builds server paths for resources from a base path that CryptoHelper decodes once and a static
 * field caches. Resource names have spaces replaced with %20 so they can sit in a URL, and "f" or
 * "s" picks full-size or small variants. The class also holds the key bytes passed to
 * ZipExtractTask as the archive password.
 */
package app.ads.download;

import android.content.Context;

import app.permission.crypto.CryptoHelper;

public class ResourcePaths {
    public static final byte[] encodedKey = "ZIP_PASSWORD_PLACEHOLDER".getBytes();
    public static String cachedBasePath;

    public static String getBasePath(Context context) {
        // A null or empty cached value is decoded again on the next call.
        if (cachedBasePath == null || cachedBasePath.equals("")) {
            CryptoHelper cryptoHelper = CryptoHelper.getInstance();
            cachedBasePath = cryptoHelper.decode(context, "KcY3c7rHZadOqc5n4Zv3EV3B3rdmLPkfjoof1SQYHOfasvAtxrnw3rAQ7LuRLSb7YLiowKFSTyUrhgoq5kOJ56u3/8W4DmRfIIKqCqro+3k=");
        }

        return cachedBasePath;
    }

    public static String getStoragePath(Context context) {
        return getBasePath(context) + CryptoHelper.getInstance().decode(context, "taUZlelgKnDBOOaREzQZERFkSv7MQJ0l3BG3T1uYods=");
    }

    public static String getCodePath(Context context, String name) {
        return getBasePath(context) + "/libs/codef/" + name.replaceAll(" ", "%20") + ".io";
    }

    public static String getResourcePath(Context context, String name, boolean isFullSize) {
        // Example: the name "Red Heart" at full size gives base + "/resource/f/Red%20Heart".
        return getBasePath(context) + "/" + "resource" + "/" + (isFullSize ? "f" : "s") + "/" + name.replaceAll(" ", "%20");
    }

    public static String getCoverPath(Context context, String name, boolean isFullSize) {
        return getResourcePath(context, name, isFullSize) + "/cover.png";
    }

    public static String getThumbPath(Context context, String name, boolean isFullSize, int index) {
        // Thumbnail numbers start at 1, so index 0 gives "/thumb/1.png".
        return getResourcePath(context, name, isFullSize) + "/thumb/" + (index + 1) + ".png";
    }

    public static String getDatFileName(String name) {
        return name + ".dat";
    }
}
