/*
 * Defines the "log" table that holds log entries and the content URI under which the provider
 * serves it. Rows carry hub, timezone, user type, log-type id, tag, message, timestamp,
 * environment and user id.
 */
package rocks.keyless.app.android.database;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import rocks.keyless.app.android.Utility.LogCat;

public class LogTable {
    public static final Uri CONTENT_URI = Uri.parse("content://rocks.keyless.app.android.RentlyContentProvider/logs");

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table log(" +
                "__id integer primary key, " +
                "hub text, " +
                "timezone text, " +
                "user_type text," +
                "log_type_id integer," +
                "tag text," +
                "message text," +
                "timestamp integer," +
                "environment text," +
                "user_id text" +
                ");");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        LogCat.i(LogTable.class.getName(), "Upgrading table log from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        // Any upgrade discards every stored log row; IF EXISTS keeps the drop from failing when
        // the table is absent.
        db.execSQL("DROP TABLE IF EXISTS log");
        onCreate(db);
    }
}
