/*
 * Enum singleton that loads and shows a Facebook Audience Network interstitial ad.
 * loadInterstitialAd creates the ad object and starts an asynchronous load. Its listener logs
 * dismissals, clicks and errors through AnalyticsHelper, reloads after each dismissal unless the
 * user is ad-free, and retries a failed load through a counter kept on BibleApplication.
 * showInterstitial shows the ad only once it has loaded, so loadInterstitialAd must run first;
 * until then it reports false unless the user is ad-free.
 */
package commentary.bible;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public enum AdManager {
    INSTANCE;
    private final AnalyticsHelper analytics = AnalyticsHelper.INSTANCE;
    private final ActivityHelper appHelper = ActivityHelper.INSTANCE;

    /**
     * Replaced by each loadInterstitialAd call and null before the first one, which
     * showInterstitial treats as no ad ready.
     */
    public InterstitialAd interstitialAd;

    /**
     * Returns true when the user is ad-free, after reporting the skip to ActivityHelper, or when a
     * loaded ad's show() reports success. Returns false when no ad has loaded yet or when show()
     * fails.
     */
    public boolean showInterstitial(final Context context) {

        boolean ads_disabled = appHelper.isAdFree(context);
        boolean displayAd = true;

        if (ads_disabled) {
            appHelper.onAdSkipped(context, "");
        } else {

            displayAd = false;
            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                displayAd = interstitialAd.show();
            }

        }
        return displayAd;
    }

    public void loadInterstitialAd(final Context context) {

        // Each call builds a new ad object from the placement id resource, and the listener below
        // captures this context for its logging.
        interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.fb_inter));

        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Closed");

                if (!appHelper.isAdFree(context)) {
                    // Reloads the same ad object so the next showInterstitial can find one ready,
                    // unless the user became ad-free in the meantime.
                    interstitialAd.loadAd();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback: retry loading a limited number of times
                if (++BibleApplication.interstitialRetryCount < 3) {
                    // The app-wide counter is incremented before the comparison. Starting from 0,
                    // the first and second errors retry, and the third raises it to 3 and stops
                    // retrying.
                    loadInterstitialAd(context);
                }

                // Logged on every error, whether or not a retry was started.
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                analytics.logEvent(context, "Facebook Ads", "Interstitial", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Loading is asynchronous, so isAdLoaded in showInterstitial stays false until this
        // request completes.
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }


}
