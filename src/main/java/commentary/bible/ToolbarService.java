/*
 * Keeps an ongoing foreground notification with five buttons. Each button's pending intent
 * restarts this service with its word in "ExtraData". A start that carries a word saves it to
 * preferences and brings HomeActivity forward. Every start, with or without a word, rebuilds and
 * reposts the toolbar.
 */
package commentary.bible;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

/**
 * Keeps the notification toolbar. Each of its buttons comes back here with its word, which is
 * stored as "ExtraData" before the home screen is brought up to open the matching screen.
 */
public class ToolbarService extends Service {

    /**
     * ACTIONS and BUTTONS are parallel arrays: index i pairs a word with its view id, so both must
     * keep the same order and length.
     */
    private static final String[] ACTIONS = new String[]{"Favorites", "Notes", "Daily", "Random", "Settings"};
    private static final int[] BUTTONS = new int[]{R.id.toolbarFavorites, R.id.toolbarNotes, R.id.toolbarDaily, R.id.toolbarRandom, R.id.toolbarSettings};

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart can deliver a null intent, which is treated like a start without a
        // word.
        String action = intent == null ? null : intent.getStringExtra("ExtraData");
        if (action != null) {
            // The word is stored before Home starts, so it is already there when Home comes up.
            ActivityHelper.INSTANCE.getAppPreferences(this).edit().putString("ExtraData", action).apply();
            // NEW_TASK is required to start an activity from a service context. CLEAR_TOP brings
            // an existing Home to the top instead of stacking another.
            startActivity(new Intent(this, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("toolbar", getString(R.string.channel_toolbar), NotificationManager.IMPORTANCE_LOW));
        }
        // A custom view, because a notification draws at most three actions.
        RemoteViews buttons = new RemoteViews(getPackageName(), R.layout.toolbar_notification);
        for (int i = 0; i < ACTIONS.length; i++) {
            Intent button = new Intent(this, ToolbarService.class).putExtra("ExtraData", ACTIONS[i]);
            // The request code i keeps the five pending intents distinct. Extras do not count when
            // intents are matched, so with one shared code FLAG_UPDATE_CURRENT would leave every
            // button carrying the last word.
            buttons.setOnClickPendingIntent(BUTTONS[i], PendingIntent.getService(this, i, button, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationCompat.Builder toolbar = new NotificationCompat.Builder(this, "toolbar")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(getString(R.string.app_name))
                .setCustomContentView(buttons)
                .setOngoing(true);
        // Id 3020 is both the foreground id and the notification's id, so each start replaces the
        // toolbar in place.
        startForeground(3020, toolbar.build());
        // START_STICKY asks the system to restart the service after it is killed; that restart is
        // the null-intent case handled above.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
