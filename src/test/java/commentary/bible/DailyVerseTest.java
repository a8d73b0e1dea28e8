/*
 * Robolectric tests of the daily-verse reminder, and all checks read the AlarmManager's shadow
 * list through scheduled(). The alarm is set in two ways: by a splash start of HomeActivity, and
 * by direct calls to ActivityHelper.INSTANCE.scheduleAlarm. One test then fires the captured alarm
 * by hand and follows notification 3010 into ChapterActivity. Another sends boot-completed
 * broadcasts and checks which saved preferences bring the alarm back. After each send or broadcast
 * the tests idle the main looper, so the posted work has run before anything is asserted.
 */
package commentary.bible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DailyVerseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

    /**
     * Lists the alarms that are pending now. Callers use get(0), so at least one alarm must be
     * set, and the one under test must be first.
     */
    private List<ScheduledAlarm> scheduled() {
        return shadowOf(alarms).getScheduledAlarms();
    }

    /** The first start from the splash sets the alarm once; it posts 3010, which opens the verse. */
    @Test
    public void alarmPostsTheVerseWhichOpensTheChapter() throws Exception {
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", "Splash")).setup();
        // The "isAlarm" flag in the app preferences records that the splash path has already set
        // the alarm.
        assertEquals(1, ActivityHelper.INSTANCE.getAppPreferences(app).getInt("isAlarm", 0));
        ScheduledAlarm alarm = scheduled().get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Cancelling the alarm and starting from the splash again leaves the list empty, so the
        // flag stops a second scheduling, not a check of the list.
        alarms.cancel(alarm.operation);
        Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class).putExtra("Ref", "Splash")).setup();
        assertTrue(scheduled().isEmpty());

        // Sending the saved PendingIntent stands in for the alarm firing. Idling the main looper
        // then runs the receiver before the notification is read.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(3010);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChapterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("Daily", 0));
        // The notification text has the form "BookName Chap:Ver" and is built from the same extras
        // the open intent carries, so a BookName of "John" with Chap 3 and Ver 16 must read "John
        // 3:16".
        assertEquals(open.getStringExtra("BookName") + " " + open.getIntExtra("Chap", 0) + ":" + open.getIntExtra("Ver", 0),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Opening the chapter with the notification's intent, which carries Daily=1, must remove
        // notification 3010.
        Robolectric.buildActivity(ChapterActivity.class, open).setup();
        assertNull(shadowOf(manager).getNotification(3010));
    }

    /** Asserts that the alarm for "H:M" is the first such time after now (the host's clock can't be set). */
    private void assertNextAt(Calendar time) {
        // Hour and minute are not zero-padded, so 08:05 becomes "8:5". The check below expects
        // that text back with seconds set to 0, for example "8:5:0".
        String text = time.get(Calendar.HOUR_OF_DAY) + ":" + time.get(Calendar.MINUTE);
        // The scheduler reads the real clock, so the call is bracketed by two clock readings.
        long before = System.currentTimeMillis();
        ActivityHelper.INSTANCE.scheduleAlarm(1, text, app, "day", "OftentimesSaying", 1, "verTime");
        long after = System.currentTimeMillis();
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(scheduled().get(0).triggerAtTime);
        assertEquals(text + ":0", trigger.get(Calendar.HOUR_OF_DAY) + ":" + trigger.get(Calendar.MINUTE) + ":" + trigger.get(Calendar.SECOND));
        // Two bounds pin the trigger to the first matching time after the call: it must be later
        // than "before", and one day earlier must be no later than "after". For example, at 10:00
        // a time of 9:59 must trigger tomorrow at 9:59. A trigger two days out would fail the
        // second bound.
        assertTrue(trigger.getTimeInMillis() > before);
        trigger.add(Calendar.DAY_OF_YEAR, -1);
        assertTrue(trigger.getTimeInMillis() <= after);
    }

    /** A time passed today moves to tomorrow, a later one stays today; week repeats weekly; never cancels. */
    @Test
    public void alarmTimeAndFrequency() {
        Calendar time = Calendar.getInstance();
        // A minute ago has already passed today, so the alarm must move to tomorrow. Only the hour
        // and minute are passed on, so crossing midnight does not matter.
        time.add(Calendar.MINUTE, -1);
        assertNextAt(time);
        // Three minutes later than the previous time is two minutes from now, so this alarm must
        // stay today.
        time.add(Calendar.MINUTE, 3);
        assertNextAt(time);
        assertEquals(AlarmManager.INTERVAL_DAY, scheduled().get(0).interval);

        // Scheduling again replaces the earlier alarm, so the count stays at 1. The "week" setting
        // repeats every seven days, and the time text is saved under the key given as the last
        // argument.
        ActivityHelper.INSTANCE.scheduleAlarm(1, "8:05", app, "week", "OftentimesSaying", 1, "verTime");
        assertEquals(1, scheduled().size());
        assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled().get(0).interval);
        assertEquals("8:05", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));

        // The "never" setting removes the alarm and leaves no replacement.
        ActivityHelper.INSTANCE.scheduleAlarm(1, "8:05", app, "never", "OftentimesSaying", 1, "verTime");
        assertTrue(scheduled().isEmpty());
    }

    /** After boot the alarm comes back only once it was set and the setting is not "never". */
    @Test
    public void bootReschedulesWhenEnabled() {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        // With no "isAlarm" flag saved, a boot broadcast schedules nothing.
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduled().isEmpty());

        // With the flag set, the value "2" for pref_daily_verses still gives no alarm after boot.
        ActivityHelper.INSTANCE.getAppPreferences(app).edit().putInt("isAlarm", 1).apply();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_daily_verses", "2").apply();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scheduled().isEmpty());

        // The value "1" brings the alarm back with the weekly interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_daily_verses", "1").apply();
        app.sendBroadcast(boot);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmManager.INTERVAL_DAY * 7, scheduled().get(0).interval);
    }
}
