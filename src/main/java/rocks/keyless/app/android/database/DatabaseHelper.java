/*
 * Opens the "rently.db" SQLite file at schema version 2 and hands table work to LogTypeTable and
 * LogTable, which create both tables on first open and drop and rebuild both on any version
 * change.
 */
package rocks.keyless.app.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this value runs onUpgrade on existing installs, which clears both tables.
     */
    private static final int DATABASE_VERSION = 2;
    private String TAG = this.getClass().getName();

    public DatabaseHelper(Context context) {
        super(context, "rently.db", null, DATABASE_VERSION);
    }

    public static String getDatabasePath(Context context) {
        File path = context.getDatabasePath("rently.db");
        return path.getAbsolutePath();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        LogTypeTable.onCreate(database);
        LogTable.onCreate(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogTypeTable.onUpgrade(db, oldVersion, newVersion);
        LogTable.onUpgrade(db, oldVersion, newVersion);
    }
}
