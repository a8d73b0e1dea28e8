/*
 * Tests the settings screen by driving its preferences as a user would. It reads the effects from
 * Robolectric shadows: scheduled alarms, the stored verse time, text-to-speech lists, started and
 * stopped services, started activities, night mode and permission requests. Before each test,
 * open() builds a fresh SettingsActivity and takes the SettingsFragment from android.R.id.content,
 * and pref() looks keys up in that fragment. After each test the default night mode goes back to
 * following the system, because AppCompatDelegate keeps that setting statically and it would
 * otherwise reach later tests.
 */
package commentary.bible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowTimePickerDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings fragment sits in the activity's content container, and the cast fails if
        // something else is placed there.
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Returns null for an unknown key. The type is inferred from the caller, so a key of another
     * preference type fails with ClassCastException where the result is used.
     */
    private <T extends Preference> T pref(String key) {
        return fragment.findPreference(key);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Picks an entry of the daily-verse list the way its dialog does. */
    private void pickFrequency(int entry) {
        pref("pref_daily_verses").performClick();
        // Idling lets the list dialog show before it is taken as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog.getListView()).performItemClick(entry);
        // Idles again so the work the choice triggers, such as rescheduling, has run before the
        // alarms are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void frequencyReschedulesOrCancelsTheDailyVerse() {
        pickFrequency(1);
        // Entry 1 schedules an alarm that repeats every seven days.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarms().get(0).interval);
        pickFrequency(0);
        // Still one alarm: picking entry 0 replaced the weekly alarm rather than adding a second
        // one.
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);
        pickFrequency(2);
        assertTrue(alarms().isEmpty());
    }

    @Test
    public void timePromptShowsTheStoredTimeAndSchedulesTheNewOne() {
        // apply() updates the in-memory preferences at once, so the prompt opened next sees the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "21:07").apply();
        pref("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens at the stored 21:07, and the leading zero of the minute makes no
        // difference.
        assertEquals(21, ((ShadowTimePickerDialog) shadowOf(picker)).getHourOfDay());
        assertEquals(7, ((ShadowTimePickerDialog) shadowOf(picker)).getMinute());
        picker.updateTime(7, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        // The new time is stored without zero padding, so 7 and 5 become "7:5", while "21:07" was
        // read above.
        assertEquals("7:5", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        assertEquals(AlarmManager.INTERVAL_DAY, alarms().get(0).interval);

        // API 21 to 23 get spinners with AM and PM instead: noon is 12 PM both ways.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is static and shared by the whole run, so finally puts it back even when an
        // assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("verTime", "12:30").apply();
            pref("btnDateFilter").performClick();
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertEquals("12", ((Spinner) prompt.findViewById(R.id.hourSpinner)).getSelectedItem());
            // "12:30" is half past noon, so the spinners must show 12 and PM, not 0 or AM.
            assertEquals("PM", ((Spinner) prompt.findViewById(R.id.timeSpinner)).getSelectedItem());
            prompt.findViewById(R.id.promptSave).performClick();
            // Saving unchanged turns 12 PM back into "12:30", not "0:30" or "24:30".
            assertEquals("12:30", PreferenceManager.getDefaultSharedPreferences(app).getString("verTime", null));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void speechLanguagesAndVoicesComeFromTheEngine() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.CANADA_FRENCH);
        for (String name : new String[]{"en-us-x-sfg-local", "en-us#female_1-local", "fr-fr-x-abc-local"}) {
            // Names that start with fr get the France locale, and the rest get the United States
            // locale.
            Locale locale = name.startsWith("fr") ? Locale.FRANCE : Locale.US;
            ShadowTextToSpeech.addVoice(new Voice(name, locale, 400, 200, false, Collections.<String>emptySet()));
        }
        // Firing the init listener with SUCCESS is what lets the fragment fill its lists from the
        // engine's languages and voices.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        ListPreference languages = pref("pref_audio_lang");
        assertTrue(Arrays.asList(languages.getEntries()).contains("French (France)"));
        ListPreference voices = pref("pref_audio_voices");
        // Only the two United States voices are offered, with Female 1 ahead of Sfg, and the
        // French voice is left out.
        assertArrayEquals(new CharSequence[]{"en_US (Female 1 Local)", "en_US (Sfg Local)"}, voices.getEntries());
        assertTrue(voices.isEnabled());

        // An engine that fails to start offers no voices.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
        // After the engine fails to start, the voices list is hidden.
        assertFalse(voices.isVisible());
    }

    @Test
    public void switchesTurnToolbarCallerRowsSubscribeAndNightMode() throws Exception {
        // Needed because the night-mode switch at the end of this test makes AppCompat recreate
        // the activities it still knows.
        Screens.forgetOpenScreens();
        // Clearing the record makes the next started service the one this test's toggle starts.
        shadowOf(app).clearStartedServices();
        ((SwitchPreference) pref("pref_toolbar")).setChecked(false);
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        ((SwitchPreference) pref("pref_toolbar")).setChecked(true);
        assertEquals(ToolbarService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        ((SwitchPreference) pref("pref_caller")).setChecked(false);
        // Turning the caller switch off hides both permission rows tied to it, and turning it back
        // on shows them again.
        assertFalse(pref("pref_perm_state").isVisible());
        assertFalse(pref("pref_perm_overlay").isVisible());
        ((SwitchPreference) pref("pref_caller")).setChecked(true);
        assertTrue(pref("pref_perm_state").isVisible());

        pref("pref_subscribe").performClick();
        assertEquals(PurchaseActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((SwitchPreference) pref("pref_night_mode")).setChecked(true);
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The night choice is also stored as modType 2 in the app's own preferences.
        assertEquals(2, ActivityHelper.INSTANCE.getAppPreferences(app).getInt("modType", 0));
    }

    @Test
    public void permissionSwitchAsksAndADenialTurnsItOff() {
        SwitchPreference location = pref("pref_perm_location");
        location.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Answers the request as the system would, with code 25 and a denial, after which the
        // switch must turn itself off and the permission alert must appear.
        fragment.onRequestPermissionsResult(25, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(location.isChecked());
        assertEquals(app.getString(R.string.no_permission_alert), ShadowToast.getTextOfLatestToast());
    }
}
