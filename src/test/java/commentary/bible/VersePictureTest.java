/*
 * Tests the verse picture screen under Robolectric. It is opened either from a chapter's
 * long-press menu or from an empty intent, and the tests read the verse and reference it shows.
 * Clicks on its buttons then start intents, which the tests read back in order from the shadow
 * activity. Those intents are a share chooser holding a JPEG from the FileProvider, an intent that
 * opens the chapter, and an intent that restarts the picture. The FileProvider cache is cleared
 * before each test. Extra apps are added to the shadow package manager only where a test needs
 * them.
 */
package commentary.bible;

import static commentary.bible.VerseMarkTest.contextItem;
import static commentary.bible.VerseMarkTest.genesis1;
import static commentary.bible.VerseMarkTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.Html;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The verse picture: the verse on a background, a new background, sharing it as an image. */
@RunWith(RobolectricTestRunner.class)
public class VersePictureTest {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * setup runs the activity's lifecycle through resume, and visible attaches it to a window so
     * its views can be clicked and drawn.
     */
    private static EverlastingPossession picture(Intent intent) {
        return Robolectric.buildActivity(EverlastingPossession.class, intent).setup().visible().get();
    }

    /**
     * The first two texts are checked: the quoted verse, then the book, chapter and verse
     * reference.
     */
    private static List<String> shown(Activity picture) {
        return Screens.texts(picture.findViewById(R.id.verseImg));
    }

    /** The chooser carries a JPEG of the picture from the app's FileProvider, for the app given. */
    private static void sharesPicture(Activity picture, String app) {
        // getNextStartedActivity removes the intent it returns, so each share must be checked
        // right after its click.
        Intent chooser = shadowOf(picture).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        // A null app means the plain share button, whose send intent names no package.
        assertEquals(app, send.getPackage());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("commentary.bible.fileprovider", image.getAuthority());
        // A positive SIZE from the content resolver shows that the JPEG was written and is not
        // empty.
        try (Cursor file = picture.getContentResolver().query(image, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            assertTrue(file.moveToFirst() && file.getLong(0) > 0);
        }
    }

    /** FileProvider keeps its roots for the process; each Robolectric test has other folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reflection reaches the private static map; once it is cleared, the next lookup reads the
        // provider's paths again.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /**
     * Makes the package appear installed, so a share aimed at that app can be checked.
     */
    private static void install(String app) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = app;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void verseFromChapterShowsOnPictureSharesReloadsAndOpensChapter() throws Exception {
        ChapterActivity chapter = genesis1();
        // Menu item on list position 1; the texts checked below show that it is Genesis 1:1.
        contextItem(list(chapter), 1, R.id.share_as_img);
        // Storage is granted up front, so the plain share button goes straight to the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        EverlastingPossession picture = picture(shadowOf(chapter).getNextStartedActivity());
        assertEquals(Arrays.asList("\"In the beginning God created the heaven and the earth.\"", "Genesis 1:1"),
                shown(picture).subList(0, 2));

        picture.findViewById(R.id.btn_share).performClick();
        sharesPicture(picture, null);

        picture.findViewById(R.id.verseTitle).performClick();
        Intent opened = shadowOf(picture).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), opened.getComponent().getClassName());
        // Genesis 1:1 gives 1 for Book, Chap and Ver, and Daily is expected to be 1 as well.
        assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(opened.getIntExtra("Book", 0),
                opened.getIntExtra("Chap", 0), opened.getIntExtra("Ver", 0), opened.getIntExtra("Daily", 0)));

        picture.findViewById(R.id.btn_reload).performClick();
        Intent reload = shadowOf(picture).getNextStartedActivity();
        assertEquals(EverlastingPossession.class.getName(), reload.getComponent().getClassName());
        assertEquals("Genesis", reload.getStringExtra("b_name"));
        assertEquals("In the beginning God created the heaven and the earth.", reload.getStringExtra("v_text"));
        // Reload starts a new picture with the same book and verse text, then finishes this one.
        assertTrue(picture.isFinishing());
    }

    @Test
    public void withoutExtrasShowsAVerseOfTheDatabase() {
        // With no extras the activity picks a verse itself; the test recovers which one from the
        // chapter intent that the verse number opens.
        EverlastingPossession picture = picture(new Intent());
        picture.findViewById(R.id.verseNumber).performClick();
        Intent opened = shadowOf(picture).getNextStartedActivity();
        int book = opened.getIntExtra("Book", 0);
        int chapter = opened.getIntExtra("Chap", 0);
        int verse = opened.getIntExtra("Ver", 0);
        BibleDatabase db = new BibleDatabase(picture);
        try (Cursor verses = db.getVerses(book, chapter)) {
            // Verse numbers start at 1 and cursor positions at 0. Column 2 holds HTML, so it goes
            // through Html.fromHtml to match the text on screen.
            verses.moveToPosition(verse - 1);
            assertEquals(Arrays.asList("\"" + Html.fromHtml(verses.getString(2)) + "\"",
                    db.getBookName(book) + " " + chapter + ":" + verse), shown(picture).subList(0, 2));
        } finally {
            db.close();
        }
        picture.findViewById(R.id.btn_reload).performClick();
        // A picture opened without extras reloads without extras, so the next one picks its own
        // verse again.
        assertNull(shadowOf(picture).getNextStartedActivity().getExtras());
    }

    @Test
    public void sharingAsksForStorageAndSharesWhetherGrantedOrDenied() throws Exception {
        install("com.whatsapp");
        install("com.instagram.android");
        EverlastingPossession picture = picture(new Intent());
        String[] storage = {STORAGE};

        picture.findViewById(R.id.btn_whats).performClick();
        // Request code 14 belongs to the WhatsApp button and 15 to Instagram. Calling
        // onRequestPermissionsResult directly stands in for the user's answer.
        assertEquals(14, shadowOf(picture).getLastRequestedPermission().requestCode);
        // Even when storage is denied, the picture is still shared.
        picture.onRequestPermissionsResult(14, storage, new int[]{PackageManager.PERMISSION_DENIED});
        sharesPicture(picture, "com.whatsapp");

        picture.findViewById(R.id.btn_ig).performClick();
        assertEquals(15, shadowOf(picture).getLastRequestedPermission().requestCode);
        picture.onRequestPermissionsResult(15, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        sharesPicture(picture, "com.instagram.android");
    }
}
