/*
 * Tests favourites and notes using helpers imported from VerseMarkTest. Each test starts on
 * Genesis chapter 1 and adds a favourite or a note to verse 1 through the verse menu and note
 * dialog. It then opens the favourites screen (CorruptionCometh) or the notes screen (RejoiceNail)
 * and checks row 1 there. A row tap on those screens must open the chapter at Genesis 1:1 with the
 * extras the chapter was first opened with.
 */
package commentary.bible;

import static commentary.bible.VerseMarkTest.contextItem;
import static commentary.bible.VerseMarkTest.genesis1;
import static commentary.bible.VerseMarkTest.list;
import static commentary.bible.VerseMarkTest.open;
import static commentary.bible.VerseMarkTest.row;
import static commentary.bible.VerseMarkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Favourites and notes, from the chapter's verse menu to their list screens. */
@RunWith(RobolectricTestRunner.class)
public class VerseNoteFavouriteTest {
    /**
     * The text of Genesis 1:1 expected in the list rows.
     */
    private static final String GEN_1_1 = "In the beginning God created the heaven and the earth.";

    private static boolean says(Activity screen, String text) {
        // Matches only the whole text of a visible TextView in the screen's window.
        return Screens.texts(screen.getWindow().getDecorView()).contains(text);
    }

    /** A row tap on a list screen opens the chapter at Genesis 1:1. */
    private static void opensGenesis1Verse1(Activity screen, View row) {
        row.performClick();
        Intent chapter = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals("Genesis", chapter.getStringExtra("BookName"));
        // Book, chapter, verse and chapter count, in that order, are 1, 1, 1 and 2, where the
        // count matches genesis1().
        assertEquals(Arrays.asList(1, 1, 1, 2), Arrays.asList(chapter.getIntExtra("Book", 0),
                chapter.getIntExtra("Chap", 0), chapter.getIntExtra("Ver", 0), chapter.getIntExtra("ChapQuant", 0)));
    }

    private static void writeNote(String note) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.noteText)).setText(note);
        dialog.findViewById(R.id.noteSave).performClick();
        // The toast appears on every save, including a blank note that removes the note.
        assertEquals("Note saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favouriteFromChapterIsListedAndOpensTheVerse() {
        ChapterActivity chapter = genesis1();
        assertEquals("Add to favorites", contextItem(list(chapter), 1, R.id.fav));
        assertTrue(says(chapter, "Added to favorites"));

        CorruptionCometh favourites = open(CorruptionCometh.class, new Intent());
        View row = list(favourites).getChildAt(1);
        // A favourite row shows the book, the chapter with a colon, the verse number and the verse
        // text, in layout order.
        assertEquals(Arrays.asList("Genesis", "1:", "1", GEN_1_1), Screens.texts(row));
        opensGenesis1Verse1(favourites, row);
    }

    @Test
    public void favouriteTogglesOffFromTheFavouritesScreen() {
        ChapterActivity chapter = genesis1();
        contextItem(list(chapter), 1, R.id.fav);
        CorruptionCometh favourites = open(CorruptionCometh.class, new Intent());
        ListView rows = list(favourites);
        assertEquals("Remove from favorites", contextItem(rows, 1, R.id.fav));
        // Only the non-verse row is left once the last favourite is removed.
        Screens.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(says(favourites, "You have no favorite verses yet"));
        // The chapter's menu reads the current state, so its title flips back to "Add to
        // favorites".
        assertEquals("Add to favorites", contextItem(list(chapter), 1, R.id.fav));
    }

    @Test
    public void noteFromChapterIsListedWithItsDateAndOpensTheVerse() {
        ChapterActivity chapter = genesis1();
        ListView verses = list(chapter);
        contextItem(verses, 1, R.id.note);
        writeNote("Read it daily");
        Screens.waitFor(() -> text(row(verses, 1), R.id.ver_nota).equals("Read it daily"));

        RejoiceNail notes = open(RejoiceNail.class, new Intent());
        View row = list(notes).getChildAt(1);
        List<String> texts = Screens.texts(row);
        assertEquals(Arrays.asList("Genesis", "1:", "1", GEN_1_1, "Read it daily"), texts.subList(0, 5));
        // The saved date reads as year-month-day hours:minutes, and the assertion message shows
        // the actual text on failure.
        assertTrue(texts.get(5), texts.get(5).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        opensGenesis1Verse1(notes, row);
    }

    @Test
    public void editedNoteStaysOneAndEmptyNoteRemovesIt() {
        ChapterActivity chapter = genesis1();
        ListView verses = list(chapter);
        contextItem(verses, 1, R.id.note);
        writeNote("First");
        Screens.waitFor(() -> text(row(verses, 1), R.id.ver_nota).equals("First"));
        // A tap on the note under the verse opens it for editing.
        verses.getChildAt(1).findViewById(R.id.ver_nota).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("First", ((EditText) dialog.findViewById(R.id.noteText)).getText().toString());
        writeNote("Second");

        RejoiceNail notes = open(RejoiceNail.class, new Intent());
        ListView rows = list(notes);
        // One non-verse row plus one note shows that editing replaced the note rather than adding
        // a second one.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Second", text(row(rows, 1), R.id.ver_nota));
        contextItem(rows, 1, R.id.note);
        // A blank note removes the note, leaving only the non-verse row.
        writeNote("   ");
        Screens.waitFor(() -> rows.getAdapter().getCount() == 1);
        assertTrue(says(notes, "You have no notes yet"));
    }
}
