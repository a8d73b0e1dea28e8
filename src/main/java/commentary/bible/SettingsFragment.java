/*
 * Builds and runs the app's settings screen, loading one of two preference resources by SDK level
 * and then hiding switches based on the device's API level and integers in the app's own
 * preference store. onCreatePreferences wires everything and starts a Google text-to-speech
 * engine; that engine's onInit callback later fills the audio language and voice lists. Later
 * edits arrive in onSharedPreferenceChanged, which asks for runtime permissions, starts or stops
 * the toolbar service, flips night mode and reschedules the verse alarm. Permission outcomes come
 * back through EasyPermissions into onPermissionsDenied and onPermissionsGranted, and an overlay
 * outcome through onActivityResult. The verse time is chosen in a spinner dialog or a
 * TimePickerDialog, and both end in appHelper.scheduleAlarm.
 */
package commentary.bible;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Settings screen. It receives preference changes, time-picker results, text-to-speech init and
 * the EasyPermissions callbacks, so the hooks below are entered from several places.
 */
public class SettingsFragment extends androidx.preference.PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    // <editor-fold defaultstate="collapsed" desc="Nested Classes">
    static class LanguageOption implements Comparable<LanguageOption> {
        /**
         * The string stored in the ListPreference: Locale.toString() for a language, or a
         * semicolon-joined voice description for a voice.
         */
        private String value;
        /**
         * Text shown to the user in the list; LABEL_ORDER sorts on it.
         */
        private String label;

        LanguageOption(String _value, String _label) {
            value = _value;
            label = _label;
        }

        @Override
        public int compareTo(LanguageOption o) {
            return 0;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Sorts by label without regard to case: both labels are upper-cased and then compared
         * ignoring case, so "english" and "English" tie and "Deutsch" sorts before "english".
         */
        public static Comparator<LanguageOption> LABEL_ORDER = new Comparator<LanguageOption>() {
            @Override
            public int compare(LanguageOption o1, LanguageOption o2) {
                return o1.getLabel().toUpperCase().compareToIgnoreCase(o2.getLabel().toUpperCase());
            }
        };
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Instance Variables">
    private Context context;
    /**
     * Set from getActivity() in onAttach; used for the analytics screen view and as the origin of
     * the purchase Intent.
     */
    private Activity activity;
    /**
     * Default shared preferences holding the pref_* keys of this screen, separate from the store
     * returned by appHelper.getAppPreferences, which holds modType, state, find and toolbar.
     */
    private SharedPreferences prefs;
    /**
     * Last time text read by showTimePicker or by the pref_daily_verses branch, in "hour:minute"
     * form.
     */
    private String verseTime;
    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;
    /**
     * Created in onCreatePreferences and set to null only when onInit reports that the engine
     * failed to start.
     */
    private TextToSpeech tts;

    /**
     * Current AppCompatDelegate night mode, loaded from the app store in onCreatePreferences and
     * flipped each time pref_night_mode changes.
     */
    int modType;

    private SwitchPreference locationPref;
    private SwitchPreference statePref;
    private SwitchPreference overlayPref;

    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    /**
     * Becomes true once any entry of appHelper.autostartIntents resolves to an activity; nothing
     * in this class sets it back to false.
     */
    private boolean autostartFound = false;
    // </editor-fold>

    private static boolean isSdkInRange(int minVal, int maxVal) {
        // Both bounds are inclusive.
        return Build.VERSION.SDK_INT >= minVal && Build.VERSION.SDK_INT <= maxVal;
    }

    private static boolean isSdkLollipop() {
        // True on API 21 and 22 only.
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @SuppressWarnings("deprecation")
    private void populateLanguageLists() {
        // Start by populating text-to-speech languages
        List<LanguageOption> options = new ArrayList<>();
        // Each installed locale is checked against the engine; with no engine the list stays
        // empty.
        for (Locale locale : Locale.getAvailableLocales()) {
            if (tts != null) {
                int available = tts.isLanguageAvailable(locale);

                // Only an exact LANG_AVAILABLE result is kept; results that also report country or
                // variant support, such as LANG_COUNTRY_AVAILABLE, do not pass this test.
                if (available == android.speech.tts.TextToSpeech.LANG_AVAILABLE) {
                    // Upper-cases only the first character of the display name, so "français
                    // (France)" becomes "Français (France)".
                    String localeName = locale.getDisplayName().substring(0, 1).toUpperCase() + locale.getDisplayName().substring(1);
                    // The value is Locale.toString(), for example "fr_FR", which is the form the
                    // voice filter below splits on the underscore.
                    options.add(new LanguageOption(String.valueOf(locale), localeName));
                }
            }
        }

        Collections.sort(options, LanguageOption.LABEL_ORDER);

        // Labels and values are filled from the same sorted list, so entry i and value i stay
        // paired.
        CharSequence[] languageValues = new CharSequence[options.size()];
        CharSequence[] languageLabels = new CharSequence[options.size()];
        for (int i = 0; i < languageLabels.length; i++) {
            languageLabels[i] = options.get(i).label;
            languageValues[i] = options.get(i).value;
        }

        // With no available languages the preference keeps the entries and enabled state given by
        // the preference resource.
        if (languageLabels.length > 0) {
            audioLangPref.setEntries(languageLabels);
            audioLangPref.setEntryValues(languageValues);
            audioLangPref.setEnabled(true);
        }

        // Runs only while nothing is stored under pref_audio_lang, so setValue gets the tts_lang
        // resource only before a choice is saved.
        if (prefs.getString("pref_audio_lang", null) == null) {
            audioLangPref.setValue(getString(R.string.tts_lang));
        }

        // Populate Google Text-to-Speech voices
        if (tts != null && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            List<LanguageOption> voiceList = new ArrayList<>();

            for (Voice _voice : tts.getVoices()) {
                // Read again for every voice; falls back to the tts_lang string when nothing is
                // stored yet.
                String currentAudioLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.tts_lang));
                String langTag = currentAudioLang;

                // Keeps only the language part: "en_US" gives "en", so voices with locales "en_GB"
                // and "en_US" both pass the startsWith test below.
                if (currentAudioLang.contains("_")) {
                    langTag = currentAudioLang.split("_")[0];
                }

                String voiceLocale = _voice.getLocale().toString();
                if (voiceLocale.startsWith(langTag)) {
                    // The stored value packs name, locale, quality, latency, the network flag and
                    // the feature set, joined by semicolons, while the label starts as the bare
                    // voice name.
                    String voiceDescription = _voice.getName() + ";" + _voice.getLocale() +
                            ";" + _voice.getQuality() + ";" + _voice.getLatency() +
                            ";" + _voice.isNetworkConnectionRequired() + ";" + _voice.getFeatures();

                    voiceList.add(new LanguageOption(voiceDescription, _voice.getName()));
                }
            }

            Collections.sort(voiceList, LanguageOption.LABEL_ORDER);

            CharSequence[] voiceLabels = new CharSequence[voiceList.size()];
            CharSequence[] voiceValues = new CharSequence[voiceList.size()];
            for (int i = 0; i < voiceLabels.length; i++) {
                // The three checks below run in turn, each on the label as the check before it
                // left it.
                String label = voiceList.get(i).label;

                // Turn the voice name into a readable label
                if (label.contains("#")) {
                    // Example: "en-us#male_1-local" splits into "en-us" and "male_1-local"; the
                    // second becomes "male 1 local" and the first gives "en" and "us", so the
                    // label becomes "en_US (" plus toDisplayName("male 1 local") plus ")".
                    String[] parts = label.split("#");

                    String languageLabel = parts[1].replace("_", " ").replace("-", " ");
                    String[] languageParts = parts[0].split("-");

                    label = languageParts[0] + "_" + languageParts[1].toUpperCase() + " (" + appHelper.toDisplayName(languageLabel) + ")";
                }

                if (label.contains("-x-")) {
                    // Example: "en-gb-x-abc-local" splits at "-x-" into "en-gb" and "abc-local",
                    // giving "en_GB (" plus toDisplayName("abc local") plus ")".
                    String[] parts = label.split("-x-");
                    String[] languageParts = parts[0].split("-");

                    String languageLabel = parts[1].replace("-", " ");

                    label = languageParts[0] + "_" + languageParts[1].toUpperCase() + " (" + appHelper.toDisplayName(languageLabel) + ")";
                }

                if (label.contains("-")) {
                    // Handles plain hyphens: "de-de-standard" has three parts and becomes "de_de
                    // (" plus toDisplayName("standard") plus ")", with no upper-casing here; any
                    // other part count leaves the label unchanged.
                    String[] parts = label.split("-");

                    if (parts.length == 2) {
                        label = parts[0] + " (" + appHelper.toDisplayName(parts[1]) + ")";
                    } else if (parts.length == 3) {
                        label = parts[0] + "_" + parts[1] + " (" + appHelper.toDisplayName(parts[2]) + ")";
                    }
                }
                voiceLabels[i] = label;
                voiceValues[i] = voiceList.get(i).value;
            }

            // As with languages, an empty voice list leaves the preference as the resource defined
            // it.
            if (voiceLabels.length > 0) {
                audioVoicesPref.setEntries(voiceLabels);
                audioVoicesPref.setEntryValues(voiceValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    private void showTimePicker() {
        // The saved time has the form "hour:minute"; "0:00" is handled like no saved value and
        // replaced by the default.
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", appHelper.getDefaultVerseTime());
        if (verseTime.equals("0:00")) {
            verseTime = appHelper.getDefaultVerseTime();
        }

        // Example: "7:30" gives hour 7 and minute 30. Text without a colon, or with non-digits,
        // ends in an exception here.
        String[] strArray = verseTime.split(":");
        int minute = Integer.parseInt(strArray[1]);
        int hour24hrs = Integer.parseInt(strArray[0]);

        // API 21 to 23 get a spinner dialog built from the mountains_commanded layout and
        // shoulder_prophets item layout; every other SDK uses the platform TimePickerDialog.
        if (isSdkLollipop() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            String hoursMinutesFlag = "AM";
            // Converts to a 12-hour form: 15 becomes "03" PM, 12 stays "12" PM and 0 stays "00"
            // AM. Hours below 12 keep AM.
            if (hour24hrs >= 12) {
                if (hour24hrs > 12) {
                    hour24hrs -= 12;
                }
                hoursMinutesFlag = "PM";
            }

            // Both values are zero-padded to match the padded adapter items, because getPosition
            // below searches for an equal string.
            String hoursString = hour24hrs < 10 ? "0" + hour24hrs : String.valueOf(hour24hrs);
            String minutesString = minute < 10 ? "0" + minute : String.valueOf(minute);

            ArrayList<String> arrayList;
            ArrayAdapter<String> adapter;

            arrayList = new ArrayList<>();
            // Hours run 00 to 12, so every converted hour, including 0 and 12, has a matching
            // item.
            for (int i = 0; i <= 12; i++) {
                String hr = Integer.toString(i);
                hr = i < 10 ? "0" + hr : hr;
                arrayList.add(hr);
            }

            adapter = new ArrayAdapter<>(context, R.layout.shoulder_prophets, arrayList);

            arrayList = new ArrayList<>();
            for (int i = 0; i <= 59; i++) {
                String min = Integer.toString(i);
                min = i < 10 ? "0" + min : min;
                arrayList.add(min);
            }

            final ArrayAdapter<String> adapter2 = new ArrayAdapter<>(context, R.layout.shoulder_prophets, arrayList);

            arrayList = new ArrayList<>();
            arrayList.add("AM");
            arrayList.add("PM");

            final ArrayAdapter<String> adapter3 = new ArrayAdapter<>(context, R.layout.shoulder_prophets, arrayList);

            final Dialog dialog = new Dialog(context, R.style.popupRationaleStyle);
            dialog.setCancelable(true);

            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.mountains_commanded, null);

            final Spinner hourSpinner = (Spinner) layout.findViewById(R.id.hourSpinner);
            hourSpinner.setAdapter(adapter);

            final Spinner minuteSpinner = (Spinner) layout.findViewById(R.id.minuteSpinner);
            minuteSpinner.setAdapter(adapter2);

            final Spinner timeSpinner = (Spinner) layout.findViewById(R.id.timeSpinner);
            timeSpinner.setAdapter(adapter3);

            // For a saved 15:05 these find "03", "05" and "PM".
            hourSpinner.setSelection(adapter.getPosition(hoursString));
            minuteSpinner.setSelection(adapter2.getPosition(minutesString));
            timeSpinner.setSelection(adapter3.getPosition(hoursMinutesFlag));

            Button cancel = (Button) layout.findViewById(R.id.promptCancel);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            Button save = (Button) layout.findViewById(R.id.promptSave);
            save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts back to 24-hour: "03" with PM gives 15 and "12" with PM stays 12.
                    // Minutes stay padded, so the stored time reads "15:05".
                    int selectedHour = Integer.parseInt(hourSpinner.getSelectedItem().toString());
                    // An AM choice keeps the spinner hour as parsed, so "09" AM with "05" is
                    // written unpadded as "9:05".
                    if (timeSpinner.getSelectedItem().toString().equals("PM") && selectedHour < 12) {
                        selectedHour += 12;
                    }

                    // "0" schedules as "day" and "1" as "week". Any other getValue() result closes the
                    // dialog without scheduling.
                    if (dailyVersesPref.getValue().equals("0")) {
                        // "verTime" is the same key name this method and the pref_daily_verses
                        // branch read the saved time from.
                        appHelper.scheduleAlarm(1, (selectedHour + ":" + minuteSpinner.getSelectedItem().toString()), context, "day", "OftentimesSaying", 1, "verTime");
                    } else if (dailyVersesPref.getValue().equals("1")) {
                        appHelper.scheduleAlarm(1, (selectedHour + ":" + minuteSpinner.getSelectedItem().toString()), context, "week", "OftentimesSaying", 1, "verTime");
                    }

                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        } else {
            // Shows a 24-hour picker with theme 0; the chosen time returns through onTimeSet on
            // this fragment.
            TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour24hrs, minute, true);
            timePickerDialog.show();
        }
    }

    /**
     * Unregisters the listener added in onResume and shuts the speech engine down. tts is left non-null
     * afterwards.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with the unregister in onPause.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @SuppressWarnings({"deprecation", "RedundantCast"})
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        boolean isLollipopOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

        // SDK 21 and later load R.xml.pref; older SDKs load R.xml.pref_low, whose toggles the else
        // branch below reads as CheckBoxPreference.
        addPreferencesFromResource(isLollipopOrLater ? R.xml.pref : R.xml.pref_low);

        // context is filled in onAttach. BibleApplication.getAppContext() is the fallback when it has not run yet or onDetach
        // has cleared it.
        if(context == null) {
            context = BibleApplication.getAppContext();
        }

        // Two stores are in use: the app store from appHelper for modType, state, find and
        // toolbar, and the default store for the pref_* keys.
        SharedPreferences appPreferences = appHelper.getAppPreferences(context);
        // Defaults to MODE_NIGHT_NO when no mode has been saved.
        modType = appPreferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // state and find fall back to integers parsed from string resources; a value of 0 hides
        // switches further down.
        int state = appPreferences.getInt("state", Integer.parseInt(context.getString(R.string.state)));
        int find = appPreferences.getInt("find", Integer.parseInt(context.getString(R.string.find)));

        // Kept as fields because the permission callbacks and onSharedPreferenceChanged change
        // them later; autostartPref is only needed in this method.
        locationPref = (SwitchPreference) findPreference("pref_perm_location");
        statePref = (SwitchPreference) findPreference("pref_perm_state");
        overlayPref = (SwitchPreference) findPreference("pref_perm_overlay");
        SwitchPreference autostartPref = (SwitchPreference) findPreference("pref_perm_autostart");

        dailyVersesPref = (ListPreference) findPreference("pref_daily_verses");
        audioLangPref = (ListPreference) findPreference("pref_audio_lang");
        audioVoicesPref = (ListPreference) findPreference("pref_audio_voices");

        // modType 2 means night mode is on
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // These casts have to match the preference classes declared in the loaded resource, or
            // the cast of findPreference's result fails.
            SwitchPreference toolbarPref = (SwitchPreference) findPreference("pref_toolbar");
            SwitchPreference callerPref = (SwitchPreference) findPreference("pref_caller");
            SwitchPreference nightModePref = (SwitchPreference) findPreference("pref_night_mode");

            if (toolbarPref != null) {
                // A stored toolbar value of 0 hides the toolbar switch.
                if (appPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification))) == 0) {
                    toolbarPref.setVisible(false);
                }
            }

            // state 0 hides the caller switch together with the state and overlay switches that
            // onSharedPreferenceChanged later ties to pref_caller.
            if (state == 0) {
                if(callerPref != null) {
                    callerPref.setVisible(false);
                }
                if(statePref != null) {
                    statePref.setVisible(false);
                }
                if(overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            // Only an on state is pushed to the switch; it is never set unchecked here.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                if(nightModePref != null) {
                    nightModePref.setChecked(true);
                }
            }
        } else {
            // Same steps as above for the older resource, where these keys are checkboxes.
            CheckBoxPreference toolbarPref = (CheckBoxPreference) findPreference("pref_toolbar");
            CheckBoxPreference callerPref = (CheckBoxPreference) findPreference("pref_caller");
            CheckBoxPreference nightModePref = (CheckBoxPreference) findPreference("pref_night_mode");

            if (toolbarPref != null) {
                if (appPreferences.getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification))) == 0) {
                    toolbarPref.setVisible(false);
                }
            }

            if (state == 0) {
                if(callerPref != null) {
                    callerPref.setVisible(false);
                }
                if(statePref != null) {
                    statePref.setVisible(false);
                }
                if(overlayPref != null) {
                    overlayPref.setVisible(false);
                }
            }

            if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                if(nightModePref != null) {
                    nightModePref.setChecked(true);
                }
            }
        }

        // Runtime permissions start at API 23, so below that every permission switch and their
        // category get setVisible(false).
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(locationPref != null) {
                locationPref.setVisible(false);
            }
            if(statePref != null) {
                statePref.setVisible(false);
            }
            if(overlayPref != null) {
                overlayPref.setVisible(false);
            }
            if(autostartPref != null) {
                autostartPref.setVisible(false);
            }

            PreferenceCategory permissionsPref = (PreferenceCategory) findPreference("pref_permissions");
            if(permissionsPref != null) {
                permissionsPref.setVisible(false);
            }
        } else {
            // find 0 hides only the location switch.
            if(find == 0) {
                locationPref.setVisible(false);
            }
        }

        // Stops at the first autostart Intent that resolves to an activity on this device.
        for (final Intent intent : appHelper.autostartIntents) {
            if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartFound = true;
                break;
            }
        }
        // This runs after the SDK check above, so setVisible(true) here can show the switch on an
        // SDK where that check hid it.
        if(autostartPref != null) {
            if (autostartFound) {
                autostartPref.setVisible(true);
            } else {
                autostartPref.setVisible(false);
            }
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            // Removes this app's notification posted under id 3010, if one is showing.
            notificationManager.cancel(3010);
        }

        // Binds to the Google text-to-speech package using the application context; onInit arrives
        // later, so the audio lists are filled after this method returns.
        tts = new TextToSpeech(BibleApplication.getAppContext(), this, "com.google.android.tts");

        // activity is the value stored in onAttach.
        analytics.logScreenView(activity, "Settings");

        // Registers on the androidx default store, in addition to the registration in onResume.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        Preference myPref = (Preference) findPreference("btnDateFilter");
        if(myPref != null) {
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    // Returning false leaves the click to the preference's default handling once
                    // the picker is shown.
                    return false;
                }
            });
        }

        myPref = (Preference) findPreference("pref_subscribe");
        if (myPref != null) {
            myPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");

                    Intent buyIntent = new Intent(activity, PurchaseActivity.class);
                    startActivity(buyIntent);

                    // Returning true marks the click as handled.
                    return true;
                }
            });
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // 25 and 35 are the request codes onSharedPreferenceChanged uses for location and phone
        // state.
        switch(requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                // Clears both the stored flag and the switch, so the screen shows the permission
                // as off.
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPref.setChecked(false);
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                statePref.setChecked(false);
                break;
        }

        // Shown for every denial, including request codes matched by neither case.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result, whatever requestCode: if drawing over other apps is still not
        // allowed, the overlay flag and switch are turned off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPref.setChecked(false);
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.no_permission_alert)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only logs; the switch was already on when the request was made.
        switch(requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * activity and context are set here. onDetach clears context again.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onInit(int status) {
        // An engine that failed to start answers no queries, so the lists take their path for no
        // engine.
        if (status != TextToSpeech.SUCCESS && tts != null) {
            tts.shutdown();
            tts = null;
        }
        populateLanguageLists();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions splits the results and calls onPermissionsGranted or onPermissionsDenied
        // on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Fetched with the application context, so this lookup does not rely on context being
        // attached.
        SharedPreferences appPreferences = appHelper.getAppPreferences(BibleApplication.getAppContext());

        if(key.equals("pref_perm_location")) {
            // A missing value counts as on. The request is made only when the permission is not
            // already held; switching off only shows the revoke_permissions toast.
            if(sharedPreferences.getBoolean(key, true)) {
                if(!EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if(key.equals("pref_perm_state")) {
            if(sharedPreferences.getBoolean(key, true)) {
                if(!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                    // Uses request code 35 so onPermissionsDenied can reset the state switch.
                    EasyPermissions.requestPermissions(appHelper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                }
            } else {
                Toast.makeText(context, String.valueOf(getResources().getText(R.string.revoke_permissions)), Toast.LENGTH_LONG).show();
            }
        }

        if(key.equals("pref_perm_overlay")) {
            if (sharedPreferences.getBoolean(key, true)) {
                // Only the on state acts here; onActivityResult rechecks Settings.canDrawOverlays
                // when a result comes back.
                appHelper.requestOverlayPermission(context, this);
            }
        }

        if(key.equals("pref_perm_autostart")) {
            // Runs on every change of this key, on or off: opens the first resolvable autostart
            // Intent and stores 1 under chinesePermission in the app store.
            for (final Intent intent : appHelper.autostartIntents) {
                if(context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);
                    appPreferences.edit().putInt("chinesePermission", 1).apply();
                    break;
                }
            }
        }

        if(key.equals("pref_toolbar")) {
            // The toggle state comes from appHelper, not from the sharedPreferences argument.
            boolean toggleState = appHelper.isToolbarEnabled(context);

            if (!toggleState) {
                context.stopService(new Intent(context, ToolbarService.class));
            } else {
                appHelper.startToolbar(context);
            }

            analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(toggleState));
        }

        // Repeats in reverse what onCreatePreferences does for state 0: the state and overlay switches follow
        // pref_caller.
        if(key.equals("pref_caller")) {
            boolean toggleState = sharedPreferences.getBoolean("pref_caller", true);
            if(statePref != null) {
                statePref.setVisible(toggleState);
            }
            if(overlayPref != null) {
                overlayPref.setVisible(toggleState);
            }
        }

        // modType 1 means night mode is off, 2 means it is on
        if(key.equals("pref_night_mode")) {
            // The new mode comes from modType, not from the switch value; any mode other than
            // MODE_NIGHT_YES or MODE_NIGHT_NO, such as a follow-system value, goes to
            // MODE_NIGHT_NO.
            if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else if (modType == AppCompatDelegate.MODE_NIGHT_NO) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }

            // Saved into appPreferences, where onCreatePreferences reads it with a default of 1.
            appPreferences.edit().putInt("modType", modType).apply();
            analytics.logEvent(BibleApplication.getAppContext(), "Preferences", "Action", "NightMode");
        }

        // Assigned only inside the pref_daily_verses branch.
        int selected;
        if(key.equals("pref_audio_voices") && audioVoicesPref != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Writes the list's current value back under the same key.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("pref_audio_voices", audioVoicesPref.getValue());
            editor.apply();
        }

        if(key.equals("pref_daily_verses") && dailyVersesPref != null) {
            // Reads the time from the store passed in, with the same "0:00" rule as
            // showTimePicker.
            verseTime = sharedPreferences.getString("verTime", appHelper.getDefaultVerseTime());
            if (verseTime.equals("0:00")) {
                verseTime = appHelper.getDefaultVerseTime();
            }

            String[] strArray = verseTime.split(":");
            final int minute = Integer.parseInt(strArray[1]);
            final int hour24hrs = Integer.parseInt(strArray[0]);

            switch (dailyVersesPref.getValue()) {
                case "0":
                    selected = 0;
                    break;
                case "1":
                    selected = 1;
                    break;
                case "2":
                    selected = 2;
                    break;
                default:
                    // -1 matches no case below, so nothing is scheduled or logged.
                    selected = -1;
                    break;
            }

            switch (selected) {
                case 0:
                    // Minutes are not padded here, so hour 7 and minute 5 give "7:5".
                    appHelper.scheduleAlarm(1, (hour24hrs + ":" + minute), context, "day", "OftentimesSaying", 1, "verTime");
                    analytics.logEvent(context, "Alarm", "Set", "day");
                    break;
                case 1:
                    appHelper.scheduleAlarm(1, (hour24hrs + ":" + minute), context, "week", "OftentimesSaying", 1, "verTime");
                    analytics.logEvent(context, "Alarm", "Set", "week");
                    break;
                case 2:
                    analytics.logEvent(context, "Alarm", "Set", "never");
                    // "2" still calls scheduleAlarm, with "never" as the period.
                    appHelper.scheduleAlarm(1, (hour24hrs + ":" + minute), context, "never", "OftentimesSaying", 1, "verTime");
                    break;
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minutes) {
        // TimePickerDialog passes hours 0 to 23 and the string is unpadded, so 7:05 becomes "7:5";
        // values other than "0" and "1" schedule nothing.
        if (dailyVersesPref.getValue().equals("0")) {
            appHelper.scheduleAlarm(1, (hour + ":" + minutes), context, "day", "OftentimesSaying", 1, "verTime");
        } else if (dailyVersesPref.getValue().equals("1")) {
            appHelper.scheduleAlarm(1, (hour + ":" + minutes), context, "week", "OftentimesSaying", 1, "verTime");
        }
    }

    /**
     * onPause, onDestroy, onDestroyView and onDetach each stop and shut down tts. Because the field is nulled only when the
     * engine fails to start, the same engine can receive these calls more than once.
     */
    @Override
    public void onDestroy() {
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if(tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // After this, context is null until onAttach runs again. onCreatePreferences falls back to BibleApplication.getAppContext().
        context = null;
    }
}
