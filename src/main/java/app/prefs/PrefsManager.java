/*
 * Process-wide holder for a PreferenceStore and a DatabaseManager built from one Context. init
 * must run before getInstance, which otherwise throws IllegalStateException; a second init
 * replaces both.
 */
package app.prefs;

import android.content.Context;

import app.prefs.db.DatabaseManager;

public class PrefsManager {

   public static PrefsManager instance;
   public PreferenceStore preferences;
    public DatabaseManager database;

    public static PrefsManager getInstance() {
        if (instance == null) throw new IllegalStateException("Not initialized");
        return instance;
    }
    public static void init(Context context) {
        instance = new PrefsManager();
        instance.preferences = new PreferenceStore(context);
        instance.database = new DatabaseManager(context);
    }
}
