/*
 * Serves the log and log_type tables through a content provider. The static UriMatcher maps "logs"
 * and "logTypes", each with or without a numeric id segment, to four codes. query, insert, update,
 * delete and getType each switch on that code to pick the table, and for id URIs they add an
 * "__id=<id>" condition. Every operation uses the DatabaseHelper built in onCreate. Writes notify
 * observers of the URI, and queries honour optional "limit" and "offset" parameters.
 */
package rocks.keyless.app.android.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.HashMap;

public class RentlyContentProvider extends ContentProvider {

    /**
     * Match codes; a URI that fits no pattern returns UriMatcher.NO_MATCH and reaches every
     * switch's default branch, which throws.
     */
    private static final int LOG = 1;
    private static final int LOG_ID = 2;

    private static final int LOG_TYPE = 3;
    private static final int LOG_TYPE_ID = 4;

    private static final UriMatcher sUriMatcher;

    private static HashMap<String, String> sLogProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        //log
        sUriMatcher.addURI("rocks.keyless.app.android.RentlyContentProvider", "logs", LOG);
        // "#" matches only digits, so "logs/12" gives LOG_ID while "logs/abc" matches nothing.
        sUriMatcher.addURI("rocks.keyless.app.android.RentlyContentProvider", "logs/#", LOG_ID);
        //log type
        sUriMatcher.addURI("rocks.keyless.app.android.RentlyContentProvider", "logTypes", LOG_TYPE);
        sUriMatcher.addURI("rocks.keyless.app.android.RentlyContentProvider", "logTypes/#", LOG_TYPE_ID);


