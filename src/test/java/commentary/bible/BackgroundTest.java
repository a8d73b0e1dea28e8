/*
 * Robolectric tests of the parts that run outside a screen. They cover the notification toolbar's
 * round trip through Home, analytics gated by a setting, location updates stored on the
 * application, and the phone-state receiver's guards. The static location is cleared before and
 * after each test, so no fix carries across.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.google.android.gms.location.LocationResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetLocation() {
        BibleApplication.location = null;
    }

    /** A toolbar button comes back to the service, which brings up Home, which opens the screen. */
    @Test
    public void toolbarButtonOpensItsScreenThroughHome() {
        // A start without "ExtraData" only builds and posts the toolbar.
        ToolbarService service = Robolectric.buildService(ToolbarService.class).create().startCommand(0, 1).get();
        Notification bar = shadowOf(service).getLastForegroundNotification();
        // Applying the custom RemoteViews gives a real view tree whose buttons can be clicked.
        View toolbar = bar.contentView.apply(app, null);
        assertEquals(List.of("Favorites", "Notes", "Daily", "Random", "Settings"), Screens.texts(toolbar));

        // Clearing the recorded starts makes the next recorded one the click's.
        shadowOf(app).clearStartedServices();
        toolbar.findViewById(R.id.toolbarNotes).performClick();
        // The click only records a service start, so the test hands that intent to the service
        // itself.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals("Notes", ActivityHelper.INSTANCE.getAppPreferences(app).getString("ExtraData", null));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The word "Notes" leads Home on to the RejoiceNail screen.
        assertEquals(RejoiceNail.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Home consumes the word by resetting it to an empty string, so it is not acted on twice.
        assertEquals("", ActivityHelper.INSTANCE.getAppPreferences(app).getString("ExtraData", null));
    }

    private int logged() {
        // Each analytics event is expected to write one log line under each of the two tags, so
        // both counts are summed.
        return ShadowLog.getLogsForTag("FA").size() + ShadowLog.getLogsForTag("AppEvents").size();
    }

    private static String last(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void analyticsLogsOnlyWhileTheSettingAllows() {
        PurchaseActivity purchase = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        int before = logged();
        purchase.findViewById(R.id.purchaseBuy).performClick();
        // One click adds two lines, one for each tag.
        assertEquals(before + 2, logged());
        assertTrue(last("FA").startsWith("Purchase Bundle["));
        // The second tag's message is the event name followed by its parameter bundle.
        assertEquals("Purchase Bundle[{Click=Buy}]", last("AppEvents"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_analytics", false).apply();
        purchase.findViewById(R.id.purchaseBuy).performClick();
        // With "pref_analytics" false, a further click adds no log lines.
        assertEquals(before + 2, logged());
    }

    @Test
    public void locationReachesTheAppUntilUpdatesStop() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        List<LocationResult> heard = new ArrayList<>();
        // The list collects each result the helper passes to the callback.
        LocationHelper.getInstance().startUpdates(app, heard::add);
        shadowOf(manager).simulateLocation(place(31.77));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard.size());
        // Besides calling back, the helper stores the latest fix on BibleApplication.location.
        assertEquals(31.77, BibleApplication.location.getLatitude(), 0);

        LocationHelper.getInstance().stopUpdates();
        shadowOf(manager).simulateLocation(place(40.0));
        shadowOf(Looper.getMainLooper()).idle();
        // After stopUpdates, the new fix at 40.0 is ignored and the stored latitude stays at
        // 31.77.
        assertEquals(31.77, BibleApplication.location.getLatitude(), 0);
    }

    private static Location place(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(35.2);
        return location;
    }

    /** The phone-state receiver reads the call state only while the caller setting and the state resource allow it. */
    @Test
    public void phoneStateIsHandledOnlyWhileCallerIsOn() {
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // The first receiver registered for the phone-state action is the one under test.
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(ring).get(0);
        final int[] reads = {0};
        // The subclass counts getStringExtra calls, which shows whether the receiver went on to
        // read the call state.
        Intent call = new Intent(ring) {
            @Override
            public String getStringExtra(String name) {
                reads[0]++;
                return super.getStringExtra(name);
            }
        };
        receiver.onReceive(app, call);
        // With default settings the receiver reads the extra once.
        assertEquals(1, reads[0]);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", false).apply();
        receiver.onReceive(app, call);
        // With "pref_caller" false the receiver stops before reading anything.
        assertEquals(1, reads[0]);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_caller", true).apply();
        ActivityHelper.INSTANCE.getAppPreferences(app).edit().putInt("state", 0).apply();
        receiver.onReceive(app, call);
        // With the caller setting on but "state" set to 0, it again reads nothing.
        assertEquals(1, reads[0]);
    }
}
