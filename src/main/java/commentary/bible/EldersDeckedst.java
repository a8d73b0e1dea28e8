/*
 * Serves read-only cursors over book, chapter, verse, favorite, note and highlight data from
 * BibleDatabase through content URIs under the commentary.bible authority. query maps the URI to
 * an integer code, refreshes the static lastNtBook boundary from a string resource, opens the
 * helper and dispatches to one database call per code. Delete, update and insert change nothing,
 * and onCreate must have built dbHelper before any query.
 */
package commentary.bible;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

public class EldersDeckedst extends ContentProvider {
    private static final UriMatcher uriMatcher;
    public static final Uri booksUri = Uri.parse("content://" + "commentary.bible" + "/books");
    public static final Uri chapsUri = Uri.parse("content://" + "commentary.bible" + "/chaps");
    public static final Uri versUri = Uri.parse("content://" + "commentary.bible" + "/vers");
    public static final Uri favsUri = Uri.parse("content://" + "commentary.bible" + "/favs");
    public static final Uri notsUri = Uri.parse("content://" + "commentary.bible" + "/nots");
    public static final Uri highUri = Uri.parse("content://" + "commentary.bible" + "/high");
    public static final Uri booksOldUri = Uri.parse("content://" + "commentary.bible" + "/books_old");
    public static final Uri booksNewUri = Uri.parse("content://" + "commentary.bible" + "/books_new");

    BibleDatabase dbHelper;
    public static int lastNtBook;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("commentary.bible", "books", 1);
        uriMatcher.addURI("commentary.bible", "chaps", 2);
        uriMatcher.addURI("commentary.bible", "vers", 3);
        uriMatcher.addURI("commentary.bible", "favs", 4);
        uriMatcher.addURI("commentary.bible", "nots", 5);
        // The integer codes, not the order of registration, pick the branch in query, so "high"
        // keeps code 8.
        uriMatcher.addURI("commentary.bible", "high", 8);
        uriMatcher.addURI("commentary.bible", "books_old", 6);
        uriMatcher.addURI("commentary.bible", "books_new", 7);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }


    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new BibleDatabase(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        int uriType = uriMatcher.match(uri);
        // Re-read on every query and published statically, so other code sees the value from the
        // latest query; a non-numeric resource throws NumberFormatException here.
        lastNtBook = Integer.parseInt(BibleApplication.getAppContext().getString(R.string.last_nt_book));
        dbHelper.open();
        switch (uriType) {
            case 1:
                cursor = dbHelper.getBooks(0, 100);
                break;
            case 2:
                // The sortOrder argument carries a number rather than a sort clause; a null or
                // non-numeric value throws before any cursor is made.
                cursor = dbHelper.getChapters(Integer.valueOf(sortOrder));
                break;
            case 3:
                // Both selection and sortOrder must parse as integers.
                cursor = dbHelper.getVerses(Integer.valueOf(sortOrder), Integer.valueOf(selection));
                break;
            case 4:
                cursor = dbHelper.getFavorites();
                break;
            case 5:
                cursor = dbHelper.getNotes();
                break;
            case 6:
                cursor = dbHelper.getBooks(0, lastNtBook);
                break;
            case 7:
                // Starting at lastNtBook + 1 (40 when the boundary is 39) keeps the boundary book
                // out of this range, since only the books_old call reaches it.
                cursor = dbHelper.getBooks(lastNtBook + 1, 100);
                break;
            case 8:
                cursor = dbHelper.getHighlights();
                break;
        }
        // An unmatched URI yields null while the helper stays open.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
