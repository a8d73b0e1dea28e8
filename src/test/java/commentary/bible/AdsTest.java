/*
 * Robolectric tests of the ad chain on the chapter and picture screens, the home screen's delayed
 * interstitial, and the purchase that turns ads off. Static state in BillingClient,
 * BibleApplication and AdManager is reset around each test. Helpers open a screen, idle the main
 * looper, and report which ad the footer shows.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void reset() {
        // Billing defaults to unavailable, so a buy click fails unless a test switches the
        // response to OK.
        BillingClient.setTestResponse(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        BibleApplication.admobEnabled = true;
        BibleApplication.facebookEnabled = true;
        // The interstitial lives in a singleton, so without clearing it one test's ad would carry
        // into the next.
        AdManager.INSTANCE.interstitialAd = null;
    }

    private Activity open(Class<? extends Activity> screen) {
        Intent intent = new Intent(app, screen).putExtra("Book", 1).putExtra("Chap", 1).putExtra("ChapQuant", 2).putExtra("BookName", "Genesis");
        // Only the chapter screen gets the book and chapter extras; other screens are built
        // without an intent.
        Activity activity = Robolectric.buildActivity(screen, screen == ChapterActivity.class ? intent : null).setup().get();
        // Idling runs the ad loads posted during setup before the test reads the footer.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** What the chapter screen's footer shows: the Facebook native ad, an AdMob view, the web banner or nothing. */
    private static String shownAd(Activity chapter) {
        ViewGroup facebook = chapter.findViewById(R.id.native_banner_ad_container);
        ViewGroup admob = chapter.findViewById(R.id.adLayout);
        WebView web = chapter.findViewById(R.id.iframe_banner);
        // A hidden footer counts as no ad, whatever its child views hold.
        if (chapter.findViewById(R.id.footer).getVisibility() != View.VISIBLE) {
            return "none";
        }
        if (facebook.getVisibility() == View.VISIBLE && facebook.getChildCount() > 0) {
            return "facebook";
        }
        if (admob.getChildCount() > 0) {
            // The class name tells a native AdMob view from a banner view, for example
            // "UnifiedNativeAdView" against "AdView".
            return admob.getChildAt(0).getClass().getSimpleName();
        }
        // The web banner is identified by the address it last loaded.
        return web.getVisibility() == View.VISIBLE ? shadowOf(web).getLastLoadedUrl() : "none";
    }

    private void set(String key, int value) {
        ActivityHelper.INSTANCE.getAppPreferences(app).edit().putInt(key, value).apply();
    }

    @Test
    public void chapterShowsTheFacebookNativeAdFirst() {
        Activity chapter = open(ChapterActivity.class);
        assertEquals("facebook", shownAd(chapter));
        assertTrue(Screens.texts(chapter.findViewById(R.id.native_banner_ad_container)).contains("Sample ad"));
    }

    /** adSystem picks the start; switched-off links hand on in the order Facebook, AdMob native, AdMob banner. */
    @Test
    public void adChainStartsByAdSystemAndFallsBackInOrder() {
        String web = "http://localhost:8080/a/commentary.bible.banner.html";
        set("adSystem", 3);
        // With adSystem 3 the chain starts at the web banner and skips every network.
        assertEquals(web, shownAd(open(ChapterActivity.class)));
        set("adSystem", 2);
        // With adSystem 2 the chain starts at AdMob native.
        assertEquals("UnifiedNativeAdView", shownAd(open(ChapterActivity.class)));
        set("adSystem", 1);
        ActivityHelper.INSTANCE.getAppPreferences(app).edit().putBoolean("facebookAds", false).apply();
        // adSystem 1 starts at Facebook, but with "facebookAds" off the chain hands on to AdMob
        // native.
        assertEquals("UnifiedNativeAdView", shownAd(open(ChapterActivity.class)));
        set("nativeAdType", 0);
        // nativeAdType 0 also switches off AdMob native, which leaves the AdMob banner.
        assertEquals("AdView", shownAd(open(ChapterActivity.class)));
    }

    /** With every network off, both screens give up after six attempts and show the web banner. */
    @Test
    public void sixFailedAttemptsEndInTheWebBanner() {
        BibleApplication.admobEnabled = false;
        BibleApplication.facebookEnabled = false;
        assertEquals("http://localhost:8080/a/commentary.bible.banner.html", shownAd(open(ChapterActivity.class)));
        // The picture screen shows its web view once its own attempts run out.
        WebView web = open(EverlastingPossession.class).findViewById(R.id.iframe_view);
        assertEquals(View.VISIBLE, web.getVisibility());
    }

    @Test
    public void homeLoadsTheInterstitialSevenSecondsAfterStart() {
        Robolectric.buildActivity(HomeActivity.class).setup();
        // At 6.9 s after setup no interstitial exists yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
        assertNull(AdManager.INSTANCE.interstitialAd);
        // Another 0.2 s, 7.1 s in total, passes the seven-second mark, and the ad is now loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AdManager.INSTANCE.interstitialAd.isAdLoaded());
    }

    /** Unpaid leaves the ads; a paid purchase sets isPurchased, hides the chapter's ads and skips the exit ad. */
    @Test
    public void onlyAPaidPurchaseRemovesTheAds() {
        Activity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        TextView status = purchase.findViewById(R.id.purchaseStatus);
        purchase.findViewById(R.id.purchaseBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first click runs under the unavailable response from reset, so the failure text
        // shows and no flag is written.
        assertEquals(app.getString(R.string.purchase_failed), status.getText().toString());
        assertFalse(ActivityHelper.INSTANCE.getAppPreferences(app).getBoolean("isPurchased", false));

        BillingClient.setTestResponse(BillingClient.BillingResponseCode.OK);
        purchase.findViewById(R.id.purchaseBuy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.purchase_done), status.getText().toString());
        assertTrue(ActivityHelper.INSTANCE.getAppPreferences(app).getBoolean("isPurchased", false));

        Activity chapter = open(ChapterActivity.class);
        assertEquals("none", shownAd(chapter));
        // The footer is hidden, but the next-chapter button stays visible.
        assertTrue(chapter.findViewById(R.id.next).isShown());
        assertEquals(0, ((ViewGroup) chapter.findViewById(R.id.adLayout)).getChildCount());

        set("numRun", 5);
        AdManager.INSTANCE.loadInterstitialAd(app);
        shadowOf(Looper.getMainLooper()).idle();
        Activity home = open(HomeActivity.class);
        // Back on the home screen opens the exit dialog, and confirming it finishes the activity.
        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertNotNull(AdManager.INSTANCE.interstitialAd);
        // The interstitial is still loaded afterward, which shows the exit path did not display
        // it.
        assertTrue(AdManager.INSTANCE.interstitialAd.isAdLoaded());
    }
}
