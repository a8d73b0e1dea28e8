/*
 * Shows one chapter of a book as a scrollable list of verses and handles what a reader can do
 * there. A CursorLoader fills a RowCursorAdapter, and its getView adds headings, comments, notes
 * and mark colours from BibleDatabase to each row. User actions such as marking, favourites,
 * notes, sharing, search, speech and chapter changes write through BibleDatabase or the
 * preferences. They then either restart loader 112 or recreate the activity so the list reads the
 * new state. Text-to-speech is built in onResume and released in onPause, onStop and
 * onBackPressed, while a chain of ad loaders shares the adAttempts counter and falls back to a web
 * banner once the counter passes six.
 */
package commentary.bible;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.ClipboardManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.appcompat.widget.SearchView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Registers itself both as the search box's text listener and as the callbacks for loader 112, so
 * chapter loading and search filtering both end in verseAdapter's cursor.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The three dialogs are built during field initialisation, so each recreate() gives the new
     * activity instance its own set.
     */
    private final ChapterListDialog chapterDialog = new ChapterListDialog(this);
    private final VerseDialog fontSizeDialog = new VerseDialog(this);
    private final NoteDialog noteDialog = new NoteDialog(this);
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;
    /**
     * Filled in onCreate from appHelper; holds the view toggles, the last chapter read per book
     * and the values showMarkSheet leaves for ewreathsIntegrity.
     */
    private SharedPreferences preferences;
    private BibleDatabase bibleDatabase;
    private ListView verseList;
    private RowCursorAdapter verseAdapter;
    private RelativeLayout loadingLayout;
    private LinearLayout topMenu;
    /**
     * Resolved in onCreate; whiteColor is also the unmarked row background that
     * onCreateContextMenu compares against to choose the mark or unmark title.
     */
    private int whiteColor, blackColor, markColor, primaryColor, yellowColor;
    private AppCompatActivity owner;
    /**
     * searching is true while the search action is expanded or text has been typed, and while it
     * is true speakChapter and speakVerse do nothing.
     */
    private boolean searching, showComments, showNotes, showNumbers;
    /**
     * fontSize 0 means the layout's own text sizes are kept; bookTotal defaults to 0 when the
     * preference was never written.
     */
    private int fontSize, backgroundIndex, bookTotal;
    /**
     * Boxed values filled from the intent extras with getInt, which gives 0 for a missing key;
     * chapterNumber and chapterCount are compared with equals because == on two Integers compares
     * references.
     */
    private Integer dailyFlag, bookId, chapterNumber, verseNumber, chapterCount, bookIndex;
    private String bookName, versionCode;
    private ImageView numbersIcon, notesIcon, commentsIcon, soundIcon;
    private TextView titleView;
    private boolean ttsReady;
    private TextToSpeech tts;
    private String audioVoices = null;
    /**
     * Rate and pitch are rebuilt in onResume from stored tenths, with 0 meaning use the built-in
     * defaults.
     */
    private double speechRate;
    private double speechPitch;
    private String audioLanguage;
    private SpeechProgressListener speechListener;
    private com.google.android.material.bottomsheet.BottomSheetDialog bottomSheet;
    private LinearLayout facebookAdView;
    private LinearLayout adLayout;
    /**
     * Shared by every ad loader: each failed or skipped network adds one, and any loader that
     * finds it above 6 switches to the web banner instead, which bounds the fallback loop.
     */
    private int adAttempts = 1;
    private AdView admobBannerView;
    private NativeBannerAd facebookBannerAd;
    private UnifiedNativeAdView admobNativeAdView;
    private Context context;
    private MediaView adMediaView;
    private NativeAdLayout facebookAdLayout;
    private WebView iframeBanner;
    /**
     * columnNames and columnViewIds are parallel arrays: the cursor column at each index is bound
     * to the row view at the same index, so their order must stay matched.
     */
    private final String[] columnNames = new String[]{"_id", "numero", "texto", "mark", "bis"};
    private final int[] columnViewIds = new int[]{R.id.ver_id, R.id.ver_numero, R.id.ver_texto, R.id.ver_mark, R.id.ver_bis};

    /**
     * Stops any queued speech, shuts the engine down and nulls the field, so a second call, such
     * as onStop after onPause, finds nothing to do; onResume builds a fresh engine.
     */
    private void releaseTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        if (speechListener != null) {
            speechListener = null;
        }
    }

    /**
     * Hands each child view to the UnifiedNativeAdView before filling it, and calls setNativeAd
     * only after every asset view is assigned and populated.
     */
    private void bindAdmobNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adMediaView = adView.findViewById(R.id.admobnativead_media);
        adView.setMediaView(adMediaView);
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
        // With no icon asset, the first of the ad's images is used as the icon; with no images
        // either, the icon view keeps whatever it showed before.
        if (nativeAd.getIcon() == null) {
            List<NativeAd.Image> images = nativeAd.getImages();
            if (images.size() > 0) {
                ((ImageView) adView.getIconView()).setImageDrawable(images.get(0).getDrawable());
            }
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
        }
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Missing body or call-to-action assets are hidden with INVISIBLE rather than GONE, so the
        // ad layout keeps its size.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Registers the ad with the populated view last, after all assets are bound.
        adView.setNativeAd(nativeAd);
    }

    @SuppressLint("InflateParams")
    private void loadAdmobNativeAd() {
        // Past six attempts every loader goes straight to loadIframeBanner.
        if (adAttempts <= 6) {
            // A missing adLayout is handled the same as AdMob being switched off: the attempt is
            // counted and Facebook is tried.
            if (BibleApplication.admobEnabled && adLayout != null) {
                // Any native ad type other than 1 moves to the AdMob banner without counting an
                // attempt.
                if (appHelper.getNativeAdType(context) == 1) {
                    AdLoader.Builder loaderBuilder = new AdLoader.Builder(context.getApplicationContext(), getString(R.string.admob_native));
                    AdLoader adLoader = loaderBuilder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Inflated with no parent because the view is attached to adLayout
                            // just after binding.
                            admobNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.inherit_saints, null);
                            bindAdmobNativeAd(unifiedNativeAd, admobNativeAdView);
                            adLayout.addView(admobNativeAdView);
                        }
                    }).withAdListener(new AdListener() {
                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }

                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        // A failed native request removes the view added by any earlier success,
                        // counts the attempt and moves on to the AdMob banner.
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            adLayout.removeView(admobNativeAdView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + adError.toString());
                            incrementAdAttempts();
                            loadAdmobBannerAd();
                        }
                    }).withNativeAdOptions(new NativeAdOptions.Builder().setImageOrientation(NativeAdOptions.ORIENTATION_PORTRAIT).build()).build();

                    AdRequest.Builder builder = new AdRequest.Builder();
                    // The shared location is added to the request only when BibleApplication holds
                    // one.
                    if (BibleApplication.location != null) {
                        builder.setLocation(BibleApplication.location);
                    }
                    adLoader.loadAd(builder.build());
                } else {
                    loadAdmobBannerAd();
                }
            } else {
                incrementAdAttempts();
                loadFacebookNativeAd();
            }
        } else {
            loadIframeBanner();
        }
    }

    /**
     * Second AdMob step: builds an anchored adaptive banner in adLayout and, on failure, removes
     * it and moves to the Facebook native banner.
     */
    private void loadAdmobBannerAd() {
        if (adAttempts <= 6) {
            if (BibleApplication.admobEnabled && adLayout != null) {
                // The banner is built on the application context; onPause, onResume and onDestroy
                // reach it through admobBannerView.
                this.admobBannerView = new AdView(context.getApplicationContext());
                this.admobBannerView.setAdSize(adaptiveBannerSize());
                this.admobBannerView.setAdUnitId(getString(R.string.admob_banner));
                this.adLayout.setGravity(Gravity.CENTER);
                AdRequest.Builder builder = new AdRequest.Builder();
                if (BibleApplication.location != null) {
                    builder.setLocation(BibleApplication.location);
                }

                // The banner is attached to adLayout before its request starts, and
                // onAdFailedToLoad takes it out again.
                this.adLayout.addView(this.admobBannerView);
                this.admobBannerView.loadAd(builder.build());
                this.admobBannerView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        analytics.logEvent(context, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analytics.logEvent(context, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Removing the failed banner frees adLayout before Facebook, and possibly
                        // AdMob native later, adds views.
                        adLayout.removeView(admobBannerView);
                        analytics.logEvent(context, "Admob", "Banner", "Error: " + adError.toString());
                        incrementAdAttempts();
                        loadFacebookNativeAd();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        super.onAdLeftApplication();
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                    }
                });
            } else {
                // With AdMob off this hop is not counted; the count still rises because
                // loadFacebookNativeAd counts its own skip when Facebook is off as well.
                loadFacebookNativeAd();
            }
        } else {
            loadIframeBanner();
        }
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive size: 1080 px at density 2.625
     * gives 411.43, truncated to 411 dp.
     */
    private AdSize adaptiveBannerSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Facebook step: asks for a native banner and, once loaded, inflates it into the
     * native_banner_ad_container layout; on error it counts the attempt and returns to AdMob
     * native.
     */
    private void loadFacebookNativeAd() {
        if (adAttempts <= 6) {
            // Needs both appHelper's per-context switch and the application-wide flag, plus an
            // adLayout; otherwise the skip is counted and AdMob native is tried.
            if (appHelper.isFacebookAdsEnabled(this) && BibleApplication.facebookEnabled && adLayout != null) {
                this.facebookBannerAd = new NativeBannerAd(context.getApplicationContext(), getString(R.string.fb_native));
                NativeAdListener nativeAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        // Errors are logged with the SDK's message text before the view is removed
                        // and the next network tried.
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        adLayout.removeView(facebookAdView);
                        incrementAdAttempts();
                        loadAdmobNativeAd();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // If the field was cleared before the callback arrived, the loaded ad is
                        // dropped and AdMob native is requested without adding to adAttempts.
                        if (facebookBannerAd == null) {
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            adLayout.removeView(facebookAdView);
                            loadAdmobNativeAd();
                            return;
                        }
                        // Unregister last ad
                        facebookBannerAd.unregisterView();
                        // Setup the native ad view
                        facebookAdLayout = findViewById(R.id.native_banner_ad_container);
                        // The container is found again on each load, so it does not depend on
                        // earlier state, and is made visible before the ad view goes in.
                        facebookAdLayout.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                        // Inflated with attachToRoot false so the returned root is the
                        // LinearLayout itself, which is then added explicitly.
                        facebookAdView = (LinearLayout) inflater.inflate(R.layout.morning_blasting, facebookAdLayout, false);
                        // Additional check to prevent possible NPE
                        if (facebookAdView == null || facebookAdLayout == null) {
                            return;
                        }
                        facebookAdLayout.addView(facebookAdView);
                        com.facebook.ads.MediaView nativeAdIcon = facebookAdView.findViewById(R.id.native_ad_icon);
                        TextView nativeAdTitle = facebookAdView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = facebookAdView.findViewById(R.id.native_ad_body);
                        Button nativeAdCallToAction = facebookAdView.findViewById(R.id.native_ad_call_to_action);
                        // Setting the Text
                        nativeAdTitle.setText(facebookBannerAd.getAdvertiserName());
                        nativeAdBody.setText(facebookBannerAd.getAdBodyText());
                        nativeAdCallToAction.setText(facebookBannerAd.getAdCallToAction());
                        // Choices container
                        LinearLayout adChoicesContainer = findViewById(R.id.ad_choices_container);
                        // The ad-choices badge is built for this ad and placed first in
                        // ad_choices_container, which is emptied first so repeated loads do not
                        // stack badges.
                        AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, facebookBannerAd, facebookAdLayout);
                        adOptionsView.setIconColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(14);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);
                        // Register the icon, texts and CTA button to listen for clicks.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);
                        // The icon view serves as the ad's media view, and only the four listed
                        // views respond to clicks.
                        facebookBannerAd.registerViewForInteraction(facebookAdView, nativeAdIcon, clickableViews);
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                    }
                };

                // The listener is attached through the load config, so every callback above
                // relates to this single request.
                this.facebookBannerAd.loadAd(this.facebookBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
            } else {
                incrementAdAttempts();
                loadAdmobNativeAd();
            }
        } else {
            loadIframeBanner();
        }
    }

    /**
     * Called only on failures and on skipped networks; successful loads leave the count as it is.
     */
    private void incrementAdAttempts() {
        ++adAttempts;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadIframeBanner() {
        if (appHelper.isOnline(this)) {
            this.iframeBanner = findViewById(R.id.iframe_banner);
            if (this.iframeBanner != null) {
                this.iframeBanner.setVisibility(View.VISIBLE);
                // Hardware layers are used from KitKat on; older releases render the WebView in
                // software.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    this.iframeBanner.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    this.iframeBanner.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                WebSettings webSettings = this.iframeBanner.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Third-party cookies exist as a per-WebView setting only from Lollipop on.
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this.iframeBanner, true);
                }
                webSettings.setJavaScriptEnabled(true);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setPluginState(WebSettings.PluginState.ON);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setSupportMultipleWindows(true);
                this.iframeBanner.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Links with http, https or market schemes are passed to appHelper.openUrl
                        // and reported as handled, so the banner WebView itself never navigates
                        // away; other schemes, and a null URL, return false and load inside the
                        // WebView.
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                            appHelper.openUrl(context, url);
                            return true;
                        }
                        return false;
                    }
                });
                // The page address is server_url followed by "a/", the package name and
                // ".banner.html"; for a package p the path ends in a/p.banner.html.
                String banner_url = getResources().getString(R.string.server_url) + "a/" + getPackageName() + ".banner.html";
                this.iframeBanner.loadUrl(banner_url);
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Reads the whole chapter aloud from the given cursor, normally the adapter's current one: the
     * book name and chapter number first, then each verse's texto column with short pauses
     * between.
     */
    public void speakChapter(Cursor cursor) {
        if (this.analytics != null) {
            this.analytics.logEvent(this.context, "Chapter", "TTS", this.bookName + " " + this.chapterNumber);
        }
        // A low volume only shows a hint; speaking still goes ahead.
        if (this.appHelper.isVolumeLow(this.context)) {
            this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.volume_up)), "SHORT");
        }
        // Nothing is spoken until the engine's onInit has reported success, or while a search is
        // active.
        if (this.ttsReady && !this.searching) {
            final HashMap<String, String> params = new HashMap<>();
            // Only the verse utterances carry this id, and the "id" value is the same for all of
            // them.
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            // The same action toggles playback: a tap while speaking stops everything and restores
            // the primary icon colour; otherwise the icon turns black until
            // SpeechProgressListener.onDone sets it back.
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            } else {
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
                // QUEUE_ADD keeps the title, the 1000 ms pause and the verses in order behind any
                // speech still queued.
                this.tts.speak(this.bookName + " " + this.chapterNumber, TextToSpeech.QUEUE_ADD, null);
                this.tts.playSilence(1000L, TextToSpeech.QUEUE_ADD, null);
                // A null or closed cursor still speaks the title; each verse is followed by an 800
                // ms pause.
                if (cursor != null && !cursor.isClosed()) {
                    if (cursor.moveToFirst()) {
                        do {
                            String text = cursor.getString(cursor.getColumnIndex("texto"));
                            this.tts.speak(text, TextToSpeech.QUEUE_ADD, params);
                            this.tts.playSilence(800L, TextToSpeech.QUEUE_ADD, null);
                        } while (cursor.moveToNext());
                    }
                }
            }
        }
    }

    /**
     * Flips showNotes and saves it under "showNotes", then recreates the activity so onCreate
     * reads the flag again and every row is rebuilt with notes shown or hidden.
     */
    public void toggleNotes() {
        if (this.showNotes) {
            this.showNotes = false;
            this.notesIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
        } else {
            this.showNotes = true;
        }
        this.preferences.edit().putBoolean("showNotes", this.showNotes).apply();
        this.recreate();
    }

    /**
     * Same pattern as toggleNotes for the "showComments" key, which controls whether getView fills
     * the ver_com view.
     */
    public void toggleComments() {
        if (this.showComments) {
            this.showComments = false;
            this.commentsIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
        } else {
            this.showComments = true;
        }
        this.preferences.edit().putBoolean("showComments", this.showComments).apply();
        this.recreate();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        this.loadingLayout.setVisibility(RelativeLayout.INVISIBLE);
        this.verseAdapter.swapCursor(data);
    }

    /**
     * Handles taps on the bottom sheet built by showMarkSheet. It branches on the tapped view's
     * id, acts on the verse whose details were stored in preferences, restarts loader 112 so the
     * list shows the change, and dismisses the sheet.
     */
    public void ewreathsIntegrity(View view) {
        int id_menu = view.getId();
        // These values come from showMarkSheet; with nothing stored, the defaults are used, so
        // verse id "1", verse number "1" and empty text.
        String verse_id_color = this.preferences.getString("ver_id_color", "1");
        String verse_number = this.preferences.getString("ver_number", "1");
        String verse_text = this.preferences.getString("ver_text", "");
        int verse_clicked_color = this.preferences.getInt("ver_position_color", 0);
        int verse_old_color = this.preferences.getInt("ver_prior_color", this.whiteColor);
        // The row is looked up again by the stored list position so the colour animation runs on
        // the visible row.
        View verseClicked = this.appHelper.getViewByPosition(verse_clicked_color, this.verseList);
        // The "Other" share text is built up front even though only the share branch uses it.
        String verse_full_text = appHelper.buildShareText(context, "Other", this.bookName, String.valueOf(this.chapterNumber), verse_number, verse_text);
        int verse_gray = this.getResources().getColor(R.color.tansweredStanding);
        int verse_blue = this.getResources().getColor(R.color.qstraightAlvah);
        int verse_green = this.getResources().getColor(R.color.iwoundingBrethren);
        int verse_skyblue = this.getResources().getColor(R.color.wbenjaminPhilistines);
        int verse_marineblue = this.getResources().getColor(R.color.nworshipMountains);
        int verse_pink = this.getResources().getColor(R.color.yjoinedHeavenly);
        int verse_yellow = this.getResources().getColor(R.color.abeautifulSinai);
        int verse_orange = this.getResources().getColor(R.color.wconsecrateCity);
        int verse_violet = this.getResources().getColor(R.color.iborderGalilaeans);
        int verse_brown = this.getResources().getColor(R.color.elebanonItself);
        switch (id_menu) {
            case R.id.btn_copy:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Copy");
                }
                // This copies the bare verse text, while the long-press menu's copy uses the full
                // share text with its reference.
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verse_text);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.copy_ok)), "SHORT");
                }
                break;
            case R.id.btn_share:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, verse_full_text);
                sharingIntent.setType("text/plain");
                // Wrapping the send intent in a chooser makes the system show an app picker titled
                // with the share string.
                Intent send = Intent.createChooser(sharingIntent, getResources().getString(R.string.share));
                startActivity(send);
                break;
            case R.id.btn_img:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share as img");
                }
                // Opens EverlastingPossession with the verse and its reference; verse_number must
                // be integer text because it is parsed for v_number.
                Intent intent = new Intent(this.context, EverlastingPossession.class);
                intent.putExtra("ChapQuant", this.chapterCount);
                intent.putExtra("v_text", verse_text);
                intent.putExtra("b_name", this.bookName);
                intent.putExtra("v_number", Integer.parseInt(verse_number));
                intent.putExtra("c_number", this.chapterNumber);
                intent.putExtra("b_id", this.bookId);
                intent.putExtra("imgBg", this.backgroundIndex);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                break;
            case R.id.gray:
                // Each colour case works the same way: when markVerse returns true the row
                // animates from its prior colour to the new one over 300 ms and a confirmation
                // appears; when it returns false the animation runs from the new colour back to
                // the prior one with no message.
                if (this.bibleDatabase.markVerse(verse_id_color, verse_gray)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_gray, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_gray, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.yellow:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_yellow)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_yellow, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_yellow, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.blue:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_blue)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_blue, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_blue, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.orange:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_orange)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_orange, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_orange, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.green:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_green)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_green, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_green, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.skyblue:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_skyblue)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_skyblue, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_skyblue, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.marineblue:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_marineblue)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_marineblue, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_marineblue, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.pink:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_pink)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_pink, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_pink, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.brown:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_brown)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_brown, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_brown, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.violet:
                if (this.bibleDatabase.markVerse(verse_id_color, verse_violet)) {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_old_color, verse_violet, 300, this.dailyFlag);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    this.appHelper.animateBackground(this.context, verseClicked, verse_violet, verse_old_color, 300, this.dailyFlag);
                }
                break;
            case R.id.btn_note:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Bottom menu", "Notes");
                }
                // The stored verse id is parsed to an int for the note dialog, so it must hold
                // integer text.
                this.noteDialog.showNoteDialog(Integer.parseInt(verse_id_color));
                break;
            case R.id.btn_favorites:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Bottom menu", "Favorites");
                }
                // toggleFavorite returning true is reported as added, and false as removed.
                if (this.bibleDatabase.toggleFavorite(verse_id_color)) {
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                break;
        }
        // Whatever button was hit, the list is reloaded through loader 112 so its mark and
        // favourite columns are read again, and the sheet is closed.
        view.setSelected(true);
        LoaderManager.getInstance(this.owner).restartLoader(112, null, this);
        if (this.bottomSheet != null) {
            this.bottomSheet.dismiss();
        }
    }

    /**
     * Same pattern as toggleNotes for "showNumbers"; after recreate, getView hides every verse
     * number when the flag is false.
     */
    public void toggleNumbers() {
        if (this.showNumbers) {
            this.showNumbers = false;
            this.numbersIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
        } else {
            this.showNumbers = true;
        }
        this.preferences.edit().putBoolean("showNumbers", this.showNumbers).apply();
        this.recreate();
    }

    /**
     * Speaks one verse, announced with book, chapter and verse number; like speakChapter, a call
     * while speech is running stops it instead.
     */
    public void speakVerse(String text, String verse_number_utter) {
        if (this.appHelper.isVolumeLow(this.context)) {
            this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.volume_up)), "SHORT");
        }
        if (this.ttsReady && !this.searching) {
            final HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "id");
            // Unlike speakChapter, the speaking branch here also checks that the engine exists.
            if (this.tts != null && this.tts.isSpeaking()) {
                this.tts.stop();
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            } else if (this.tts != null) {
                // The reference is spoken, followed by a one-second pause and then the verse text;
                // only the text utterance carries the "id" utterance id.
                this.tts.speak(this.bookName + " " + this.chapterNumber + " " + verse_number_utter, TextToSpeech.QUEUE_ADD, null);
                this.tts.playSilence(1000, TextToSpeech.QUEUE_ADD, null);
                this.tts.speak(text, TextToSpeech.QUEUE_ADD, params);
                this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * Stores the tapped verse's id, list position, current background, number and text for
     * ewreathsIntegrity, then opens the colour sheet. apply() is used because the sheet's buttons
     * are only read after a later tap.
     */
    public void showMarkSheet(String ver_id, int verse_clicked, int old_color, String ver_numero, String ver_texto) {
        // The sheet layout depends on the platform version, and the stored values must be written
        // before the sheet can be tapped.
        int layout = R.layout.remain_graven;
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString("ver_id_color", ver_id);
        editor.putInt("ver_position_color", verse_clicked);
        editor.putInt("ver_prior_color", old_color);
        editor.putString("ver_number", ver_numero);
        editor.putString("ver_text", ver_texto);
        editor.apply();
        // From Lollipop on, the other sheet layout is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout = R.layout.eaten_living;
        }
        View view = this.getLayoutInflater().inflate(layout, null);
        this.bottomSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(this);
        this.bottomSheet.setContentView(view);
        this.bottomSheet.show();
    }

    /**
     * Opens the previous or next chapter as a new ChapterActivity, crossing book boundaries, and
     * saves the destination chapter as the book's last read position under "last" plus the book
     * name.
     */
    public void navigateChapter(String side) {
        Intent intent;
        int transIn;
        int transOut;
        switch (side) {
            case "prev":
                // Speech is stopped before leaving so the old chapter is not read over the new
                // one.
                if (this.tts != null && this.tts.isSpeaking()) {
                    this.tts.stop();
                }
                // At chapter 1 the target is the last chapter of the previous book. For example,
                // book 2 chapter 1 goes to book 1 with Chap and ChapQuant both set to
                // getChapterCount(1).
                if (this.chapterNumber == 1) {
                    int bookId = this.bookId - 1;
                    // Book 1 has no previous book, so the method returns without starting anything
                    // or playing a transition.
                    if (bookId == 0) {
                        return;
                    }
                    String bookName = this.appHelper.formatText(this.bibleDatabase.getBookName(bookId), this.versionCode);
                    int lastChapterNumber = this.bibleDatabase.getChapterCount(bookId);
                    SharedPreferences.Editor editor = this.preferences.edit();
                    // The key uses the formatted name of the target book, the same form passed on
                    // as BookName.
                    editor.putString("last" + bookName, String.valueOf(lastChapterNumber));
                    editor.apply();
                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", lastChapterNumber);
                    intent.putExtra("ChapQuant", lastChapterNumber);
                    intent.putExtra("BookName", bookName);
                    // Only a screen opened as a daily verse finishes itself; normal navigation
                    // leaves the current chapter on the back stack.
                    if (this.dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                } else {
                    SharedPreferences.Editor editor = this.preferences.edit();
                    editor.putString("last" + this.bookName, String.valueOf(this.chapterNumber - 1));
                    editor.apply();
                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", this.bookId);
                    intent.putExtra("Chap", this.chapterNumber - 1);
                    intent.putExtra("ChapQuant", this.chapterCount);
                    intent.putExtra("BookName", this.bookName);
                    if (this.dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                }
                transIn = R.anim.slide_in_left;
                transOut = R.anim.slide_out_right;
                break;
            case "next":
                if (this.tts != null && this.tts.isSpeaking()) {
                    this.tts.stop();
                }
                // equals compares the boxed values; at the book's last chapter the target is
                // chapter 1 of the next book.
                if (this.chapterNumber.equals(this.chapterCount)) {
                    int bookId = this.bookId + 1;
                    // With bookTotal left at its default of 0 this check returns at the end of
                    // every book.
                    if (bookId > this.bookTotal) {
                        return;
                    }
                    String bookName = this.appHelper.formatText(this.bibleDatabase.getBookName(bookId), this.versionCode);
                    int lastChapterNumber = this.bibleDatabase.getChapterCount(bookId);
                    SharedPreferences.Editor editor = this.preferences.edit();
                    // Entering a new book stores chapter 1 as its last position, while ChapQuant
                    // carries the new book's chapter count.
                    editor.putString("last" + bookName, String.valueOf(1));
                    editor.apply();
                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", bookId);
                    intent.putExtra("Chap", 1);
                    intent.putExtra("ChapQuant", lastChapterNumber);
                    intent.putExtra("BookName", bookName);
                    if (this.dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                } else {
                    SharedPreferences.Editor editor = this.preferences.edit();
                    editor.putString("last" + this.bookName, String.valueOf(this.chapterNumber + 1));
                    editor.apply();
                    intent = new Intent(this, ChapterActivity.class);
                    intent.putExtra("Book", this.bookId);
                    intent.putExtra("Chap", this.chapterNumber + 1);
                    intent.putExtra("ChapQuant", this.chapterCount);
                    intent.putExtra("BookName", this.bookName);
                    if (this.dailyFlag != 0) {
                        this.finish();
                    }
                    this.startActivity(intent);
                }
                transIn = R.anim.slide_in_right;
                transOut = R.anim.slide_out_left;
                break;
            // Any side other than "prev" or "next" returns without navigating.
            default:
                return;
        }
        // prev slides in from the left and next from the right; early returns skip this, so no
        // animation is queued.
        this.overridePendingTransition(transIn, transOut);
    }

    @Override
    public void onBackPressed() {
        // The transition is set and speech is released before the activity is left.
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        this.releaseTts();
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;
        RelativeLayout touched = (RelativeLayout) info.targetView;
        TextView ver_id = touched.findViewById(R.id.ver_id);
        TextView ver_numero = touched.findViewById(R.id.ver_numero);
        TextView ver_texto = touched.findViewById(R.id.ver_texto);
        TextView ver_mark = touched.findViewById(R.id.ver_mark);
        TextView ver_bis = touched.findViewById(R.id.ver_bis);
        String ver_mark_text = String.valueOf(ver_mark.getText());
        String ver_id_text = String.valueOf(ver_id.getText());
        String ver_number = String.valueOf(ver_numero.getText());
        String ver_full_text = String.valueOf(ver_texto.getText());
        // Three variants of the share text are built for the different targets ("FB", "Other" and
        // "WA").
        String verse_full_fb = appHelper.buildShareText(context, "FB", this.bookName, String.valueOf(this.chapterNumber), ver_number, ver_full_text);
        String verse_full_copy = appHelper.buildShareText(context, "Other", this.bookName, String.valueOf(this.chapterNumber), ver_number, ver_full_text);
        String verse_full_whats = appHelper.buildShareText(context, "WA", this.bookName, String.valueOf(this.chapterNumber), ver_number, ver_full_text);
        switch (item.getItemId()) {
            case R.id.copy:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Copy");
                }
                ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    clipboard.setText(verse_full_copy);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.whats:
                // The send intent is restricted to the com.whatsapp package; if it is not
                // installed, or no activity answers, the item still reports itself as handled.
                if (this.appHelper.isWhatsAppInstalled(this.context)) {
                    try {
                        if (this.analytics != null) {
                            this.analytics.logEvent(this.context, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, verse_full_whats);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }
                return true;
            case R.id.share:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share");
                }
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, verse_full_copy);
                sharingIntent.setType("text/plain");
                Intent send = Intent.createChooser(sharingIntent, getResources().getString(R.string.share));
                startActivity(send);
                return true;
            case R.id.listen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Listen");
                }
                this.speakVerse(ver_full_text, ver_number);
                return true;
            case R.id.fav:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Favorites");
                }
                // Changes the favourite state and reloads the list; the menu title is worked out
                // again the next time the menu opens.
                if (this.bibleDatabase.toggleFavorite(ver_id_text)) {
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.fav_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(this.owner).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Mark");
                }
                // The row background is a ColorDrawable because getView sets it with
                // setBackgroundColor, so the cast holds for rows from this adapter.
                ColorDrawable background = (ColorDrawable) touched.getBackground();
                int old_color = background.getColor();
                // A mark value of "0" means unmarked, so the colour sheet opens; any other value
                // clears the mark by storing 0 and fades the row to white.
                if (ver_mark_text.equals("0")) {
                    this.showMarkSheet(ver_id_text, position, old_color, ver_number, ver_full_text);
                } else {
                    this.bibleDatabase.markVerse(ver_id_text, 0);
                    this.appHelper.animateBackground(this.context, touched, old_color, this.whiteColor, 300, 0);
                    this.appHelper.showMessage(this.context, this.findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                LoaderManager.getInstance(this.owner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Notes");
                }
                this.noteDialog.showNoteDialog(Integer.parseInt(ver_id_text));
                return true;
            case R.id.face:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Facebook");
                }
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setQuote(verse_full_fb);
                // The link carries the package id and a percent-encoded referrer,
                // utm_source=app&utm_medium=fb&utm_term=<package>, kept encoded so it stays inside
                // the single referrer parameter.
                builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + this.getPackageName()));
                ShareLinkContent shareLinkContent = builder.build();
                com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(this);
                shareDialog.show(shareLinkContent);
                return true;
            case R.id.share_as_img:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Menu", "Share with img");
                }
                Intent intent = new Intent(this.context, EverlastingPossession.class);
                intent.putExtra("ChapQuant", this.chapterCount);
                intent.putExtra("v_text", ver_full_text);
                intent.putExtra("b_name", this.bookName);
                intent.putExtra("v_number", Integer.parseInt(ver_number));
                intent.putExtra("c_number", this.chapterNumber);
                intent.putExtra("b_id", this.bookId);
                intent.putExtra("imgBg", this.backgroundIndex);
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            default:
                // Ids not handled here go to the superclass.
                return super.onContextItemSelected(item);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.prayed_controversy);
        // context and owner both point at this activity; the listeners and loader restarts use
        // them.
        this.context = this;
        this.owner = this;

        androidx.appcompat.app.ActionBar actionBar = this.getSupportActionBar();
        this.appHelper.setupWindow(this.context, this.getWindow());
        this.topMenu = this.findViewById(R.id.menuTop);

        // Ads container
        this.adLayout = this.findViewById(R.id.adLayout);

        // appHelper sets up the activity and picks the background index that is later passed to
        // the image-sharing screen as imgBg.
        this.appHelper.initActivity(this);
        this.backgroundIndex = this.appHelper.getBackgroundId(this.context);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View headerView = inflater.inflate(R.layout.neither_slightly, null);
            this.titleView = headerView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(headerView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        // Preferences
        this.preferences = this.appHelper.getAppPreferences(this.context);
        this.versionCode = this.appHelper.getTranslation(this.context);
        this.fontSize = this.preferences.getInt("fontSize", 0);
        this.bookTotal = this.preferences.getInt("bookTotal", 0);
        this.showComments = this.preferences.getBoolean("showComments", true);
        this.showNotes = this.preferences.getBoolean("showNotes", true);
        this.showNumbers = this.preferences.getBoolean("showNumbers", true);
        boolean no_ads = this.preferences.getBoolean("noBanner", false);
        // Stored night-mode setting, applied after the colours are read.
        int themeMode = this.preferences.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        boolean is_purchased = this.preferences.getBoolean("isPurchased", false);
        int shortcut_installed = this.preferences.getInt("ShorcutInstalled", 0);

        // openCount is a static counter in BibleApplication, so it counts chapter screens opened
        // during the process lifetime.
        ++BibleApplication.openCount;
        // From the second opening on, install the shortcut if it is not installed yet
        if (BibleApplication.openCount >= 2) {
            // The shortcut is installed again whenever the stored version differs from appHelper's
            // current one and the launcher allows it.
            if (shortcut_installed != this.appHelper.getShortcutVersion(this.context)) {
                if (this.appHelper.canInstallShortcut(this.context)) {
                    this.appHelper.installShortcut(this.context, this.analytics);
                }
            }
        }

        if (this.analytics != null) {
            this.analytics.logScreenView(this, "Verses");
        }

        LinearLayout footer = this.findViewById(R.id.footer);
        LinearLayout container = this.findViewById(R.id.contenido);

        // Ads load only when online and neither the no-banner flag nor a purchase is stored.
        if (this.appHelper.isOnline(this.context) && !no_ads && !is_purchased) {

            int adSystem = this.appHelper.getAdSystem(this);
            // 1 starts with Facebook, 2 with AdMob native, 3 goes straight to the web banner, and
            // 0 hides the footer and removes its padding before trying Facebook; any other value
            // loads no ads.
            switch (adSystem) {
                case 1:
                    this.loadFacebookNativeAd();
                    break;
                case 2:
                    this.loadAdmobNativeAd();
                    break;
                case 3:
                    this.loadIframeBanner();
                    break;
                case 0:
                    if (this.adLayout != null) {
                        this.adLayout.removeAllViews();
                        footer.setVisibility(View.GONE);
                        container.setPadding(0, 0, 0, 0);
                    }
                    this.loadFacebookNativeAd();
                    break;
            }
        }

        // Without ads the footer is hidden and the content loses the padding kept for it.
        if (no_ads || is_purchased) {
            // Remove last padding
            footer.setVisibility(View.GONE);
            container.setPadding(0, 0, 0, 0);
        }

        // Colors
        this.whiteColor = this.getResources().getColor(R.color.colorWhite);
        this.blackColor = this.getResources().getColor(R.color.colorBlack);
        this.markColor = this.getResources().getColor(R.color.colorMark);
        this.primaryColor = this.getResources().getColor(R.color.colorPrimary);
        this.yellowColor = this.getResources().getColor(R.color.colorYellow);

        // Sets the app-wide default night mode, so later activities also follow the stored mode.
        AppCompatDelegate.setDefaultNightMode(themeMode);

        // Load intent's extras
        Bundle extras = this.getIntent().getExtras();
        // Nearly all of the screen depends on these extras; missing keys read as 0 and BookName as
        // null.
        if (extras != null) {
            this.bookId = extras.getInt("Book");
            this.chapterNumber = extras.getInt("Chap");
            this.verseNumber = extras.getInt("Ver");
            this.chapterCount = extras.getInt("ChapQuant");
            this.bookName = extras.getString("BookName");
            this.dailyFlag = extras.getInt("Daily");
            // A daily-verse launch also records this chapter and book as the last position and
            // cancels the notification with id 3010.
            if (this.dailyFlag == 1) {
                SharedPreferences.Editor editor = this.preferences.edit();
                editor.putString("last" + this.bookName, String.valueOf(this.chapterNumber));
                editor.putInt("lastBook", this.bookId);
                editor.apply();
                // Cancel notification
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
                if (notificationManager != null) notificationManager.cancel(3010);
            }
            this.verseList = this.findViewById(android.R.id.list);
            this.verseList.setTextFilterEnabled(true);

            // Loading screen on query
            this.loadingLayout = new RelativeLayout(this);
            this.loadingLayout.setBackgroundColor(this.getResources().getColor(R.color.colorWhite));
            ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
            spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            spinner.setIndeterminate(true);
            // The spinner is also set as the list's empty view, so an empty cursor shows it in
            // place of rows.
            this.verseList.setEmptyView(spinner);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.loadingLayout.addView(spinner, params);
            ((ViewGroup) this.findViewById(android.R.id.content)).addView(this.loadingLayout);

            // The loader only starts once the activity starts, so its result arrives after
            // onCreate has assigned verseAdapter.
            LoaderManager.getInstance(this).initLoader(112, null, this);
            this.bibleDatabase = new BibleDatabase(this);
            this.bibleDatabase.open();

            // Custom Title
            this.titleView.setText(this.bookName + " " + this.chapterNumber);

            // Get book
            this.bookIndex = this.bibleDatabase.getBookIndex(this.bookId);

            // Chapter title shown as the list header
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            TextView chapterTitle = new TextView(this);
            chapterTitle.setText(this.bookName + " " + this.chapterNumber);
            // With a set font size the title is 13 sp larger, so 18 gives 31 sp; with 0 it is 34
            // sp.
            chapterTitle.setTextSize(this.fontSize > 0 ? 13 + this.fontSize : 34);
            chapterTitle.setTextColor(this.getResources().getColor(R.color.colorPrimary));
            chapterTitle.setPadding(this.appHelper.dpToPx(this.context, 15), this.appHelper.dpToPx(this.context, 15), 0, this.appHelper.dpToPx(this.context, 15));
            chapterTitle.setGravity(Gravity.START);

            // A freshly built layout has no params yet, so new AbsListView.LayoutParams are made,
            // which is the type a ListView header needs.
            AbsListView.LayoutParams listParams = (AbsListView.LayoutParams) linearLayout.getLayoutParams();
            if (listParams != null) {
                listParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                listParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else {
                listParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            }

            linearLayout.setPadding(0, this.appHelper.dpToPx(this.context, 10), 0, 0);
            linearLayout.setLayoutParams(listParams);
            linearLayout.addView(chapterTitle);

            // Add the TextView and open chapter modal on click
            this.verseList.addHeaderView(linearLayout, null, false);
            chapterTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chapterDialog.showChapterDialog(bookId, chapterCount, bookName);
                }
            });

            // The Adapter
            this.verseAdapter = new RowCursorAdapter(this, R.layout.commanded_philistines, null, this.columnNames, this.columnViewIds, 0) {
                @SuppressWarnings("ConstantConditions")
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // super.getView binds the cursor columns first, so the TextViews already hold
                    // the raw column text read below.
                    View view = super.getView(position, convertView, parent);
                    TextView id_txtView = view.findViewById(R.id.ver_id);
                    TextView item_txtView = view.findViewById(R.id.ver_texto);
                    TextView verseNumberView = view.findViewById(R.id.ver_numero);
                    TextView ver_mark = view.findViewById(R.id.ver_mark);
                    TextView ver_bis = view.findViewById(R.id.ver_bis);
                    TextView ver_com = view.findViewById(R.id.ver_com);
                    TextView ver_nota = view.findViewById(R.id.ver_nota);
                    TextView ver_head = view.findViewById(R.id.ver_head);
                    ImageView ver_menu = view.findViewById(R.id.ver_menu);
                    ImageView ver_fb = view.findViewById(R.id.share_fb);

                    String verseText = String.valueOf(item_txtView.getText());
                    // Verse text is stored as HTML and rendered through Html.fromHtml.
                    item_txtView.setText(Html.fromHtml(verseText));
                    ver_menu.setColorFilter(getResources().getColor(R.color.colorPrimary));
                    ver_fb.setColorFilter(getResources().getColor(R.color.colorFB));
                    String markedVerse = String.valueOf(ver_mark.getText());
                    String bisVerse = String.valueOf(ver_bis.getText());
                    // ver_numero and ver_id must hold integer text.
                    int verse_n = Integer.parseInt(verseNumberView.getText().toString());
                    int verse_id = Integer.parseInt(id_txtView.getText().toString());

                    // This row's share text is captured by its Facebook button listener below.
                    String verse_full_text = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verse_n), verseText);

                    // Verses heading
                    if (getResources().getString(R.string.headers).equals("1")) {
                        String heading = bibleDatabase.getHeading(bookIndex, chapterNumber, verse_n);
                        if (heading != null) {
                            ver_head.setVisibility(View.VISIBLE);
                            ver_head.setText(heading);
                            if (fontSize > 0) {
                                ver_head.setTextSize(fontSize + 3);
                            }
                        } else {
                            ver_head.setVisibility(View.GONE);
                        }
                    } else {
                        ver_head.setVisibility(View.GONE);
                    }

                    // Comments
                    if (getResources().getString(R.string.commentaries).equals("1")) {
                        ver_com.setMovementMethod(LinkTouchMovementMethod.getInstance());
                        String comment = bibleDatabase.getComment(bookIndex, chapterNumber, verse_n);
                        // Comments also need showComments; their links are tappable through
                        // LinkTouchMovementMethod, and a set font size makes them 4 sp smaller, so
                        // 16 gives 12.
                        if (comment != null && showComments) {
                            ver_com.setVisibility(View.VISIBLE);
                            ver_com.setText(Html.fromHtml(comment));
                            if (fontSize > 0) {
                                ver_com.setTextSize(fontSize - 4);
                            }
                        } else {
                            ver_com.setVisibility(View.GONE);
                        }
                    } else {
                        ver_com.setVisibility(View.GONE);
                    }

                    // Notes
                    if (getResources().getString(R.string.notary).equals("1")) {
                        String note = bibleDatabase.getNote(bookIndex, chapterNumber, verse_n);
                        if (note != null && showNotes) {
                            ver_nota.setVisibility(View.VISIBLE);
                            // Only the part of the note before the first "|" is shown, so
                            // "text|rest" displays "text".
                            ver_nota.setText(note.split("\\|")[0]);
                            if (fontSize > 0) {
                                ver_nota.setTextSize(fontSize - 4);
                            }
                        } else {
                            ver_nota.setVisibility(View.GONE);
                        }
                    } else {
                        ver_nota.setVisibility(View.GONE);
                    }

                    // Verse marks
                    if (dailyFlag == 1 && verse_n == verseNumber && markedVerse.equals("0")) {
                        view.setBackgroundColor(primaryColor);
                        item_txtView.setTextColor(whiteColor);
                        verseNumberView.setTextColor(yellowColor);
                        ver_menu.setColorFilter(yellowColor);
                        ver_fb.setColorFilter(getResources().getColor(R.color.colorSoft));
                    } else {
                        view.setBackgroundColor(whiteColor);
                        item_txtView.setTextColor(blackColor);
                        verseNumberView.setTextColor(primaryColor);
                        ver_menu.setColorFilter(primaryColor);
                        ver_fb.setColorFilter(getResources().getColor(R.color.colorFB));
                        int rowColor = Integer.parseInt(markedVerse);
                        if (rowColor == 1) {
                            rowColor = markColor;
                        }
                        view.setBackgroundColor(markedVerse.equals("0") ? whiteColor : rowColor);
                    }

                    // BIS
                    if (bisVerse.equals("1")) {
                        item_txtView.setTypeface(null, Typeface.ITALIC);
                    } else {
                        item_txtView.setTypeface(null, Typeface.NORMAL);
                    }

                    // If fonts size is not 0
                    if (fontSize > 0) {
                        verseNumberView.setTextSize(fontSize + 2);
                        item_txtView.setTextSize(fontSize);
                    }

                    // Verse number
                    if (!showNumbers) {
                        verseNumberView.setVisibility(View.INVISIBLE);
                    }

                    // Listeners are attached again on each bind so they capture this row's verse
                    // id and share text rather than those of a recycled row.
                    ver_nota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            noteDialog.showNoteDialog(verse_id);
                        }
                    });
                    ver_menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's menu icon opens the same context menu as a long press.
                            openContextMenu(v);
                        }
                    });
                    ver_fb.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (analytics != null) {
                                analytics.logEvent(context, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                            builder.setQuote(verse_full_text);
                            builder.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=" + "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()));
                            ShareLinkContent shareLinkContent = builder.build();
                            com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(ChapterActivity.this);
                            shareDialog.show(shareLinkContent);
                        }
                    });

                    return view;
                }
            };
            this.verseList.setAdapter(this.verseAdapter);

            // Scroll to verse clicked
            if (this.verseNumber != 0) {
                this.verseList.post(new Runnable() {
                    @Override
                    public void run() {
                        verseList.setSelection(verseNumber);
                    }
                });
            }

            // Footer buttons
            // Home
            ImageView home = this.findViewById(R.id.home);
            home.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ChapterActivity.this, HomeActivity.class);
                    startActivity(intent);
                }
            });

            // Next and previous chapter buttons
            ImageView previous = this.findViewById(R.id.prev);
            ImageView next = this.findViewById(R.id.next);
            // The arrows turn grey at the first chapter of book 1 and at the last chapter of book
            // bookTotal.
            previous.setColorFilter(this.bookId == 1 && this.chapterNumber.equals(1) ? this.getResources().getColor(R.color.colorGray) : this.getResources().getColor(R.color.colorPrimary));
            next.setColorFilter(this.bookId == this.bookTotal && this.chapterNumber.equals(this.chapterCount) ? this.getResources().getColor(R.color.colorGray) : this.getResources().getColor(R.color.colorPrimary));
            previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("prev");
                }
            });

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    navigateChapter("next");
                }
            });

            // Sound
            this.soundIcon = this.findViewById(R.id.sound);
            this.soundIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            this.soundIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads whatever cursor the adapter holds at the time of the tap.
                    speakChapter(verseAdapter.getCursor());
                }
            });

            // Comments
            this.commentsIcon = this.findViewById(R.id.comments);
            // Resource flags of "0" remove the comment and note toggles entirely; otherwise the
            // icon colour shows whether they are on.
            if (this.getResources().getString(R.string.commentaries).equals("0")) {
                this.commentsIcon.setVisibility(View.GONE);
            } else {
                if (this.showComments) {
                    this.commentsIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
                } else {
                    this.commentsIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
                }
                this.commentsIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleComments();
                    }
                });
            }

            // Notes
            this.notesIcon = this.findViewById(R.id.notes);
            if (this.getResources().getString(R.string.notary).equals("0")) {
                this.notesIcon.setVisibility(View.GONE);
            } else {
                if (this.showNotes) {
                    this.notesIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
                } else {
                    this.notesIcon.setColorFilter(this.getResources().getColor(R.color.colorBlack));
                }
                this.notesIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleNotes();
                    }
                });
            }

            // Numbers
            this.numbersIcon = this.findViewById(R.id.numbers);
            this.numbersIcon.setColorFilter(this.showNumbers ? this.getResources().getColor(R.color.colorPrimary) : this.getResources().getColor(R.color.colorBlack));
            this.numbersIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleNumbers();
                }
            });

            // Text size
            ImageView fontSizeIcon = this.findViewById(R.id.text);
            fontSizeIcon.setColorFilter(this.getResources().getColor(R.color.colorPrimary));
            fontSizeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (analytics != null) {
                        analytics.logEvent(context, "Chapter", "Click", "Font");
                    }

                    // Open the modal
                    fontSizeDialog.showVerseDialog(verseNumber, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                }
            });

            // Verse longClickListener
            this.registerForContextMenu(this.verseList);

            // Verse clickListener
            this.verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping a verse opens the colour sheet when the row is unmarked, or clears
                    // the mark when it has one, using the bound hidden TextViews for its id, mark,
                    // text and number.
                    RelativeLayout item = view.findViewById(R.id.ver_holder);
                    String ver_id = String.valueOf(((TextView) item.findViewById(R.id.ver_id)).getText());
                    String ver_mark = String.valueOf(((TextView) item.findViewById(R.id.ver_mark)).getText());
                    String ver_full_text = String.valueOf(((TextView) item.findViewById(R.id.ver_texto)).getText());
                    String ver_num = String.valueOf(((TextView) item.findViewById(R.id.ver_numero)).getText());
                    // The background is a ColorDrawable set by getView, so its current colour can
                    // be passed on as the prior colour.
                    ColorDrawable background = (ColorDrawable) view.getBackground();
                    int old_color = background.getColor();
                    if (ver_mark.equals("0")) {
                        showMarkSheet(ver_id, position, old_color, ver_num, ver_full_text);
                    } else {
                        bibleDatabase.markVerse(ver_id, 0);
                        appHelper.animateBackground(context, item, old_color, whiteColor, 300, dailyFlag);
                        appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                    }
                    view.setSelected(true);
                    // Reloads the chapter so the changed mark column is bound again.
                    LoaderManager.getInstance(owner).restartLoader(112, null, ChapterActivity.this);
                }
            });
        }

        // Set cursor adapter filter
        this.verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            @Override
            public Cursor runQuery(CharSequence constraint) {
                // An empty or null query keeps the current cursor; one character loads the whole
                // chapter, and two or more search it. For example, "l" shows every verse while
                // "lo" runs searchVerses.
                if (constraint == null || constraint.length() == 0) {
                    return verseAdapter.getCursor();
                }
                if (constraint.length() > 1) {
                    return bibleDatabase.searchVerses(bookId, chapterNumber, constraint.toString());
                } else {
                    return bibleDatabase.getVerses(bookId, chapterNumber);
                }
            }
        });

        // Title clicklistener
        this.titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chapterDialog.showChapterDialog(bookId, chapterCount, bookName);
            }
        });

        // Horizontal swipes on the list change chapter; vertical swipes show or hide the top menu.
        this.verseList.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeLeft() {
                navigateChapter("next");
            }

            @Override
            public void onSwipeRight() {
                navigateChapter("prev");
            }

            @Override
            public void onSwipeDown() {
                topMenu.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwipeUp() {
                topMenu.setVisibility(View.GONE);
            }

        });
    }

    /**
     * Builds the long-press menu for a verse row. The note item is hidden when notes are disabled,
     * the messaging item depends on the app being installed, and the favourite and mark titles
     * reflect the verse's state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.friend_prophets, menu);
        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem note = menu.findItem(R.id.note);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout touched = (RelativeLayout) info.targetView;
        String ver_id = String.valueOf(((TextView) touched.findViewById(R.id.ver_id)).getText());
        boolean remove_notes = this.getResources().getString(R.string.notary).equals("0");
        if (remove_notes) {
            note.setVisible(false);
        }

        // whatsapp intent
        if (this.appHelper.isWhatsAppInstalled(this.context)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        boolean isFavored = this.bibleDatabase.isFavorite(ver_id);
        if (isFavored) {
            fav.setTitle(this.getResources().getText(R.string.fav_del));
        }
        // The mark title depends on the row background: white offers marking, and any other colour
        // offers removal.
        int selectedColor = ((ColorDrawable) touched.getBackground()).getColor();
        if (selectedColor == this.whiteColor) {
            mark.setTitle(this.getResources().getText(R.string.mark));
        } else {
            mark.setTitle(this.getResources().getText(R.string.mark_del));
        }
    }

    /**
     * Both menu resources are inflated into the same menu. The search hint names the current book
     * and chapter, and search events come back to this activity's query listener methods.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        androidx.core.view.MenuCompat.setGroupDividerEnabled(menu, true);
        // Inflate the options menu from XML
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.neither_heavens, menu);
        inflater.inflate(R.menu.therefore_statute, menu);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(this.getResources().getString(R.string.search_verse) + " " + this.bookName + " " + this.chapterNumber + "...");
        // The searchable configuration and listener are set only when the search service is
        // available.
        if (searchManager != null) {
            // Assumes current activity is the searchable activity
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }

        menu.findItem(R.id.notes);
        MenuItem comMenu = menu.findItem(R.id.comen);
        MenuItem notMenu = menu.findItem(R.id.note);
        MenuItem numMenu = menu.findItem(R.id.numbers);
        // Each toggle item's title is switched to its hide wording while that feature is shown.
        if (this.showComments) {
            // Toggle title
            comMenu.setTitle(this.getResources().getString(R.string.menu_hide_com));
        }
        if (this.showNotes) {
            // Toggle title
            notMenu.setTitle(this.getResources().getString(R.string.menu_hide_note));
        }
        if (this.showNumbers) {
            // Toggle title
            numMenu.setTitle(this.getResources().getString(R.string.hide_num));
        }
        // Listen for expand/collapse actions
        androidx.core.view.MenuItemCompat.setOnActionExpandListener(searchItem, new androidx.core.view.MenuItemCompat.OnActionExpandListener() {
            // Opening the search action blocks speech and greys the sound icon.
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                if (analytics != null) {
                    analytics.logEvent(context, "Chapter", "Click", "Search");
                }
                searching = true;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorGray));
                return true;
            }

            // Closing search restarts loader 112, which replaces the filtered cursor with the full
            // chapter.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                searching = false;
                soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                LoaderManager.getInstance(owner).restartLoader(112, null, ChapterActivity.this);
                return true;
            }
        });
        return true;
    }

    /**
     * Tears down speech and every ad object that may have been created, because any of the loaders
     * may have run, and closes the database.
     */
    @Override
    public void onDestroy() {
        this.releaseTts();
        if (this.facebookBannerAd != null) {
            this.facebookBannerAd.destroy();
        }
        if (this.admobNativeAdView != null) {
            this.admobNativeAdView.destroy();
        }
        if (this.admobBannerView != null) {
            this.admobBannerView.destroy();
        }
        if (this.iframeBanner != null) {
            this.iframeBanner.destroy();
        }
        if (this.adLayout != null) {
            this.adLayout.removeAllViews();
        }
        if (this.adMediaView != null) {
            this.adMediaView.removeAllViews();
        }
        // The database is closed last, after speech and all ad views have been released.
        if (this.bibleDatabase != null) {
            this.bibleDatabase.close();
        }
        super.onDestroy();
    }

    /**
     * Items that open another screen only set intent, and a single startActivity at the end
     * launches it; toggles and dialogs return true directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent intent = null;

        switch (item.getItemId()) {
            // Home
            case R.id.init:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, HomeActivity.class);
                break;
            // Chapters modal
            case R.id.chapters:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Chap modal");
                }
                this.chapterDialog.showChapterDialog(this.bookId, this.chapterCount, this.bookName);
                return true;
            // Comments
            case R.id.comen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Show comments");
                }
                this.toggleComments();
                return true;
            // Notes
            case R.id.notes:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, RejoiceNail.class);
                break;
            // Show notes
            case R.id.note:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Show notes");
                }
                this.toggleNotes();
                return true;
            // Favorites
            case R.id.favorites:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, CorruptionCometh.class);
                break;
            // Highlight
            case R.id.highlighted:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, HighlightedActivity.class);
                break;
            // Listen
            case R.id.listen:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Listen");
                }
                this.speakChapter(this.verseAdapter.getCursor());
                return true;
            // Font size
            case R.id.text_size:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Text size");
                }
                this.fontSizeDialog.showVerseDialog(this.verseNumber, this.bookId, this.chapterNumber, this.chapterCount, this.bookName, this.dailyFlag);
                return true;
            // Numbers
            case R.id.numbers:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Show numbers");
                }
                this.toggleNumbers();
                return true;
            // Settings
            case R.id.menu_settings:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                break;
            // Remove ads
            case R.id.menu_ads:
                if (this.analytics != null) {
                    this.analytics.logEvent(this.context, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, PurchaseActivity.class);
                break;
        }
        // Only ids that set an intent reach this launch, while unhandled ids fall through to the
        // superclass.
        if (intent != null) {
            this.startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Speech is released on every pause, so a running chapter reading stops when the screen
        // goes to the background.
        this.releaseTts();
        // Ads
        if (this.appHelper.isOnline(this)) {
            if (this.iframeBanner != null) {
                this.iframeBanner.onPause();
            }
        }

        if (this.admobBannerView != null) {
            this.admobBannerView.pause();
        }

        super.onPause();
    }

    /**
     * Resumes ads and builds a new speech engine each time, since onPause released the old one.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (this.admobBannerView != null) {
            this.admobBannerView.resume();
        }
        // Ads
        if (this.appHelper.isOnline(this)) {
            if (this.iframeBanner != null) {
                this.iframeBanner.onResume();
            }
        }

        // Audio settings come from the default shared preferences, not from the preferences field.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.audioLanguage = prefs.getString("pref_audio_lang", this.getString(R.string.tts_lang));
        this.audioVoices = prefs.getString("pref_audio_voices", null);
        this.speechRate = prefs.getInt("pref_audio_speed", 0);
        this.speechPitch = prefs.getInt("pref_audio_voice", 0);
        // Stored values are tenths: 15 gives a rate of 1.5, and 0 gives the defaults of 1.1 for
        // rate and 0.8 for pitch.
        this.speechRate = (this.speechRate == 0) ? 1.1 : (float) this.speechRate / 10;
        this.speechPitch = (this.speechPitch == 0) ? 0.8 : (float) this.speechPitch / 10;
        // onInit runs asynchronously, so ttsReady stays false and speech requests do nothing until
        // it reports SUCCESS.
        this.tts = new TextToSpeech(this.context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    ttsReady = true;
                    try {
                        // Underscores become hyphens for the language-tag parser, so "en_US"
                        // becomes "en-US".
                        tts.setLanguage(Locale.forLanguageTag(audioLanguage.replace("_", "-")));
                        tts.setPitch((float) speechPitch);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // A stored voice string has six ";"-separated fields, and its locale
                            // field must contain "_", as in "en_US".
                            if (audioVoices != null && audioVoices.contains(";")) {
                                // Stored voice: name;locale;quality;latency;network;[features]
                                String[] voiceMap = audioVoices.split(";");
                                String[] loc = voiceMap[1].split("_");
                                // The features field is wrapped in brackets, so the first and last
                                // characters are dropped before splitting on commas; "[a,b]" gives
                                // a and b.
                                String[] features = voiceMap[5].substring(1, voiceMap[5].length() - 1).split(",");
                                Set<String> featuresSet = new HashSet<String>(Arrays.asList(features));
                                // "female" is tested first because it contains "male"; for
                                // example, a name with "female" gets only the female feature.
                                if (voiceMap[0].contains("female")) {
                                    featuresSet.add("female");
                                } else if (voiceMap[0].contains("male")) {
                                    featuresSet.add("male");
                                }
                                Voice newVoice = new Voice(voiceMap[0], new Locale(loc[0], loc[1]), Integer.parseInt(voiceMap[2]), Integer.parseInt(voiceMap[3]), Boolean.parseBoolean(voiceMap[4]), featuresSet);
                                tts.setVoice(newVoice);
                            }
                        }
                        // The rate is set after the voice, so the chosen voice does not replace
                        // it.
                        tts.setSpeechRate((float) speechRate);
                    } catch (NullPointerException ignored) {
                    }
                }
            }
        }, "com.google.android.tts");
        // The progress listener is attached right after construction, before onInit has
        // necessarily run.
        this.speechListener = new SpeechProgressListener();
        this.tts.setOnUtteranceProgressListener(speechListener);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // releaseTts already ran in onPause, so here it only acts if the engine was rebuilt after
        // that.
        this.releaseTts();
        super.onStop();
    }

    /**
     * Every keystroke marks the screen as searching and filters through the adapter, whose
     * FilterQueryProvider runQuery decides what to load.
     */
    @Override
    public boolean onQueryTextChange(String s) {
        this.searching = true;
        this.verseAdapter.getFilter().filter(s);
        return true;
    }

    /**
     * The loader always targets EldersDeckedst.versUri with the current chapter and book as
     * strings. The id and args are ignored.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // In CursorLoader's argument order the chapter number fills the selection slot and the
        // book id fills the sortOrder slot, with no projection or selection args.
        return new CursorLoader(this, EldersDeckedst.versUri, null, String.valueOf(this.chapterNumber), null, String.valueOf(this.bookId));
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; filtering already
     * happens on each change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the loader's cursor before the loader releases it.
        this.verseAdapter.swapCursor(null);
    }

    /**
     * Resets the sound icon when an utterance with an id finishes; errors and starts are ignored.
     */
    public class SpeechProgressListener extends UtteranceProgressListener {
        @Override
        public void onDone(String s) {
            // Progress callbacks are not delivered on the main thread, so the icon change is
            // posted to the UI thread.
            ChapterActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    soundIcon.setColorFilter(getResources().getColor(R.color.colorPrimary));
                }
            });
        }

        @Override
        public void onError(String s) {
        }

        @Override
        public void onStart(String s) {
        }
    }
}
