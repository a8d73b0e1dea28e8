/*
 * Checks when the launcher activity shows its permission pager and when it forwards straight to
 * HomeActivity. The first test walks the pager page by page, requests location, confirms the
 * opt-out dialog and presses start. The second grants permissions and sets the opt-out flag step
 * by step, launching afresh each time through launch(). Both tests use the neverPermissions flag
 * in the preferences file held in prefs.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

/** The launcher shows the permission intro or goes straight to the books. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);

    @Test
    public void firstRunShowsPermissionPagesAndStartOpensHome() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.introPager);
        assertTrue(Screens.texts(pager).contains("Welcome"));

        // ViewPager attaches only pages near the current one, and pageButton searches attached
        // children only, so after moving, the test idles until the Location page is attached.
        pager.setCurrentItem(1);
        Screens.waitFor(() -> Screens.texts(pager).contains("Location"));
        // "Allow" on the location page asks for the location permission.
        pageButton(pager, "Location").performClick();
        // Robolectric records the request instead of showing a system prompt, and the first
        // requested permission must be coarse location.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadowOf(intro).getLastRequestedPermission().requestedPermissions[0]);

        // Each step moves one page on and waits for that page's title, so a page that is missing
        // or out of this order times out.
        for (String title : new String[]{"Phone state", "Display over other apps", "Autostart", "All set"}) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
            Screens.waitFor(() -> Screens.texts(pager).contains(title));
        }
        // The last page's "never" asks first and only then stores the opt-out.
        pageButton(pager, "All set").performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The flag is still false while the confirmation is open, so nothing is stored before the
        // user agrees.
        assertFalse(prefs.getBoolean("neverPermissions", false));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> prefs.getBoolean("neverPermissions", false));

        ((Button) intro.findViewById(R.id.introStart)).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Ref is "IntroActivity" after the pager and "Splash" when the intro is skipped, as
        // launch() shows below.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introIsSkippedOnlyWithNeverOrAllPermissions() {
        // Location and phone state without the overlay still need the intro.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        // With two of the three permissions the intro stays, so launch() returns null.
        assertEquals(null, launch());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals("Splash", launch());

        // Location and phone state stay granted, so only the stored opt-out differs from the first
        // case; commit() writes before the next launch reads it.
        ShadowSettings.setCanDrawOverlays(false);
        prefs.edit().putBoolean("neverPermissions", true).commit();
        assertEquals("Splash", launch());
    }

    /** The Ref the launcher hands to Home, or null when it stays on the intro. */
    private static String launch() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        // No started intent means the intro kept the user, and the pager check confirms its layout
        // is the one showing.
        if (next == null) {
            assertTrue(intro.findViewById(R.id.introPager) != null);
            return null;
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        return next.getStringExtra("Ref");
    }

    /** The allow button of the page with this title. */
    private static TextView pageButton(ViewPager pager, String title) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView subTitle = pager.getChildAt(i).findViewById(R.id.subTitle);
            // contentEquals compares the characters of any CharSequence, so a styled title still
            // matches the plain string.
            if (title.contentEquals(subTitle.getText())) {
                return pager.getChildAt(i).findViewById(R.id.allowButton);
            }
        }
        // Reached when no attached page has this title.
        throw new AssertionError("no page " + title);
    }
}
