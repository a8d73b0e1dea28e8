/*
 * Tests HomeActivity's options menu, the exit dialog shown on back, and the promotion dialog shown
 * on the third launch or when the title is tapped. opened() clicks a menu item and takes the next
 * started intent. back() presses back and returns the newest dialog. yes() builds a fresh home
 * screen and reports whether Exit closes it at once. Preferences such as numRun, exitCount,
 * isPurchased and exits are seeded before building the screens, and later steps in a test depend
 * on counts left by earlier ones.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home screen's menu, exit dialog and promotion. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void nightModeTogglesAndIsStored() throws Exception {
        Screens.forgetOpenScreens();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The night item switches to MODE_NIGHT_YES and saves modType 2. Idling first runs the
        // work the toggle posts.
        shadowOf(home.get()).clickMenuItem(R.id.menu_night);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(2, prefs.getInt("modType", 0));
        // A menu rebuilt while in night mode labels the item "Day mode".
        RoboMenu menu = new RoboMenu(home.get());
        home.get().onCreateOptionsMenu(menu);
        assertEquals("Day mode", menu.findItem(R.id.menu_night).getTitle().toString());

        // A second toggle returns to day mode and saves modType 1.
        shadowOf(home.get()).clickMenuItem(R.id.menu_night);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        assertEquals(1, prefs.getInt("modType", 0));
    }

    @Test
    public void menuEntriesOpenTheirScreensAndPages() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Feedback and share start a chooser, and the real intent is inside it as EXTRA_INTENT.
        Intent mail = opened(home, R.id.menu_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        Intent share = opened(home, R.id.menu_share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=commentary.bible"));
        // Each link item opens a view intent with its own fixed data string.
        assertEquals("http://localhost:8080/apps", opened(home, R.id.menu_more).getDataString());
        assertEquals("http://localhost:8080/rate/commentary.bible", opened(home, R.id.menu_rateus).getDataString());
        assertEquals("http://localhost:8080/store", opened(home, R.id.menu_store).getDataString());
        assertEquals("http://localhost:8080/video", opened(home, R.id.menu_video).getDataString());
        // The two arrays are parallel, so items[i] must open screens[i], and both must keep the
        // same length and order.
        int[] items = {R.id.menu_fav, R.id.menu_high, R.id.menu_notes, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {CorruptionCometh.class, HighlightedActivity.class, RejoiceNail.class, SettingsActivity.class, PurchaseActivity.class};
        for (int i = 0; i < items.length; i++) {
            assertEquals(screens[i].getName(), opened(home, items[i]).getComponent().getClassName());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Dialog dialog = back(home);
        // The back press shows the exit dialog. Its "no" button closes the dialog and keeps the
        // screen open.
        assertEquals("Exit", ((Button) dialog.findViewById(R.id.yes)).getText().toString());
        dialog.findViewById(R.id.no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());

        back(home).findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitDialogBranches() {
        // Not the first launch, ad eligible and the interstitial loaded: the exit ad shows and
        // the screen closes when the user comes back from it.
        prefs.edit().putInt("numRun", 2).commit();
        ActivityController<HomeActivity> ad = Robolectric.buildActivity(HomeActivity.class).setup();
        // Advancing the looper 8 seconds runs the delayed start-up work, so the exit ad is ready
        // before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        back(ad.get()).findViewById(R.id.yes).performClick();
        assertFalse(ad.get().isFinishing());
        assertEquals(1, prefs.getInt("exitCount", 0));
        // Pausing, stopping and restarting stands in for the user coming back from the ad, and
        // only then does the screen finish.
        ad.pause().stop().restart().start();
        assertTrue(ad.get().isFinishing());

        // Purchased, or no exit interval: straight out, no exit counted.
        prefs.edit().putBoolean("isPurchased", true).commit();
        // yes() expects exitCount to still be 1 from the ad step above, so a true result also
        // means this exit was not counted.
        assertTrue(yes());
        // An "exits" value of 0 is the no-interval case, where Exit leaves at once.
        prefs.edit().putBoolean("isPurchased", false).putInt("exits", 0).commit();
        assertTrue(yes());

        // More apps opens the store page and leaves.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The "more" button in the exit dialog opens the apps page and finishes the screen.
        back(home).findViewById(R.id.more).performClick();
        assertEquals("http://localhost:8080/apps", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void promotionOnThirdLaunchAndOnTitleTap() {
        // numRun 2 makes this splash launch the third, so numRun becomes 3 and the promotion
        // shows. Its negative button starts nothing.
        prefs.edit().putInt("numRun", 2).commit();
        Intent splash = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("Ref", "Splash");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, splash).setup().get();
        assertEquals(3, prefs.getInt("numRun", 0));
        AlertDialog promo = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screens.texts(promo.getWindow().getDecorView()).contains("Try our other app"));
        promo.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        HomeActivity fourth = Robolectric.buildActivity(HomeActivity.class, splash).setup().get();
        // On the fourth launch no new promotion opens, so the newest dialog is the one dismissed
        // earlier.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Tapping the toolbar title shows the promotion again. Its positive button opens the
        // promotion page.
        fourth.findViewById(R.id.toolbar_title).performClick();
        promo = (AlertDialog) ShadowDialog.getLatestDialog();
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8080/promo", shadowOf(fourth).getNextStartedActivity().getDataString());
    }

    private static Intent opened(HomeActivity home, int item) {
        // getNextStartedActivity consumes the intent it returns, and it is null if the click
        // started nothing.
        shadowOf(home).clickMenuItem(item);
        return shadowOf(home).getNextStartedActivity();
    }

    private static Dialog back(HomeActivity home) {
        // The newest dialog after a back press is the exit dialog, provided no other dialog opened
        // in between.
        home.onBackPressed();
        return ShadowDialog.getLatestDialog();
    }

    /** Whether "yes" in the exit dialog of a fresh home screen closes it at once. */
    private boolean yes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        back(home).findViewById(R.id.yes).performClick();
        return home.isFinishing() && prefs.getInt("exitCount", 0) == 1;
    }
}
