/*
 * Serves the RSS item table through an Android content provider. Incoming URIs are matched to five
 * kinds: all rows, one row by id, all rows with a limit, and the lowest and highest id; each
 * operation branches on that kind. A nested open helper creates or upgrades the SQLite file when
 * onCreate opens it, and the writable handle is kept in a static field that every other method
 * uses, so onCreate must run first. Insert skips links already stored. Update, delete and each
 * real insert attempt notify observers of the list URIs, so cursors from query, which watch their
 * own request URI, can refresh.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.DB_FILE;
import static com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.DB_VERSION;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

public class ZenNewsProvider extends ContentProvider {

    /**
     * DEBUG
     */
    private static final String TAG = ZenNewsProvider.class.getSimpleName();

    /**
     * Authority ID
     */
    public static final String AUTHORITY = "com.zalbevan.android.app.nba.jazznews.provider";

    /**
     * {@link UriMatcher} type IDs for {@link ContentProvider}
     */
    private static final int TYPE_RSSITEM_MULTI = 0;
    private static final int TYPE_RSSITEM_SINGLE = 1;
    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
    private static final int TYPE_RSSITEM_MIN = 3;
    private static final int TYPE_RSSITEM_MAX = 4;

    /**
     * {@link UriMatcher} instance
     */
    private static UriMatcher URI_MATCHER = null;

    /**
     * Shared by all provider methods; it is null until onCreate assigns it.
     */
    public static SQLiteDatabase mDb = null;


    /**
     * Static initialization of {@link UriMatcher} instance
     */
    static {

        // initialize URI matcher object - content URI = content://AUTHORITY/rssitems
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        // associate integers with URIs
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
        // Here the number is the third segment: rssitems/limit/25 splits into rssitems, limit and
        // 25, and query reads 25 as the row limit.
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
    }


    @Override
    public boolean onCreate() {
        // getWritableDatabase creates the file and runs DatabaseHelper.onCreate on first use, or
        // runs onUpgrade when the stored version is below DB_VERSION.
        DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        mDb = dbHelper.getWritableDatabase();
        return mDb != null;
    }


    /**
     * Min and max report the single-item type because query caps them at one row; the limited list
     * still reports the directory type.
     */
    @Override
    public String getType(final Uri uri) {
        String uriType;
        switch (URI_MATCHER.match(uri)) {
            case TYPE_RSSITEM_MULTI:
            case TYPE_RSSITEM_MULTI_LIMIT:
                uriType = RssItemTable.MIME_TYPE_MULTIPLE;
                break;

            case TYPE_RSSITEM_SINGLE:
            case TYPE_RSSITEM_MIN:
            case TYPE_RSSITEM_MAX:
                uriType = RssItemTable.MIME_TYPE_SINGLE;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return uriType;
    }


    @Override
    public Cursor query(
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {

        // Every matched case sets its own order, and a non-empty caller sortOrder then replaces
        // it, even for min and max, where it decides which single row comes back.
        String orderBy = "";
        String limit = null;
        final SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (URI_MATCHER.match(uri)) {

            case TYPE_RSSITEM_MULTI:
                queryBuilder.setTables(RssItemTable.TABLE_NAME);
                orderBy = RssItemTable.DEFAULT_SORT_ORDER;
                // no limit
                break;

            case TYPE_RSSITEM_SINGLE:
                queryBuilder.setTables(RssItemTable.TABLE_NAME);
                // Segment 1 is the id, e.g. 42 for rssitems/42; the matcher accepted it only as
                // digits, and SQLiteQueryBuilder ANDs this clause with any caller selection.
                queryBuilder.appendWhere(RssItemTable._ID + " = " + uri.getPathSegments().get(1));
                orderBy = RssItemTable.DEFAULT_SORT_ORDER;
                break;

            case TYPE_RSSITEM_MULTI_LIMIT:
                queryBuilder.setTables(RssItemTable.TABLE_NAME);
                // get limit from URI
                limit = uri.getPathSegments().get(2);
                if (Config.DEBUG) Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
                orderBy = RssItemTable.DEFAULT_SORT_ORDER;
                break;

            // Ascending id capped at one row yields the row with the smallest id, or an empty
            // cursor when the table is empty.
            case TYPE_RSSITEM_MIN:
                queryBuilder.setTables(RssItemTable.TABLE_NAME);
                limit = "1";
                orderBy = RssItemTable.SORT_ORDER_ID_ASC;
                break;

            case TYPE_RSSITEM_MAX:
                queryBuilder.setTables(RssItemTable.TABLE_NAME);
                limit = "1";
                orderBy = RssItemTable.SORT_ORDER_ID_DESC;
                break;

            default:
                throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        // Group-by and having are unused; a null limit returns every matching row.
        Cursor queryCursor = queryBuilder.query(
                mDb,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                orderBy,
                limit);

        // The cursor watches the exact request URI, so it refreshes only when a change
        // notification reaches that URI.
        queryCursor.setNotificationUri(getContext().getContentResolver(), uri);

        return queryCursor;
    }


    /**
     * Only the all-items URI is accepted; the caller's values are copied into a new ContentValues,
     * and a null argument becomes an empty set.
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {

        final ContentValues values;
        if (contentValues == null) {
            values = new ContentValues();
        } else {
            values = new ContentValues(contentValues);
        }

        // id starts at 0, so values without a link skip both the lookup and the insert and end
        // with a null result.
        long id = 0L;
        Uri insertUri = null;

        switch (URI_MATCHER.match(uri)) {
            case TYPE_RSSITEM_MULTI:

                String link = values.getAsString(RssItemTable.LINK);
                if (!TextUtils.isEmpty(link)) {
                    // Returns the existing row's id, or -1 when the link is not stored yet.
                    id = findArticleByLink(link);
                }

                //	Doesn't exist, yet. Insert.
                if (id < 0L) {
                    // SQLiteDatabase.insert returns -1 on failure, which leads to a null result
                    // below; observers are notified after every insert attempt, but never when the
                    // link was already present.
                    id = mDb.insert(RssItemTable.TABLE_NAME, "", values);
                    notifyQueryUris();
                }

                insertUri = RssItemTable.CONTENT_URI;
                // An existing link yields that row's URI, e.g. rssitems/17, with nothing written;
                // a zero or negative id gives null.
                if (id > 0L) {
                    insertUri = ContentUris.withAppendedId(insertUri, id);
                } else {
                    insertUri = null;
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        return insertUri;
    }

    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {
        int updateCount = 0;
        switch (URI_MATCHER.match(uri)) {

            case TYPE_RSSITEM_MULTI:
                // Selection and args go straight to SQLite; a null selection updates every row.
                updateCount = mDb.update(RssItemTable.TABLE_NAME, values, selection, selectionArgs);
                break;

            case TYPE_RSSITEM_SINGLE:
                StringBuilder where = new StringBuilder(RssItemTable._ID);
                where.append("=").append(uri.getPathSegments().get(1));
                // For rssitems/7 with selection IS_READ=0 the clause becomes _id=7 AND
                // (IS_READ=0); the parentheses stop an OR in the caller's selection from bypassing
                // the id check.
                if (!TextUtils.isEmpty(selection)) {
                    where.append(" AND (").append(selection).append(")");
                }
                updateCount = mDb.update(RssItemTable.TABLE_NAME, values, where.toString(), selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        // Observers are notified even when no row changed.
        notifyQueryUris();

        return updateCount;
    }

    @Override
    public int delete(final Uri uri,
                      final String selection,
                      final String[] selectionArgs) {
        int count = 0;
        switch (URI_MATCHER.match(uri)) {

            case TYPE_RSSITEM_MULTI:
                // SQLiteDatabase.delete with a null selection removes all rows and returns their
                // count.
                count = mDb.delete(
                        RssItemTable.TABLE_NAME,
                        selection,
                        selectionArgs);
                break;

            case TYPE_RSSITEM_SINGLE:
                StringBuilder where = new StringBuilder(RssItemTable._ID);
                where.append("=").append(uri.getPathSegments().get(1));
                // Built the same way as in update, so the id always restricts the caller's
                // selection.
                if (!TextUtils.isEmpty(selection)) {
                    where.append(" AND (").append(selection).append(")");
                }
                count = mDb.delete(
                        RssItemTable.TABLE_NAME,
                        where.toString(),
                        selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI + " + uri);
        }

        this.notifyQueryUris();

        return count;
    }

    /**
     * Matches the link exactly, with appendWhereEscapeString quoting the URL as an SQL literal,
     * and returns the first match's id or -1; the UNIQUE constraint on LINK allows at most one
     * matching row.
     */
    private long findArticleByLink(final String url) {
        long id = -1L;

        final SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(RssItemTable.TABLE_NAME);
        builder.appendWhere(RssItemTable.LINK + " = ");
        builder.appendWhereEscapeString(url);

        Cursor c = builder.query(mDb, new String[]{RssItemTable._ID}, null, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                id = c.getLong(c.getColumnIndex(RssItemTable._ID));
            }

            c.close();
        }

        return id;
    }

    /**
     * Notifies only the list and limited-list URIs and passes no observer to exclude.
     */
    private void notifyQueryUris() {
        final ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(RssItemTable.CONTENT_URI, null);
        cr.notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
    }


    /**
     * Opens DB_FILE at DB_VERSION; SQLiteOpenHelper calls onCreate for a new file and onUpgrade
     * when the stored version is lower.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DB_FILE, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            if (Config.INFO) Log.i(TAG, "[DatabaseHelper.onCreate()]");

            db.execSQL(RssItemTable.CREATE_SQL);
        }

        /**
         * Only the exact step from 2 to 3 keeps the table and purges its rows; any other pair,
         * such as 4 to 5 with the current DB_VERSION, drops and recreates the table so the schema
         * in CREATE_SQL takes effect, and either way all stored items are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            // v2 -> v3 only purges rows, any other upgrade recreates the table
            if (newVersion == 3 && oldVersion == 2) {
                db.execSQL("DELETE FROM " + RssItemTable.TABLE_NAME);
                if (Config.INFO)
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + RssItemTable.TABLE_NAME);
            } else {
                // drop table
                db.execSQL("DROP TABLE IF EXISTS " + RssItemTable.TABLE_NAME);
                // recreate
                onCreate(db);
                if (Config.INFO)
                    Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + RssItemTable.TABLE_NAME);
            }
        }
    }


}
