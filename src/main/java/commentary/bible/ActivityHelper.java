package commentary.bible;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * Single enum instance with the helpers the screens share. Its own state lives in the
 * "BiblePreferences" file; the settings screen's keys live in the default preferences.
 */
public enum ActivityHelper {

    INSTANCE;

    private static final int[] BACKGROUNDS = new int[]{R.drawable.verse_bg_1, R.drawable.verse_bg_2, R.drawable.verse_bg_3, R.drawable.verse_bg_4, R.drawable.verse_bg_5};
    private static final int SHORTCUT_VERSION = 1;

    /**
     * Settings screens of phone makers that stop apps from starting on their own. The first one
     * that resolves on the device is opened.
     */
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.entry.FunctionActivity")));

    public SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    private SharedPreferences getSettings(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    // <editor-fold desc="Views and text">

    /**
     * length is "LONG" for a long message; anything else shows it briefly.
     */
    public void showMessage(Context context, View view, String message, String length) {
        Snackbar.make(view, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fades the view's background from one colour to the other. A row that is not on screen
     * (null) is skipped; the reloaded list paints it.
     */
    public void animateBackground(Context context, View view, int fromColor, int toColor, int duration, int daily) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofObject(view, "backgroundColor", new ArgbEvaluator(), fromColor, toColor);
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * "FB" gives the reference and the quoted verse (the link travels apart), "WA" the same with
     * the reference in bold, the title and the store link, and any other type the plain form of
     * that. Example: "✝ John 3:16".
     */
    public String buildShareText(Context context, String type, String bookName, String chapter, String verse, String text) {
        String reference = bookName + " " + chapter + ":" + verse;
        String quote = "\n\n\"" + Html.fromHtml(text).toString().trim() + "\"";
        if (type.equals("FB")) {
            return "\u271d " + reference + quote;
        }
        if (type.equals("WA")) {
            reference = "*" + reference + "*";
        }
        return "\u271d " + reference + quote + "\n\n" + context.getString(R.string.title) + "\n\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    /**
     * Position counts the header rows. A row scrolled out of sight is built by the adapter.
     */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int pxToDp(Context context, int px) {
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /**
     * The Bible version of the texts. formatText takes it as the style of a text.
     */
    public String getTranslation(Context context) {
        return context.getString(R.string.translation);
    }

    /**
     * The texts of the version this app ships need no rewriting, so a text only loses its
     * surrounding blanks. A missing text gives "".
     */
    public String formatText(String text, String translation) {
        return text == null ? "" : text.trim();
    }

    /**
     * Keeps the digits only: "3:" gives "3".
     */
    public String getChapterNumber(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    /**
     * Paints every occurrence of mark in the text with the colour.
     */
    public CharSequence colorize(String text, String mark, int color) {
        SpannableString spannable = new SpannableString(text);
        for (int i = text.indexOf(mark); i >= 0; i = text.indexOf(mark, i + mark.length())) {
            spannable.setSpan(new ForegroundColorSpan(color), i, i + mark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /**
     * "female 1 local" gives "Female 1 Local".
     */
    public String toDisplayName(String text) {
        StringBuilder name = new StringBuilder();
        for (String word : text.trim().split("\\s+")) {
            if (!word.isEmpty()) {
                name.append(name.length() > 0 ? " " : "").append(word.substring(0, 1).toUpperCase(Locale.ROOT)).append(word.substring(1));
            }
        }
        return name.toString();
    }

    public void setupWindow(Context context, Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    /**
     * The volume keys steer the speech of the chapter.
     */
    public void initActivity(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void scrollGrid(GridView grid, int duration) {
        grid.smoothScrollToPositionFromTop(0, 0, duration);
    }

    public void setActive(boolean active, Context context) {
        getAppPreferences(context).edit().putBoolean("active", active).apply();
    }

    public boolean isVolumeLow(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) * 5 < audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
    // </editor-fold>

    // <editor-fold desc="Other apps and links">
    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramAvailable(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public void openUrl(Context context, String url) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException ignored) {
        }
    }

    public void rateApp(Context context) {
        openUrl(context, context.getString(R.string.rate_url) + context.getPackageName());
    }

    /**
     * "vid" opens the video page and any other code the store.
     */
    public void openStore(Context context, String code) {
        openUrl(context, context.getString(code.equals("vid") ? R.string.video_url : R.string.store_url));
    }

    /**
     * A home menu entry shows when its code is listed in the features resource.
     */
    public boolean isFeatureEnabled(Context context, String code) {
        return Arrays.asList(context.getString(R.string.features).split(",")).contains(code);
    }

    public void showPromo(final AnalyticsHelper analytics, final Context context, Activity activity) {
        new AlertDialog.Builder(activity, R.style.popupRationaleStyle)
                .setTitle(R.string.promo_title)
                .setMessage(R.string.promo_body)
                .setPositiveButton(R.string.exit_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analytics.logEvent(context, "Promo", "Click", "Open");
                        openUrl(context, context.getString(R.string.promo_url));
                    }
                })
                .setNegativeButton(R.string.exit_no, null)
                .show();
    }

    public void openChapter(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        context.startActivity(chapterIntent(context, bookName, chapter, bookId, verse, chapterCount, daily));
    }

    /**
     * What opens the chapter at the verse, from any context.
     */
    public Intent chapterIntent(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // </editor-fold>

    // <editor-fold desc="Permissions">
    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String... permissions) {
        return new PermissionRequest.Builder(fragment, requestCode, permissions)
                .setRationale(context.getString(R.string.no_permission))
                .setPositiveButtonText(context.getString(R.string.exit_yes))
                .setNegativeButtonText(context.getString(R.string.exit_no))
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * True when the app may already draw over other apps. Otherwise the system screen that
     * grants it opens, and the fragment hears back in onActivityResult.
     */
    public boolean requestOverlayPermission(Context context, Fragment fragment) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            return true;
        }
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), 45);
        return false;
    }
    // </editor-fold>

    // <editor-fold desc="Verse picture">
    public int getBackgroundId(Context context) {
        return new Random().nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int backgroundId) {
        return ContextCompat.getDrawable(context, BACKGROUNDS[Math.abs(backgroundId) % BACKGROUNDS.length]);
    }

    /**
     * Twice the level in sp, one sp less for every 25 characters, never below 12 sp.
     */
    public float getTextSize(int level, String text) {
        return Math.max(12, level * 2 - text.length() / 25);
    }

    public Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the picture in the app's pictures folder when storage may be written, else in its
     * cache, and gives its content Uri, or null when it could not be written.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean storage, String title, String description, String fileName, String folder, boolean jpeg) {
        File directory = new File(storage ? context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) : context.getCacheDir(), folder);
        File file = new File(directory, fileName + (jpeg ? ".jpg" : ".png"));
        directory.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
    // </editor-fold>

    // <editor-fold desc="Ads">
    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public boolean isAdFree(Context context) {
        SharedPreferences prefs = getAppPreferences(context);
        return prefs.getBoolean("isPurchased", false) || prefs.getBoolean("noBanner", false);
    }

    public boolean isAdEligible(Context context) {
        return !isAdFree(context) && isOnline(context);
    }

    /**
     * 0 and 1 start the ad chain with Facebook, 2 with AdMob, 3 with the web banner.
     */
    public int getAdSystem(Context context) {
        return getAppPreferences(context).getInt("adSystem", Integer.parseInt(context.getString(R.string.ad_system)));
    }

    /**
     * 1 asks AdMob for a native ad; any other type goes to its banner.
     */
    public int getNativeAdType(Context context) {
        return getAppPreferences(context).getInt("nativeAdType", Integer.parseInt(context.getString(R.string.native_ad_type)));
    }

    public boolean isFacebookAdsEnabled(Context context) {
        return getAppPreferences(context).getBoolean("facebookAds", context.getString(R.string.facebook_ads).equals("1"));
    }

    public void onAdSkipped(Context context, String label) {
        AnalyticsHelper.INSTANCE.logEvent(context, "Ads", "Interstitial", "Skipped" + label);
    }

    /**
     * Loads the interstitial unless the user is ad free; gives the ad, or null when none was
     * asked for.
     */
    public InterstitialAd loadAd(Context context) {
        if (!isAdFree(context)) {
            AdManager.INSTANCE.loadInterstitialAd(context);
        }
        return AdManager.INSTANCE.interstitialAd;
    }

    /**
     * Every interval-th exit shows the interstitial; the home screen closes when the user comes
     * back from it. Other exits, and an ad that is not ready, close the app at once.
     */
    public void showExitAd(int interval, Context context) {
        int exits = getAppPreferences(context).getInt("exitCount", 0) + 1;
        getAppPreferences(context).edit().putInt("exitCount", exits).apply();
        setExitFlag(context, true);
        if (exits % interval != 0 || !AdManager.INSTANCE.showInterstitial(context)) {
            setExitFlag(context, false);
            ((Activity) context).finishAffinity();
        }
    }

    public void setExitFlag(Context context, boolean exit) {
        getAppPreferences(context).edit().putBoolean("exit", exit).apply();
    }

    /**
     * Reads the exit flag and clears it, so the next launch starts normally.
     */
    public boolean shouldFinish(Context context) {
        boolean exit = getAppPreferences(context).getBoolean("exit", false);
        if (exit) {
            setExitFlag(context, false);
        }
        return exit;
    }
    // </editor-fold>

    // <editor-fold desc="Shortcut">
    public int getShortcutVersion(Context context) {
        return SHORTCUT_VERSION;
    }

    public boolean canInstallShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void installShortcut(Context context, AnalyticsHelper analytics) {
        Intent launch = new Intent(context, IntroActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(launch)
                .build();
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getAppPreferences(context).edit().putInt("ShorcutInstalled", SHORTCUT_VERSION).apply();
            analytics.logEvent(context, "Shortcut", "Install", String.valueOf(SHORTCUT_VERSION));
        }
    }
    // </editor-fold>

    // <editor-fold desc="Daily verse, toolbar, calls and analytics">
    public String getDefaultVerseTime() {
        return "8:00";
    }

    /**
     * Stores time ("H:M") under key in the settings, then repeats the broadcast to receiver every
     * "day" or "week" from the next such time, or cancels it for "never". The receiver gets daily
     * as its "Daily" extra.
     */
    public void scheduleAlarm(int requestCode, String time, Context context, String frequency, String receiver, int daily, String key) {
        getSettings(context).edit().putString(key, time).apply();
        Intent intent = new Intent().setClassName(context, getClass().getPackage().getName() + "." + receiver).putExtra("Daily", daily);
        PendingIntent pending = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(pending);
        if (frequency.equals("never")) {
            return;
        }
        String[] parts = time.split(":");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        next.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        long interval = frequency.equals("week") ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
    }

    /**
     * Reminders run once the daily alarm was set and the setting is not "never".
     */
    public boolean isEnabled(Context context) {
        return getAppPreferences(context).getInt("isAlarm", 0) == 1 && !getSettings(context).getString("pref_daily_verses", "0").equals("2");
    }

    public void schedule(Context context) {
        String frequency = getSettings(context).getString("pref_daily_verses", "0").equals("1") ? "week" : "day";
        scheduleAlarm(1, getSettings(context).getString("verTime", getDefaultVerseTime()), context, frequency, "OftentimesSaying", 1, "verTime");
    }

    /**
     * The verse the last alarm picked: chapter count, text, book id, book name, verse, chapter,
     * book index and picture background, or an empty list before the first alarm.
     */
    public ArrayList<String> getDailyData(Context context) {
        String data = getAppPreferences(context).getString("dailyData", "");
        return data.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(data.split("\t")));
    }

    public boolean isToolbarEnabled(Context context) {
        int toolbar = getAppPreferences(context).getInt("toolbar", Integer.parseInt(context.getString(R.string.toolbar_notification)));
        return toolbar != 0 && getSettings(context).getBoolean("pref_toolbar", true);
    }

    public void startToolbar(Context context) {
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    /**
     * Phone-state broadcasts count while the state resource allows callers and the caller
     * setting is on.
     */
    public boolean shouldHandle(Context context) {
        int state = getAppPreferences(context).getInt("state", Integer.parseInt(context.getString(R.string.state)));
        return state != 0 && getSettings(context).getBoolean("pref_caller", true);
    }

    public boolean isAnalyticsEnabled(Context context) {
        return getSettings(context).getBoolean("pref_analytics", true);
    }

    /**
     * Reports at start whether the notification toolbar is on.
     */
    public void trackEvent(Context context, AnalyticsHelper analytics, String label) {
        analytics.logEvent(context, "Start", label, String.valueOf(isToolbarEnabled(context)));
    }
    // </editor-fold>
}
