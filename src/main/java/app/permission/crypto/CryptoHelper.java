package app.permission.crypto;

import android.content.Context;

/**
 * Reads the protected string constants. This build carries no decoder: a value is handed back
 * exactly as stored.
 */
public class CryptoHelper {
    private static CryptoHelper instance;

    /**
     * Synchronized, so two threads cannot each create an instance.
     */
    public static synchronized CryptoHelper getInstance() {
        if (instance == null) {
            instance = new CryptoHelper();
        }
        return instance;
    }

    /**
     * Returns the stored value unchanged.
     */
    public String decode(Context context, String value) {
        // The context is not read.
        return value;
    }
}
