/*
 * Saves screen width and height as ints under two keys through the shared PrefsManager instance,
 * so PrefsManager.init must run first.
 */
package app.prefs;

public class SizePrefs extends PrefsManager {

    private static final String PREF_HEIGHT = "PREF_HEIGHT";
    private static final String PREF_WIDTH = "PREF_WIDTH";

    public static void saveWidth(int x) {
        getInstance().preferences.putInt(PREF_WIDTH, x);
    }

    public static void saveHeight(int y)
    {
        getInstance().preferences.putInt(PREF_HEIGHT, y);
    }
}
