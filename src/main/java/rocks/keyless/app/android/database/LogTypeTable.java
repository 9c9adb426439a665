/*
 * Creates the "log_type" lookup table and seeds it with ids 1 to 4 for error, info, debug and
 * warning; an upgrade drops the table and seeds it again.
 */
package rocks.keyless.app.android.database;

import android.database.sqlite.SQLiteDatabase;

import rocks.keyless.app.android.Utility.LogCat;

public class LogTypeTable {

    /**
     * The type is wrapped in single quotes to form a text literal; __id is the primary key, so
     * reusing an id makes execSQL throw.
     */
    private static void insertData(SQLiteDatabase database, int id, String type) {
        String query = "insert into log_type(__id,logtype) values(" + id + ",'" + type + "')";
        database.execSQL(query);
    }

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL("create table log_type(" +
                "__id integer primary key, " +
                "logtype text" +
                ");");

        insertData(database, 1, "error");
        insertData(database, 2, "info");
        insertData(database, 3, "debug");
        insertData(database, 4, "warning");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        LogCat.i(LogTable.class.getName(), "Upgrading table log_type from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS log_type");
        onCreate(db);
    }
}
