/*
 * Enum singleton that forwards app analytics to Firebase Analytics and to the Facebook app events
 * logger. Each backend stays null and is silently skipped until initFirebase or initFacebook runs,
 * so those must be called before events are recorded. logEvent also drops events when
 * ActivityHelper reports analytics disabled, while logScreenView checks only that Firebase was
 * initialised.
 */
package commentary.bible;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsHelper {

    INSTANCE;
    /**
     * Static while firebaseAnalytics is an instance field, but with a single enum instance both
     * last as long as the process.
     */
    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void logScreenView(Activity activity, String screenName) {
        if (firebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("screen_class", activity.getLocalClassName());
            firebaseAnalytics.logEvent("screen_view", bundle);
        }
    }

    public void logEvent(Context context, String page, String action, String label) {

        if (ActivityHelper.INSTANCE.isAnalyticsEnabled(context)) {

            if (firebaseAnalytics != null) {
                //For custom analytics
                Bundle bundle = new Bundle();
                bundle.putString("Action", action); //Type of action
                bundle.putString("Label", label); //Go in detail
                // Firebase event names allow only letters, digits and underscores, so "Facebook
                // Ads" is sent as "Facebook_Ads". The Facebook event keeps the raw page name.
                firebaseAnalytics.logEvent(page.replaceAll(" ", "_"), bundle);
            }
            if (facebookLogger != null) {
                Bundle params = new Bundle();
                // The action becomes the parameter key and the label its value, e.g. event "Intro"
                // with {"Click": "Never permissions"}.
                params.putString(action, label);
                facebookLogger.logEvent(page, params);
            }
        }

    }

    public void initFacebook(Context context) {
        facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

}
