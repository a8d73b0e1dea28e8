// Stand-in for the Facebook SDK's app events (facebook-core): its servers can't be reached here,
// so each event is written to the log instead.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String name, Bundle params) {
        Log.i("AppEvents", params == null ? name : name + " " + params);
    }
}
