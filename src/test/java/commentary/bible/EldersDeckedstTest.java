/*
 * Queries the app's content provider through the ContentResolver and checks row counts and first
 * values for each path. Before that, a highlight, a favourite and a note are written through
 * BibleDatabase, so the user-data paths have exactly one row each. query() builds a content URI
 * from the path and passes selection and sortOrder through unchanged, since some paths read their
 * arguments from them. first() closes each cursor. The second test checks where the testaments
 * split and that paths the provider does not know return null.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content provider other apps query (authority commentary.bible). */
@RunWith(RobolectricTestRunner.class)
public class EldersDeckedstTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void callersGetBooksChaptersVersesAndTheUsersVerses() {
        // Each write below must come back as the single row of its provider path: markVerse from
        // "high", toggleFavorite from "favs", saveNote from "nots".
        BibleDatabase db = new BibleDatabase(RuntimeEnvironment.getApplication());
        db.markVerse("1", 4);
        db.toggleFavorite("2");
        db.saveNote(3, "Light first");
        db.close();

        // The "books" path returns 66 rows, and the two testament paths below return 39 and 27,
        // which add up to 66.
        assertEquals("Genesis", first(query("books", null, null), "nombre", 66));
        // chaps takes the book in the sort order; vers the chapter in the selection.
        assertEquals("1", first(query("chaps", null, "1"), "capitulo", 2));
        // Book 43 is passed in the sort order and chapter "3" in the selection. The provider
        // returns 21 verse rows for them.
        assertEquals("1", first(query("vers", "3", "43"), "numero", 21));
        assertEquals("1", first(query("high", null, null), "_id", 1));
        assertEquals("2", first(query("favs", null, null), "_id", 1));
        assertEquals("Light first", first(query("nots", null, null), "notas", 1));
        assertEquals("Genesis", first(query("books_old", null, null), "nombre", 39));
        assertEquals("Matthew", first(query("books_new", null, null), "nombre", 27));
    }

    @Test
    public void testamentsSplitAfterMalachiAndUnknownPathsGiveNothing() {
        try (Cursor old = query("books_old", null, null)) {
            old.moveToLast();
            assertEquals("Malachi", old.getString(old.getColumnIndexOrThrow("nombre")));
            // Column 0 holds the book number, so the Old Testament ends at 39 and the New
            // Testament begins at 40.
            assertEquals(39, old.getInt(0));
        }
        try (Cursor nt = query("books_new", null, null)) {
            nt.moveToFirst();
            assertEquals(40, nt.getInt(0));
            nt.moveToLast();
            assertEquals("Revelation", nt.getString(nt.getColumnIndexOrThrow("nombre")));
        }
        // Unmatched paths give a null cursor, not an empty one. That includes "books" followed by
        // an id segment.
        assertNull(query("verses", null, null));
        assertNull(query("books/1", null, null));
    }

    private Cursor query(String path, String selection, String sortOrder) {
        // The projection and the selection arguments are always null here.
        return resolver.query(Uri.parse("content://commentary.bible/" + path), null, selection, null, sortOrder);
    }

    /** The first row's column, after checking the row count. */
    private static String first(Cursor c, String column, int rows) {
        // The try-with-resources block closes the cursor even when the row-count assertion fails.
        try (Cursor cursor = c) {
            assertEquals(rows, cursor.getCount());
            cursor.moveToFirst();
            return cursor.getString(cursor.getColumnIndexOrThrow(column));
        }
    }
}
