/*
 * Robolectric tests of the chapter screen against the sample database. Each test opens a
 * ChapterActivity with book, chapter, chapter-count and book-name extras and waits until verses
 * have loaded. It then drives buttons, menus, gestures and dialogs, and checks the stored
 * preferences and the intents the screen starts. Several actions recreate the activity, so tests
 * fetch the current instance through shown() instead of keeping the first one.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** The chapter screen: reading, navigation, search, the verse menu and the text size. */
@RunWith(RobolectricTestRunner.class)
public class ChapterActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The screen stores its display flags, last chapters, font size and shortcut flag in this
     * file, and the assertions read them back from it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    private final BibleDatabase db = new BibleDatabase(app);
    private ActivityController<ChapterActivity> controller;

    @Before
    public void setUp() {
        // openCount is static and decides when the shortcut is offered, so each test starts it at
        // zero.
        BibleApplication.openCount = 0;
        // The database is built on first use, as the home screen does before any chapter opens.
        db.open();
    }

    @After
    public void tearDown() {
        // Balances the open in setUp.
        db.close();
    }

    private ChapterActivity open(Intent intent) {
        // setup drives create, start, post-create and resume in one call.
        controller = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        return shown();
    }

    /** The current screen (a new one after recreate) once its verses have loaded. */
    private ChapterActivity shown() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = controller.get().findViewById(android.R.id.list);
        // A count above 1 means verses have arrived beyond the title row at position 0.
        Screens.waitFor(() -> list.getCount() > 1);
        return controller.get();
    }

    private ChapterActivity open(int book, int chap, int quant, String name) {
        return open(new Intent(app, ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chap)
                .putExtra("ChapQuant", quant).putExtra("BookName", name));
    }

    /** The row at a list position (the chapter title is position 0), as the list would show it. */
    private static View row(ChapterActivity a, int position) {
        ListView list = a.findViewById(android.R.id.list);
        // getView builds the row fresh from the adapter, so it reflects the current data even when
        // the row is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void readsChapterWithExtrasAndTogglesThem() {
        // Genesis 1 comes first in the sample, so verse n has id n.
        db.markVerse("3", 0xFF00AA00);
        // Only the part before the bar is expected to show as the note, as the assertion below
        // checks.
        db.saveNote(1, "Remember this|kept apart");
        ChapterActivity a = open(1, 1, 2, "Genesis");

        View first = row(a, 1);
        assertEquals("The creation", text(first, R.id.ver_head).getText().toString());
        assertTrue(text(first, R.id.ver_com).getText().toString().startsWith("In the beginning: before"));
        assertEquals("Remember this", text(first, R.id.ver_nota).getText().toString());
        // Row 2, verse 2, is drawn in italics.
        assertEquals(Typeface.ITALIC, text(row(a, 2), R.id.ver_texto).getTypeface().getStyle());
        // Verse 3 takes its marked color as the row background.
        assertEquals(0xFF00AA00, ((ColorDrawable) row(a, 3).getBackground()).getColor());

        a.findViewById(R.id.comments).performClick();
        // Toggling comments recreates the activity, so a different instance comes back.
        assertTrue(a != shown());
        // Each menu toggle recreates the screen again, so the current instance is fetched before
        // every click.
        shadowOf(shown()).clickMenuItem(R.id.note);
        shadowOf(shown()).clickMenuItem(R.id.numbers);
        a = shown();
        first = row(a, 1);
        assertEquals(View.GONE, text(first, R.id.ver_com).getVisibility());
        assertEquals(View.GONE, text(first, R.id.ver_nota).getVisibility());
        // Numbers become INVISIBLE, while comments and notes become GONE.
        assertEquals(View.INVISIBLE, text(first, R.id.ver_numero).getVisibility());
        // All three toggles are saved as false.
        assertFalse(prefs.getBoolean("showComments", true) || prefs.getBoolean("showNotes", true) || prefs.getBoolean("showNumbers", true));

        a.findViewById(R.id.next).performClick();
        Intent next = started();
        assertEquals(2, next.getIntExtra("Chap", 0));
        // Moving on also stores the new chapter under "lastGenesis", keyed by the book name.
        assertEquals("2", prefs.getString("lastGenesis", null));

        ((View) a.findViewById(R.id.toolbar_title)).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.dbrotherJesseListing);
        // The chapter grid has one cell per chapter: two here, from ChapQuant.
        assertEquals(2, grid.getCount());
        // Position 1 is chapter 2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 0);
        assertEquals(2, started().getIntExtra("Chap", 0));
    }

    /** A quick horizontal swipe across the first verse's text. */
    private static void swipe(ChapterActivity a, float fromX, float toX) {
        ListView list = a.findViewById(android.R.id.list);
        // Child 1 is the first verse row, because child 0 is the title; 10 px below its top lands
        // inside it.
        float y = list.getChildAt(1).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
        // The gesture covers 230 px in 100 ms, about 2300 px/s, which makes it a fast horizontal
        // fling.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void chapterNavigationCrossesBookEnds() {
        ChapterActivity a = open(1, 2, 2, "Genesis");
        // A left swipe on Genesis 2 of 2 goes to the next chapter. There is none in Genesis, so it
        // moves to Exodus 1, and Exodus's chapter count of 1 comes along.
        swipe(a, 250, 20);
        Intent next = started();
        assertEquals(2, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(1, next.getIntExtra("ChapQuant", 0));
        assertEquals("Exodus", next.getStringExtra("BookName"));

        a = open(next);
        // A right swipe from Exodus 1 goes back to the last chapter of Genesis, 2 of 2.
        swipe(a, 20, 250);
        Intent prev = started();
        assertEquals(1, prev.getIntExtra("Book", 0));
        assertEquals(2, prev.getIntExtra("Chap", 0));
        assertEquals(2, prev.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", prev.getStringExtra("BookName"));

        open(1, 1, 2, "Genesis").findViewById(R.id.prev).performClick();
        // Genesis 1 has nothing before it, so prev starts no activity.
        assertNull(started());
        open(66, 1, 1, "Revelation").findViewById(R.id.next).performClick();
        // Revelation, book 66, has one chapter and nothing after it.
        assertNull(started());
    }

    @Test
    public void searchFindsVersesWithTheText() {
        ChapterActivity a = open(43, 3, 3, "John");
        ActionMenuItemView icon = a.findViewById(R.id.search);
        // Clicking the icon expands the search view.
        icon.performClick();
        ((SearchView) icon.getItemData().getActionView()).setQuery("God so loved", false);
        ListView list = a.findViewById(android.R.id.list);
        // Setting the query without submitting filters the list. Two rows means the title plus one
        // matching verse.
        Screens.waitFor(() -> list.getCount() == 2);
        View found = row(a, 1);
        assertTrue(text(found, R.id.ver_texto).getText().toString().startsWith("For God so loved the world"));
        CharSequence comment = text(found, R.id.ver_com).getText();
        URLSpan[] links = ((Spanned) comment).getSpans(0, comment.length(), URLSpan.class);
        // The verse's commentary carries a link span to its commentary page.
        assertEquals("http://localhost:8080/commentary/john/3/16", links[0].getURL());
    }

    @Test
    public void searchLengthsPickTheRows() {
        ChapterActivity a = open(1, 1, 2, "Genesis");
        CursorAdapter adapter = (CursorAdapter) ((HeaderViewListAdapter) ((ListView) a.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
        // An empty query returns the very cursor already shown, not a new one.
        assertTrue(adapter.getFilterQueryProvider().runQuery("") == adapter.getCursor());
        // A one-letter query yields 31 rows, the same number of verses the chapter speaks in the
        // listening test. "light" narrows this to 8 rows, and "xyz" to none.
        assertEquals(31, adapter.getFilterQueryProvider().runQuery("x").getCount());
        assertEquals(8, adapter.getFilterQueryProvider().runQuery("light").getCount());
        assertEquals(0, adapter.getFilterQueryProvider().runQuery("xyz").getCount());
    }

    /** Opens the verse menu of the first verse and picks the item; gives the titles it showed. */
    private static List<String> verseMenu(ChapterActivity a, int itemId) {
        ListView list = a.findViewById(android.R.id.list);
        // Opens the verse menu from the first verse row.
        list.getChildAt(1).findViewById(R.id.ver_menu).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            MenuItem item = (MenuItem) items.getItemAtPosition(i);
            titles.add(item.getTitle().toString());
            if (item.getItemId() == itemId) {
                // The loop stops at the picked item, so titles lists only the items up to and
                // including it, or every item if the id is absent.
                items.performItemClick(null, i, 0);
                break;
            }
        }
        return titles;
    }

    @Test
    public void copiesAndSharesAVerse() {
        // Verse numbers are switched off for this test.
        prefs.edit().putBoolean("showNumbers", false).apply();
        ChapterActivity a = open(1, 1, 2, "Genesis");
        verseMenu(a, R.id.copy);
        // Expected order: a cross sign and the reference, then the quoted verse, the app name and
        // the store address, each part separated by a blank line.
        String expected = "\u271d Genesis 1:1\n\n\"In the beginning God created the heaven and the earth.\"\n\nBible Commentary"
                + "\n\nhttps://play.google.com/store/apps/details?id=commentary.bible";
        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(expected, clipboard.getText().toString());

        verseMenu(a, R.id.share);
        Intent chooser = started();
        // Sharing wraps the plain-text intent in a chooser.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(expected, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsAppFacebookAndPictureShares() {
        ChapterActivity a = open(1, 1, 2, "Genesis");
        // With the messaging package not installed, the item's title is missing from the menu.
        // Nothing was clicked, so the dialog is dismissed by hand.
        assertFalse(verseMenu(a, R.id.whats).contains(a.getString(R.string.whats)));
        ShadowDialog.getLatestDialog().dismiss();
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        verseMenu(a, R.id.whats);
        Intent sent = started();
        assertEquals("com.whatsapp", sent.getPackage());
        // Once the package is installed, the send is addressed to it, and the reference is wrapped
        // in asterisks.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("\u271d *Genesis 1:1*"));

        verseMenu(a, R.id.face);
        String quote = ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(quote.startsWith("\u271d Genesis 1:1\n\n\"In the beginning"));
        // The feed share's text ends in the store address with a referrer query attached.
        assertTrue(quote.endsWith("details?id=commentary.bible&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3Dcommentary.bible"));

        verseMenu(a, R.id.share_as_img);
        Intent picture = started();
        assertEquals(EverlastingPossession.class.getName(), picture.getComponent().getClassName());
        // The picture share opens EverlastingPossession with the verse number and text as extras.
        assertEquals(1, picture.getIntExtra("v_number", 0));
        assertEquals("In the beginning God created the heaven and the earth.", picture.getStringExtra("v_text"));
    }

    private static TextToSpeech readyEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The test delivers a successful init itself, so the screen applies its speech settings.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static Bundle engineParams(TextToSpeech tts) {
        // Rate and pitch are read from the engine's private parameter bundle by reflection.
        return ReflectionHelpers.getField(tts, "mParams");
    }

    @Test
    public void listensToChapterAndVerse() {
        ChapterActivity a = open(1, 1, 2, "Genesis");
        TextToSpeech tts = readyEngine();
        assertEquals(new Locale("en", "US"), shadowOf(tts).getCurrentLanguage());
        // With no stored settings, the rate is 110 and the pitch 80.
        assertEquals(110, engineParams(tts).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, engineParams(tts).getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        a.findViewById(R.id.sound).performClick();
        List<String> spoken = shadowOf(tts).getSpokenTextList();
        // 32 utterances: the title "Genesis 1" and the chapter's 31 verses.
        assertEquals(32, spoken.size());
        assertEquals("Genesis 1", spoken.get(0));
        assertEquals("And God saw every thing that he had made, and, behold, it was very good. And the evening and the morning were the sixth day.", spoken.get(31));

        verseMenu(a, R.id.listen);
        spoken = shadowOf(tts).getSpokenTextList();
        // A single verse speaks its reference with the verse number, then its text, appended after
        // the chapter's 32 entries.
        assertEquals("Genesis 1 1", spoken.get(32));
        assertEquals("In the beginning God created the heaven and the earth.", spoken.get(33));
    }

    @Test
    public void storedVoiceIsApplied() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(app);
        // The stored voice is a semicolon-separated record: name, locale, quality, latency, a
        // network flag and a bracketed feature list.
        settings.edit().putString("pref_audio_voices", "en-us-x-sfg-local;en_US;400;200;false;[networkTimeoutMs]")
                .putInt("pref_audio_speed", 15).putInt("pref_audio_voice", 10).apply();
        open(1, 1, 2, "Genesis");
        TextToSpeech tts = readyEngine();
        Voice voice = shadowOf(tts).getCurrentVoice();
        assertEquals("en-us-x-sfg-local", voice.getName());
        assertEquals(new Locale("en", "US"), voice.getLocale());
        assertEquals(400, voice.getQuality());
        assertEquals(200, voice.getLatency());
        assertTrue(voice.getFeatures().contains("networkTimeoutMs"));
        // The stored speed 15 and voice 10 come out as rate 150 and pitch 100.
        assertEquals(150, engineParams(tts).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(100, engineParams(tts).getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void textSizeSliderPreviewsAndOkReopensTheChapter() {
        ChapterActivity a = open(1, 1, 2, "Genesis");
        a.findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(3);
        // Progress 3 previews 28 sp. getTextSize reports pixels, so the expected value is scaled
        // by scaledDensity.
        float sp = a.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(28 * sp, ((TextView) dialog.findViewById(R.id.ver_texto_font)).getTextSize(), 0.01);
        dialog.findViewById(R.id.ok).performClick();
        // OK stores the size and reopens chapter 1, whose verse text then uses it.
        assertEquals(28, prefs.getInt("fontSize", 0));
        Intent reopened = started();
        assertEquals(1, reopened.getIntExtra("Chap", 0));
        assertEquals(28 * sp, text(row(open(reopened), 1), R.id.ver_texto).getTextSize(), 0.01);
    }

    @Test
    public void textSizeCancelSavesNothing() {
        open(1, 1, 2, "Genesis").findViewById(R.id.text).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.fontSeekBar)).setProgress(2);
        dialog.findViewById(R.id.cancel).performClick();
        // Cancel closes the dialog without writing fontSize or restarting the screen.
        assertFalse(dialog.isShowing());
        assertFalse(prefs.contains("fontSize"));
        assertNull(started());
    }

    @Test
    public void shortcutOfferedFromTheSecondOpening() {
        ShortcutManager shortcuts = app.getSystemService(ShortcutManager.class);
        open(1, 1, 2, "Genesis");
        // The first opening offers no shortcut.
        assertTrue(shortcuts.getPinnedShortcuts().isEmpty());
        open(1, 2, 2, "Genesis");
        // The second opening pins a shortcut with id "bible" that launches IntroActivity, and
        // records it by setting "ShorcutInstalled" to 1.
        assertEquals("bible", shortcuts.getPinnedShortcuts().get(0).getId());
        assertEquals(IntroActivity.class.getName(), shortcuts.getPinnedShortcuts().get(0).getIntent().getComponent().getClassName());
        assertEquals(1, prefs.getInt("ShorcutInstalled", 0));
    }

    @Test
    public void shortcutNotOfferedAgainOnceInstalled() {
        prefs.edit().putInt("ShorcutInstalled", 1).apply();
        BibleApplication.openCount = 5;
        open(1, 1, 2, "Genesis");
        // With the flag already set, even an openCount of 5 offers nothing.
        assertTrue(app.getSystemService(ShortcutManager.class).getPinnedShortcuts().isEmpty());
    }
}
