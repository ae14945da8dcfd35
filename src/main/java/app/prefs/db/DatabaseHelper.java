/*
 * SQLite helper at schema version 1 whose create and upgrade callbacks do nothing, so it makes no
 * tables.
 */
package app.prefs.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    public Context context;
    public SQLiteDatabase database;

    public DatabaseHelper(Context context, String name) {
        super(context, name,  null, 1);
        this.context = context;
        String db_Path = "data/data/" + this.context.getPackageName() + "/";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Closes the database field first when one has been assigned, then lets SQLiteOpenHelper close
     * its own connection.
     */
    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        super.close();
    }

}
