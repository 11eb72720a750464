/*
 * Collects the constants that the content provider and its callers share for the RSS item store:
 * the provider URIs and their matching path patterns, the MIME types reported for each, the table
 * and column names, the sort orders and the SQL that creates the table. The file name and version
 * feed the provider's database helper, where raising the version triggers its upgrade path.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Database constants
 */
public class ZenNewsDb {

    /**
     * MIME type prefixes for cursor types
     */
    public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
    public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

    /**
     * Database name and version
     */
    public static final String DB_FILE = "${_team?cap_first}News.db";
    /**
     * With this value of 5, every upgrade of an existing file takes the drop-and-recreate branch
     * in the provider's helper, which discards all stored items.
     */
    public static final int DB_VERSION = 5;


    /**
     * Each PATH_ constant is registered with the provider's UriMatcher, where # matches one
     * numeric segment, and each CONTENT_ URI is the full form that callers query or observe.
     */
    public static final class RssItemTable implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems");
        public static final String PATH_MULTIPLE = "rssitems";
        public static final String PATH_SINGLE = "rssitems/#";

        public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/limit/#");
        public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";

        public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/min");
        public static final String PATH_MIN_INDEX = "rssitems/min";

        public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/max");
        public static final String PATH_MAX_INDEX = "rssitems/max";

        public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
        /**
         * Yields vnd.android.cursor.dir/vnd.zalbevan.rssitem for lists; the line below gives the
         * matching item form for single rows.
         */
        public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;
        public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;

        public static final String TABLE_NAME = "RSS_ITEM";

        public static final String TITLE = "TITLE";
        public static final String LINK = "LINK";
        public static final String DESCRIPTION = "DESCRIPTION";

        public static final String PUB_DATE = "PUB_DATE";
        public static final String CATEGORY = "CATEGORY";
        public static final String CREATOR = "CREATOR";
        public static final String AUTHOR = "AUTHOR";
        public static final String CONTENT = "CONTENT";

        public static final String IS_READ = "IS_READ";

        /**
         * PUB_DATE is a TEXT column, so newest-first depends on how the stored date strings sort;
         * rows with equal dates fall back to title order.
         */
        public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC, " + TITLE + " ASC";

        /**
         * Used with a limit of 1 to pick the row with the lowest or highest id for the min and max
         * URIs.
         */
        public static final String SORT_ORDER_ID_ASC = _ID + " ASC";

        public static final String SORT_ORDER_ID_DESC = _ID + " DESC";

        /**
         * LINK is UNIQUE and NOT NULL, which backs the provider's insert check that reuses any row
         * already holding the same link; _ID declared INTEGER PRIMARY KEY is SQLite's rowid.
         */
        public static final String CREATE_SQL =
                "CREATE TABLE " + TABLE_NAME + "( "
                        + _ID + " INTEGER PRIMARY KEY, "
                        + TITLE + " TEXT NOT NULL, "
                        + LINK + " TEXT NOT NULL UNIQUE, "
                        + DESCRIPTION + " TEXT, "
                        + PUB_DATE + " TEXT, "
                        + CREATOR + " TEXT, "
                        + AUTHOR + " TEXT, "
                        + CONTENT + " TEXT, "
                        + IS_READ + " BOOLEAN );";

    }


}
