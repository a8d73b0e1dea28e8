/*
 * Tests marking verses with colours and holds the helpers that the other verse tests import.
 * open() builds a visible list screen and waits until its cursor adapter has data. row() binds a
 * fresh row from the adapter, while contextItem() works on rows already attached. A mark is stored
 * per verse id as a colour number, shown in the row's ver_mark text (where "0" means unmarked) and
 * as the row background. markWithEverySwatch cycles all ten swatches on one screen and returns
 * swatch-to-colour pairs, so screens can be compared.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.function.Consumer;

/** Marking a verse from the chapter, the Highlighted screen and the colour rules. */
@RunWith(RobolectricTestRunner.class)
public class VerseMarkTest {
    /**
     * Ten swatch ids; markWithEverySwatch relies on this count when it checks that every stored
     * colour is distinct.
     */
    static final int[] SWATCHES = {R.id.gray, R.id.blue, R.id.green, R.id.skyblue, R.id.marineblue,
            R.id.pink, R.id.yellow, R.id.orange, R.id.violet, R.id.brown};

    // Helpers the other verse tests share.

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // visible() lays the list out, so attached rows exist for getChildAt and context menus.
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        // The adapter is wrapped because the list has a header or footer, so position 0 is not a
        // verse and row 1 is the first verse listed.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list(activity).getAdapter();
        // Waits until a cursor has been swapped into the wrapped adapter, meaning the first load
        // has finished.
        Screens.waitFor(() -> ((CursorAdapter) rows.getWrappedAdapter()).getCursor() != null);
        return activity;
    }

    static ChapterActivity genesis1() {
        return open(ChapterActivity.class, new Intent().putExtra("Book", 1).putExtra("Chap", 1)
                .putExtra("ChapQuant", 2).putExtra("BookName", "Genesis"));
    }

    static ListView list(Activity activity) {
        View list = activity.findViewById(android.R.id.list);
        // Some screens use the platform list id and others use versiculosList, and the first one
        // found wins.
        return (ListView) (list != null ? list : activity.findViewById(R.id.versiculosList));
    }

    /** The row at a list position as the adapter binds it from the loaded rows. */
    static View row(ListView list, int position) {
        // Passing null as the recycled view binds a new row from the current cursor, so the result
        // is fresh after a reload and works for rows that are not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static int background(View row) {
        // Assumes a plain colour background, so any other drawable fails the cast.
        return ((ColorDrawable) row.getBackground()).getColor();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    /** Long-presses the shown row and picks the item from the context menu; gives its title. */
    static String contextItem(ListView list, int position, int itemId) {
        // Children are counted from the first shown row, so position 1 with the list at the top is
        // child 1.
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItem(i);
            if (item.getItemId() == itemId) {
                shadowOf(menu).clickOnItem(i);
                // The condition already holds, so this only runs the main looper until idle and
                // lets the menu action take effect.
                Screens.waitFor(() -> true);
                return item.getTitle().toString();
            }
        }
        // fail throws, so the return below is never reached.
        fail("no menu item " + itemId);
        return null;
    }

    static String verseId(int book, int chapter, int verse) {
        BibleDatabase db = new BibleDatabase(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getVerses(book, chapter)) {
            // Verse n is cursor row n - 1, and column 0 holds the verse id as text.
            c.moveToPosition(verse - 1);
            return c.getString(0);
        } finally {
            db.close();
        }
    }

    static void data(Consumer<BibleDatabase> change) {
        BibleDatabase db = new BibleDatabase(RuntimeEnvironment.getApplication());
        change.accept(db);
        db.close();
    }

    /**
     * Marks the verse of row 1 with each swatch in turn, from a tap or the verse menu (the list
     * screens have only the menu), checks the row shows the swatch's colour after the reload,
     * removes the mark again and gives the stored colours.
     */
    static Map<Integer, Integer> markWithEverySwatch(ListView list) {
        boolean chapter = list.getContext() instanceof ChapterActivity;
        int white = list.getContext().getColor(R.color.colorWhite);
        Map<Integer, Integer> stored = new HashMap<>();
        for (int i = 0; i < SWATCHES.length; i++) {
            // On the chapter, even i marks by tap and removes by menu, and odd i does the reverse.
            // For example, i = 0 taps and then uses "Remove mark", while i = 1 uses "Mark" and
            // then taps, so both ways cover both actions. List screens have only the menu.
            if (!chapter || i % 2 == 1) {
                assertEquals("Mark", contextItem(list, 1, R.id.mark));
            } else {
                tap(list, 1);
            }
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
            View button = sheet.findViewById(SWATCHES[i]);
            // The swatch's tint is the colour the user sees, and the marked row's background must
            // match it.
            int shown = button.getBackgroundTintList().getDefaultColor();
            button.performClick();
            assertFalse(sheet.isShowing());
            // Waits for the reload, after which any value other than "0" is the stored mark.
            Screens.waitFor(() -> !text(row(list, 1), R.id.ver_mark).equals("0"));
            stored.put(SWATCHES[i], Integer.parseInt(text(row(list, 1), R.id.ver_mark)));
            assertEquals(shown, background(row(list, 1)));
            if (!chapter || i % 2 == 0) {
                assertEquals("Remove mark", contextItem(list, 1, R.id.mark));
            } else {
                tap(list, 1);
            }
            // On the chapter, a tap on a marked verse removes the mark; either way ver_mark
            // returns to "0" and the row to white.
            Screens.waitFor(() -> text(row(list, 1), R.id.ver_mark).equals("0"));
            assertEquals(white, background(row(list, 1)));
        }
        // Ten swatches must give ten different stored colours, so no two swatches collapse into
        // one.
        assertEquals(10, new HashSet<>(stored.values()).size());
        return stored;
    }

    @Test
    public void tapMarksVerseWithPickedColourAndMenuRemovesIt() {
        ChapterActivity screen = genesis1();
        ListView list = list(screen);
        int blue = screen.getColor(R.color.qstraightAlvah);
        int white = screen.getColor(R.color.colorWhite);

        tap(list, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        sheet.findViewById(R.id.blue).performClick();
        assertFalse(sheet.isShowing());
        Screens.waitFor(() -> background(row(list, 1)) == blue);

        assertEquals("Remove mark", contextItem(list, 1, R.id.mark));
        Screens.waitFor(() -> background(row(list, 1)) == white);
        assertEquals("0", text(row(list, 1), R.id.ver_mark));
    }

    @Test
    public void everySwatchStoresItsOwnColourOnEverySheet() {
        Map<Integer, Integer> stored = markWithEverySwatch(list(genesis1()));
        String id = verseId(1, 1, 1);
        // Making the verse a favourite and giving it a note puts Genesis 1:1 as row 1 on the
        // favourites and notes screens, so the same helper can run there.
        data(db -> {
            db.toggleFavorite(id);
            db.saveNote(Integer.parseInt(id), "Kept");
        });
        assertEquals(stored, markWithEverySwatch(list(open(CorruptionCometh.class, new Intent()))));
        assertEquals(stored, markWithEverySwatch(list(open(RejoiceNail.class, new Intent()))));

        // The Highlighted screen's own sheet (color_sheet) recolours to the same colours.
        data(db -> db.markVerse(id, 1));
        // The data call above marks the verse with 1, so the Highlighted screen lists it before
        // its sheet recolours it.
        HighlightedActivity highlighted = open(HighlightedActivity.class, new Intent());
        ListView marked = list(highlighted);
        for (int swatch : SWATCHES) {
            highlighted.showColorSheet(id, 1);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(swatch).performClick();
            assertFalse(sheet.isShowing());
            // Each swatch must store the same colour here as on the other screens.
            Screens.waitFor(() -> text(row(marked, 1), R.id.ver_mark).equals(String.valueOf(stored.get(swatch))));
        }
    }

    @Test
    public void highlightedListsMarkedVersesOpensChapterAndUnmarks() {
        int blue = RuntimeEnvironment.getApplication().getColor(R.color.qstraightAlvah);
        data(db -> db.markVerse(verseId(19, 1, 1), blue));
        HighlightedActivity screen = open(HighlightedActivity.class, new Intent());
        ListView list = list(screen);
        View row = row(list, 1);
        // The book cell starts with a block character coloured with the mark, which the span check
        // below confirms.
        assertEquals("█ Psalms", text(row, R.id.ver_book));
        assertEquals("1:", text(row, R.id.ver_chap));
        assertTrue(text(row, R.id.ver_texto).startsWith("Blessed is the man"));
        Spanned book = (Spanned) ((TextView) row.findViewById(R.id.ver_book)).getText();
        assertEquals(blue, book.getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor());

        // Clicking the attached row opens the chapter at the marked verse: book 19, chapter 1,
        // verse 1.
        list.getChildAt(1).performClick();
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("Psalms", chapter.getStringExtra("BookName"));
        assertEquals(19, chapter.getIntExtra("Book", 0));
        assertEquals(1, chapter.getIntExtra("Chap", 0));
        assertEquals(1, chapter.getIntExtra("Ver", 0));

        assertEquals("Remove mark", contextItem(list, 1, R.id.mark));
        // With the only mark gone, just the non-verse row is left.
        Screens.waitFor(() -> list.getAdapter().getCount() == 1);
    }
}

