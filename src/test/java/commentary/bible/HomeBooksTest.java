/*
 * Drives HomeActivity's book grid through tab clicks, swipes and navigatePage, and checks the
 * BiblePreferences keys it writes: lastTab, lastBook, and lastGenesis for a chapter. The grid
 * fills asynchronously, so tests wait with Screens.waitFor until its count is right. Values seeded
 * into prefs before buildActivity act as the state a later start restores. One test follows a book
 * tap into BookActivity's chapter dialog, and then a chapter tap to the intent for
 * ChapterActivity.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The books grid with its tabs, and a book's chapter grid. */
@RunWith(RobolectricTestRunner.class)
public class HomeBooksTest {

    /**
     * This is the preferences file the activities read and write. Committing to it before building
     * an activity decides the tab and book that activity restores.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @Test
    public void tabsAndSwipesChooseTheBooksAndTheTabIsRemembered() {
        prefs.edit().putInt("lastBook", 43).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        // With no saved tab, the grid shows all 66 books.
        Screens.waitFor(() -> grid.getCount() == 66);

        // The old-testament tab shows 39 books and saves "oldBooks" as the last tab.
        home.findViewById(R.id.oldBooks).performClick();
        Screens.waitFor(() -> grid.getCount() == 39);
        assertEquals("oldBooks", prefs.getString("lastTab", null));

        // A leftward swipe moves to the next tab, which is the 27 New Testament books. Column 1 of
        // each row is the book name.
        swipe(grid, -400);
        Screens.waitFor(() -> grid.getCount() == 27);
        assertEquals("Matthew", ((Cursor) grid.getItemAtPosition(0)).getString(1));
        assertEquals("newBooks", prefs.getString("lastTab", null));

        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid2 = again.findViewById(R.id.librosList);
        // The new screen restores "newBooks" and selects lastBook 43 at position 3, because the
        // New Testament starts at book 40 and 43 - 40 = 3.
        Screens.waitFor(() -> grid2.getCount() == 27 && grid2.getSelectedItemPosition() == 3);
        assertEquals("John", name(grid2, 3));
        // getChildAt takes an on-screen index, so the first visible position is subtracted from
        // the adapter position.
        assertTrue(grid2.isItemChecked(3) && grid2.getChildAt(3 - grid2.getFirstVisiblePosition()).isActivated());
        // A rightward swipe goes back to the previous tab, the old testament.
        swipe(grid2, 400);
        Screens.waitFor(() -> grid2.getCount() == 39);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void homeComesToRestAtALastBookInTheGridsLastRows() throws InterruptedException {
        restsWithTheLastBookOnScreenAndChecked(66, "Revelation");
        restsWithTheLastBookOnScreenAndChecked(19, "Psalms");
    }

    private void restsWithTheLastBookOnScreenAndChecked(int lastBook, String name) throws InterruptedException {
        // With the "allBooks" tab, the adapter position of a book is its number minus 1.
        prefs.edit().putInt("lastBook", lastBook).putString("lastTab", "allBooks").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idle() keeps the clock still, so the books are in before the scroll posted for 200 ms runs.
        for (long end = System.currentTimeMillis() + 5000; grid.getCount() < 66 && System.currentTimeMillis() < end; ) {
            // A real sleep between idles gives the background load time to finish. The loop ends
            // when all 66 books are in or after 5 seconds.
            Thread.sleep(5);
            looper.idle();
        }
        // runOneTask also advances the clock to delayed tasks, such as the posted scroll. The cap
        // of 3000 ends a loop that keeps re-posting work, and a zero next-task time means nothing
        // is left queued.
        for (int i = 0; i < 3000 && !looper.getNextScheduledTaskTime().isZero(); i++) {
            looper.runOneTask();
        }
        assertTrue("the main looper never rests", looper.getNextScheduledTaskTime().isZero());
        View cell = grid.getChildAt(lastBook - 1 - grid.getFirstVisiblePosition());
        // The cell is null if its position is not laid out. Otherwise it must overlap the grid's
        // visible height.
        assertTrue(name + " is off screen", cell != null && cell.getBottom() > 0 && cell.getTop() < grid.getHeight());
        assertEquals(name, name(grid, lastBook - 1));
        assertTrue(grid.isItemChecked(lastBook - 1) && cell.isActivated());
    }

    @Test
    public void tabsCycleForwardAndBackward() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        String[] next = {"oldBooks", "newBooks", "allBooks"};
        for (String tab : next) {
            // From the default "allBooks" tab, "next" cycles old, new, all, and "prev" runs the
            // same cycle backwards.
            home.navigatePage("next");
            assertEquals(tab, prefs.getString("lastTab", null));
        }
        String[] prev = {"newBooks", "oldBooks", "allBooks"};
        for (String tab : prev) {
            home.navigatePage("prev");
            assertEquals(tab, prefs.getString("lastTab", null));
        }
        // The prev loop already ends on "allBooks", so this only shows that "up" does not move to
        // another tab.
        home.navigatePage("up");
        assertEquals("allBooks", prefs.getString("lastTab", null));
    }

    @Test
    public void bookTapOpensItsChapterGridWithTheLastChapterMarked() {
        prefs.edit().putString("lastGenesis", "1").commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        GridView grid = home.findViewById(R.id.librosList);
        Screens.waitFor(() -> grid.getCount() == 66);
        // Tapping position 0 saves lastBook 1 and starts BookActivity with Genesis.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        assertEquals(1, prefs.getInt("lastBook", 0));
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());

        BookActivity bookScreen = Robolectric.buildActivity(BookActivity.class, book).setup().get();
        // The chapter grid lives in a dialog that BookActivity shows, not in the activity's own
        // layout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView chapters = dialog.findViewById(R.id.dbrotherJesseListing);
        Screens.waitFor(() -> chapters.getChildCount() == 2);
        // The chapter saved in lastGenesis, "1", gets the dark circle and the selection at
        // position 0. The other chapters get the plain circle.
        assertEquals(R.drawable.circle_text_dark, drawableOf(chapters, 0));
        assertEquals(R.drawable.circle_text, drawableOf(chapters, 1));
        assertEquals(0, chapters.getSelectedItemPosition());

        // Position 1 opens chapter 2, one more than the position, and saves "2" as the last
        // chapter of Genesis.
        chapters.performItemClick(chapters.getChildAt(1), 1, chapters.getItemIdAtPosition(1));
        Intent chapter = shadowOf(bookScreen).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        assertEquals(1, chapter.getIntExtra("Book", 0));
        assertEquals(2, chapter.getIntExtra("Chap", 0));
        assertEquals(2, chapter.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", chapter.getStringExtra("BookName"));
        assertEquals("2", prefs.getString("lastGenesis", null));
    }

    private static String name(GridView grid, int position) {
        // The position must be on screen, or getChildAt returns null.
        return ((TextView) grid.getChildAt(position - grid.getFirstVisiblePosition()).findViewById(R.id.libro_name)).getText().toString();
    }

    private static int drawableOf(GridView grid, int position) {
        // Unlike name(), this uses the position as the child index directly, so it holds only
        // while the grid's first visible position is 0.
        View cell = grid.getChildAt(position).findViewById(R.id.capitulo_name);
        return shadowOf(cell.getBackground()).getCreatedFromResId();
    }

    /** A quick horizontal fling over the grid: left (negative dx) is next, right previous. */
    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts on the side it moves away from. With dx -400 the four events run at x
        // 500, 366.7, 233.3 and 100, 10 ms apart, with y fixed at 200. With dx 400 they run from
        // 100 to 500.
        float x = dx < 0 ? 500 : 100;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], x + dx * i / 3, 200, 0);
            view.dispatchTouchEvent(e);
            // Each event is recycled after dispatch and returned to the MotionEvent pool.
            e.recycle();
        }
    }
}
