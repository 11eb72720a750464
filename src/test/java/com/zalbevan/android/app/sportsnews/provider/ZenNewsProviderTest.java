/*
 * Exercises the sports news content provider from the outside under Robolectric, through inserts,
 * queries, updates, deletes and type lookups on its URIs. Helpers build rows, read back titles in
 * cursor order, build limit URIs and count change notifications on the collection URI. Each test
 * assumes the store starts empty; for example, the first test expects exactly two rows after two
 * inserts. Together the tests pin the default order (newest publication date first, then title),
 * duplicate-link handling, item URIs whose selections only narrow the match, notification counts,
 * MIME types, and database creation and upgrade.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Each job goes through the ContentResolver on the provider's authority, so the host creates
 * ZenNewsProvider from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Stores an unread row and returns what the provider hands back. The tests below assert three
     * outcomes: an item URI for a new row, the existing row's URI when the link is already stored,
     * and null for an empty link.
     */
    private Uri insert(String title, String link, String pubDate) {
        ContentValues values = new ContentValues();
        values.put(RssItemTable.TITLE, title);
        values.put(RssItemTable.LINK, link);
        values.put(RssItemTable.PUB_DATE, pubDate);
        values.put(RssItemTable.IS_READ, false);
        return resolver.insert(RssItemTable.CONTENT_URI, values);
    }

    /** Stores B, C and A in that order and returns the URI of A. */
    private Uri insertThree() {
        // B and A share a date, so the default order breaks their tie by title, while C is newest.
        // The insertion order differs from both orders the tests check, so either can be told
        // apart from it.
        insert("B", "http://news/b", "2026-12-01");
        insert("C", "http://news/c", "2026-12-03");
        return insert("A", "http://news/a", "2026-12-01");
    }

    /**
     * Collects the TITLE column in cursor order, so list equality checks both which rows came back
     * and their order.
     */
    private List<String> titles(Uri uri, String selection, String sortOrder) {
        List<String> titles = new ArrayList<>();
        try (Cursor c = resolver.query(uri, null, selection, null, sortOrder)) {
            while (c.moveToNext()) {
                titles.add(c.getString(c.getColumnIndexOrThrow(RssItemTable.TITLE)));
            }
        }
        return titles;
    }

    private List<String> all() {
        return titles(RssItemTable.CONTENT_URI, null, null);
    }

    private List<String> unread() {
        // The boolean flag is stored in SQLite as 1 or 0, so comparing with 0 selects the unread
        // rows.
        return titles(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " = 0", null);
    }

    private static Uri limit(int n) {
        // Builds the rssitems/limit/n path, which the tests expect to return the newest n rows and
        // to report a multi-row MIME type.
        return Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/limit/" + n);
    }

    private int[] observe() {
        // A one-element array lets the anonymous observer increment a count that the test reads
        // afterwards.
        final int[] told = {0};
        // Because descendants are not watched, a change announced only on an item URI would not be
        // counted, so the counts asserted below need a notification on CONTENT_URI.
        resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                told[0]++;
            }
        });
        return told;
    }

    @Test
    public void storesEachNewArticleAndTellsObservers() {
        int[] told = observe();
        Uri first = insert("A", "http://news/a", "2026-12-01");
        Uri second = insert("B", "http://news/b", "2026-12-02");

        assertEquals(List.of("A"), titles(first, null, null));
        assertEquals(List.of("B"), titles(second, null, null));
        assertEquals(2, all().size());
        assertEquals(2, told[0]);
    }

    @Test
    public void storedOrEmptyLinkAddsNoRow() {
        Uri stored = insert("A", "http://news/a", "2026-12-01");
        insert("B", "http://news/b", "2026-12-02");

        // The repeated link returns A's original URI instead of adding a row. The later 2026-12-05
        // date never reaches the stored row, because A still sorts after B (2026-12-02).
        assertEquals(stored, insert("A again", "http://news/a", "2026-12-05"));
        assertNull(insert("No link", "", "2026-12-05"));
        assertEquals(List.of("B", "A"), all());
    }

    @Test
    public void listsNewestFirstThenTitleAndFiltersBySelection() {
        insertThree();

        // C has the latest date, 2026-12-03; A and B tie on 2026-12-01 and so fall back to title
        // order.
        assertEquals(List.of("C", "A", "B"), all());
        // Dates are compared as text, and their year-month-day form makes text order match date
        // order, so C is excluded.
        assertEquals(List.of("A", "B"),
                titles(RssItemTable.CONTENT_URI, RssItemTable.PUB_DATE + " < '2026-12-02'", null));
    }

    @Test
    public void callerSortOrderReplacesDefault() {
        insertThree();

        assertEquals(List.of("A", "B", "C"),
                titles(RssItemTable.CONTENT_URI, null, RssItemTable.TITLE + " ASC"));
    }

    @Test
    public void listsNewestN() {
        insertThree();

        // The limit of 2 cuts the default order C, A, B after its first two rows.
        assertEquals(List.of("C", "A"), titles(limit(2), null, null));
    }

    @Test
    public void readsOneArticle() {
        assertEquals(List.of("A"), titles(insertThree(), null, null));
    }

    @Test
    public void firstAndLastStoredById() {
        insert("Newest", "http://news/n", "2026-12-09");
        insert("Middle", "http://news/m", "2026-12-05");
        insert("Oldest", "http://news/o", "2026-12-01");

        // The minimum and maximum index follow row ids, which here means insertion order rather
        // than publication date: Newest was stored first although its date is the latest.
        assertEquals(List.of("Newest"), titles(RssItemTable.CONTENT_MIN_INDEX_URI, null, null));
        assertEquals(List.of("Oldest"), titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null));
    }

    @Test
    public void marksArticlesReadAndTellsObservers() {
        Uri a = insertThree();
        // The observer is registered after insertThree, so the three inserts are not counted and
        // only the two updates add to told.
        int[] told = observe();
        ContentValues read = new ContentValues();
        read.put(RssItemTable.IS_READ, true);

        assertEquals(1, resolver.update(a, read, null, null));
        assertEquals(List.of("C", "B"), unread());
        assertEquals(1, resolver.update(RssItemTable.CONTENT_URI, read,
                RssItemTable.TITLE + " = ?", new String[]{"B"}));
        assertEquals(List.of("C"), unread());
        assertEquals(2, told[0]);
    }

    @Test
    public void selectionOnOneArticleCannotWidenTheMatch() {
        Uri a = insert("A", "http://news/a", "2026-12-01");
        insert("B", "http://news/b", "2026-12-02");
        ContentValues read = new ContentValues();
        read.put(RssItemTable.IS_READ, true);

        // On an item URI the caller's selection can only narrow the match. The OR 1 = 1 clause
        // still updates A alone, and a selection naming B matches nothing on A's URI.
        assertEquals(1, resolver.update(a, read, RssItemTable.IS_READ + " = 0 OR 1 = 1", null));
        assertEquals(List.of("B"), unread());
        assertEquals(0, resolver.update(a, read, RssItemTable.TITLE + " = ?", new String[]{"B"}));
        // Delete follows the same rule: the widened selection removes only A, and B survives.
        assertEquals(1, resolver.delete(a, RssItemTable.TITLE + " = ? OR 1 = 1", new String[]{"B"}));
        assertEquals(List.of("B"), all());
    }

    @Test
    public void removesArticlesAndTellsObservers() {
        Uri a = insertThree();
        int[] told = observe();

        assertEquals(1, resolver.delete(a, null, null));
        assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI,
                RssItemTable.TITLE + " = ?", new String[]{"C"}));
        assertEquals(List.of("B"), all());
        assertEquals(2, told[0]);
    }

    @Test
    public void tellsEachUriMimeType() {
        // The type is decided from the shape of the URI alone, since no row with id 7 exists.
        Uri one = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 7);

        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
        assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(limit(5)));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(one));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
        assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
    }

    @Test
    public void unknownUriIsRefused() {
        Uri unknown = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/feeds");
        Uri one = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1);

        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        // Insert is accepted only on the collection URI, so an item URI is refused here even
        // though it is a known shape.
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(one, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }

    @Test
    public void firstCallCreatesTheDatabase() {
        // The first query makes the provider open its database, which creates the file at
        // DB_VERSION.
        assertEquals(0, all().size());

        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(
                context.getDatabasePath(ZenNewsDb.DB_FILE).getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
        }
    }

    @Test
    public void olderDatabaseIsRebuiltEmpty() {
        String path = context.getDatabasePath(ZenNewsDb.DB_FILE).getPath();
        // Creates a database one version behind, holding one row, before the provider has opened
        // it.
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null)) {
            old.execSQL(RssItemTable.CREATE_SQL);
            old.execSQL("INSERT INTO " + RssItemTable.TABLE_NAME + " (TITLE, LINK) VALUES (?, ?)",
                    new Object[]{"Old", "http://news/old"});
            old.setVersion(ZenNewsDb.DB_VERSION - 1);
        }

        // Opening it at the current version rebuilds the table, so the old row does not survive.
        assertTrue(all().isEmpty());
    }
}
