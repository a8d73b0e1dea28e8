package commentary.bible;

import android.app.Application;
import android.content.Context;
import android.location.Location;

/**
 * The app's process-wide state: the last known location for ad requests, the ad switches and
 * counters, and the intro step handed from page to page.
 */
public class BibleApplication extends Application {

    public static Location location;
    public static int interstitialRetryCount;
    public static boolean admobEnabled = true;
    public static boolean facebookEnabled = true;
    public static int openCount;
    private static BibleApplication instance;
    private int pendingAction;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AnalyticsHelper.INSTANCE.initFirebase(this);
        AnalyticsHelper.INSTANCE.initFacebook(this);
        if (ActivityHelper.INSTANCE.isToolbarEnabled(this)) {
            ActivityHelper.INSTANCE.startToolbar(this);
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * How many times the app was started from its launcher.
     */
    public int getLaunchCount() {
        return ActivityHelper.INSTANCE.getAppPreferences(this).getInt("numRun", 0);
    }

    public int getPendingAction() {
        return pendingAction;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }
}