        sLogProjectionMap = new HashMap<String, String>();
        sLogProjectionMap.put("__id", "__id");
        sLogProjectionMap.put("hub", "hub");
        sLogProjectionMap.put("timezone", "timezone");
        sLogProjectionMap.put("log_type_id", "log_type_id");
        sLogProjectionMap.put("user_type", "user_type");
        sLogProjectionMap.put("tag", "tag");
        sLogProjectionMap.put("message", "message");
        sLogProjectionMap.put("timestamp", "timestamp");
        sLogProjectionMap.put("environment", "environment");
        sLogProjectionMap.put("user_id", "user_id");

    }

    private DatabaseHelper dbHelper;

    public RentlyContentProvider() {
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case LOG:
                count = db.delete("log", selection,
                        selectionArgs);
                break;

            case LOG_ID:
                String logId = uri.getPathSegments().get(1);

                // The caller's selection is wrapped in parentheses and ANDed on. For example, id
                // 12 and selection "tag=?" give "__id=12 AND (tag=?)", with selectionArgs still
                // bound to the placeholder.
                count = db.delete(
                        "log",
                        "__id"
                                + "="
                                + logId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;
            case LOG_TYPE:
                count = db.delete("log_type", selection,
                        selectionArgs);
                break;

            case LOG_TYPE_ID:
                String logTypeId = uri.getPathSegments().get(1);

                count = db.delete(
                        "log_type",
                        "__id"
                                + "="
                                + logTypeId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers of the URI are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String s;
        switch (sUriMatcher.match(uri)) {
            case LOG:
                s = "vnd.android.cursor.dir/vnd.rocks.keyless.app.android.RentlyContentProvider.log";
                break;

            case LOG_ID:
                s = "vnd.android.cursor.item/vnd.rocks.keyless.app.android.RentlyContentProvider.log";
                break;

            case LOG_TYPE:
                s = "vnd.android.cursor.dir/vnd.rocks.keyless.app.android.RentlyContentProvider.log_type";
                break;

            case LOG_TYPE_ID:
                s = "vnd.android.cursor.item/vnd.rocks.keyless.app.android.RentlyContentProvider.log_type";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return s;
    }

    /**
     * Only the collection URIs pass, so inserting at an id URI throws.
     */
    private boolean isValidInsertUri(Uri uri) {
        return !(sUriMatcher
                .match(uri) != LOG && sUriMatcher.match(uri) != LOG_TYPE);
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        if (!isValidInsertUri(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues values;
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId;
        switch (sUriMatcher.match(uri)) {
            case LOG:
                rowId = db.insert("log", null, values);
                break;

            case LOG_TYPE:
                rowId = db.insert("log_type", null, values);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // SQLiteDatabase.insert returns -1 on failure. A new row 5 under ".../logs" returns and
        // notifies ".../logs/5".
        if (rowId > 0) {
            Uri wordUri = ContentUris.withAppendedId(
                    uri, rowId);
            getContext().getContentResolver().notifyChange(wordUri, null);
            return wordUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        // The database itself opens lazily on the first getWritableDatabase or getReadableDatabase
        // call.
        return true;
    }

    /**
     * A null or empty sortOrder falls back to the table's default order.
     */
    private String getOrderBy(String sortOrder, String defaultOrder) {
        String orderBy;
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = defaultOrder;
        } else {
            orderBy = sortOrder;
        }
        return orderBy;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        String orderBy;
        switch (sUriMatcher.match(uri)) {
            case LOG:
                qb.setTables("log");
                // Logs default to ascending id, while log types below default to descending id.
                orderBy = getOrderBy(sortOrder, "__id ASC");
                break;

            case LOG_ID:
                qb.setTables("log");
                orderBy = getOrderBy(sortOrder, "__id ASC");

                // SQLiteQueryBuilder ANDs this condition with the caller's selection.
                qb.appendWhere("__id="
                        + uri.getPathSegments().get(1));
                break;
            case LOG_TYPE:
                qb.setTables("log_type");
                orderBy = getOrderBy(sortOrder, "__id DESC");

                break;

            case LOG_TYPE_ID:
                qb.setTables("log_type");
                orderBy = getOrderBy(sortOrder, "__id DESC");

                qb.appendWhere("__id="
                        + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // "?limit=10&offset=20" builds "20,10", SQLite's "offset, count" form, which skips 20 rows
        // and returns 10; an offset without a limit is ignored.
        int limit = getQueryParameter(uri, "limit");
        int offset = getQueryParameter(uri, "offset");


        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c;
        if (limit != -1) {
            String limitStr;
            if (offset != -1) {
                limitStr = offset + "," + limit;
            } else {
                limitStr = "" + limit;
            }
            c = qb.query(db, projection, selection, selectionArgs, null, null,
                    orderBy, limitStr);
        } else {
            c = qb.query(db, projection, selection, selectionArgs, null, null,
                    orderBy);
        }
        // The cursor watches the requested URI, so later notifyChange calls on it reach its
        // observers.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * Returns -1 when the parameter is missing or not an integer; "limit=ten" throws
     * NumberFormatException, which is caught.
     */
    private int getQueryParameter(Uri uri, String param) {
        int ret = -1;
        try {
            String stringParam = uri.getQueryParameter(param);

            if (stringParam != null) {
                ret = Integer.valueOf(stringParam);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal cancellationSignal) {
        // The base ContentProvider forwards this call to the five-argument query above, so the
        // cancellation signal is not used there.
        return super.query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (sUriMatcher.match(uri)) {
            case LOG:
                count = db.update("log", values, selection,
                        selectionArgs);
                break;

            case LOG_ID:
                // The id is the second path segment, as in delete.
                String wordId = uri.getPathSegments().get(1);

                count = db.update(
                        "log",
                        values,
                        "__id"
                                + "="
                                + wordId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;

            case LOG_TYPE:
                count = db.update("log_type", values, selection,
                        selectionArgs);
                break;

            case LOG_TYPE_ID:
                String logTypeId = uri.getPathSegments().get(1);

                count = db.update(
                        "log_type",
                        values,
                        "__id"
                                + "="
                                + logTypeId
                                + (!TextUtils.isEmpty(selection) ? " AND ("
                                + selection + ')' : ""), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Like delete, this notifies observers of the URI whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
