/*
 * Handles the daily-verse broadcast. It reads a verse, its book's chapter count and its book index
 * from the database, stores them in one tab-separated preference, and posts a notification that
 * opens the chapter. If the database yields no verse, nothing is stored or posted.
 */
package commentary.bible;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The daily-verse alarm: picks a verse, keeps it for the home screen's "Daily" shortcut and posts
 * notification 3010, which opens the chapter at that verse.
 */
public class OftentimesSaying extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BibleDatabase db = new BibleDatabase(context);
        db.open();
        // verse number, book id, chapter, book name, text
        ArrayList<String> verse = db.getDefaultVerse();
        // An empty row means no notification, and the connection is still closed before returning.
        if (verse.isEmpty()) {
            db.close();
            return;
        }
        int bookId = Integer.parseInt(verse.get(1));
        int chapterCount = db.getChapterCount(bookId);
        int bookIndex = db.getBookIndex(bookId);
        // All database reads finish here, so the connection is closed before the preference and
        // notification work.
        db.close();

        ActivityHelper helper = ActivityHelper.INSTANCE;
        // The eight fields are stored in an order that differs from the row's: chapter count,
        // text, book id, book name, verse number, chapter, book index, background id. Anything
        // reading "dailyData" must split on tabs and use these positions.
        helper.getAppPreferences(context).edit().putString("dailyData", TextUtils.join("\t", Arrays.asList(
                String.valueOf(chapterCount), verse.get(4), verse.get(1), verse.get(3), verse.get(0), verse.get(2),
                String.valueOf(bookIndex), String.valueOf(helper.getBackgroundId(context))))).apply();

        // The incoming "Daily" extra, defaulting to 1, is passed on to the chapter intent.
        // CLEAR_TOP clears any activities above an existing instance of the target in its task.
        Intent chapter = helper.chapterIntent(context, verse.get(3), Integer.parseInt(verse.get(2)), bookId,
                Integer.parseInt(verse.get(0)), chapterCount, intent.getIntExtra("Daily", 1)).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 3010 with FLAG_UPDATE_CURRENT makes a later alarm overwrite the extras of
        // the same pending intent instead of adding another one.
        PendingIntent open = PendingIntent.getActivity(context, 3010, chapter, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels are required from API 26, and creating the same channel id again does not
            // make a duplicate.
            manager.createNotificationChannel(new NotificationChannel("daily", context.getString(R.string.channel_daily), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Reusing id 3010 replaces the previous daily notification. The short text joins the book
        // name, chapter and verse number, for example "Genesis 1:1".
        manager.notify(3010, new NotificationCompat.Builder(context, "daily")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.daily_verse_title))
                .setContentText(verse.get(3) + " " + verse.get(2) + ":" + verse.get(0))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(verse.get(4)))
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
