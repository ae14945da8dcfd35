/*
 * Writes single int values into the private APP_PREFERENCES file. Each putInt opens an editor and
 * commits synchronously before it returns.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {
    private static final String APP_PREFERENCES = "APP_PREFERENCES";
    public Context context;

    public PreferenceStore(Context context) {
        this.context = context;
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
}
