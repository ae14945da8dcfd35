/*
 * Builds a helper for db.sqlite when constructed; SQLiteOpenHelper opens no file until a database
 * is requested.
 */
package app.prefs.db;

import android.content.Context;

public class DatabaseManager {
    public Context context;

    public DatabaseManager(Context context) {
        this.context = context;
        DatabaseHelper dbHelper = new DatabaseHelper(this.context, "db.sqlite");
    }
}
