// Stand-in for the Google Mobile Ads SDK (play-services-ads): its ad servers can't be reached here.
// Answers with a placeholder native ad when the ad unit id is set, else with an error, as the SDK refuses one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Collections;
import java.util.List;

public class AdLoader {
    private final String adUnitId;
    private final UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
    private final AdListener listener;

    AdLoader(Builder b) {
        adUnitId = b.adUnitId;
        nativeListener = b.nativeListener;
        listener = b.listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError("Missing ad unit id"));
            } else if (nativeListener != null) {
                nativeListener.onUnifiedNativeAdLoaded(new Placeholder());
            }
        });
    }

    private static class Placeholder extends UnifiedNativeAd {
        public NativeAd.Image getIcon() { return null; }
        public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
        public String getHeadline() { return "Sample ad"; }
        public String getBody() { return "A placeholder in place of a served ad."; }
        public String getCallToAction() { return "Open"; }
        public MediaContent getMediaContent() { return new MediaContent() {}; }
    }

    public static class Builder {
        private final String adUnitId;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) { this.adUnitId = adUnitId; }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener l) { nativeListener = l; return this; }

        public Builder withAdListener(AdListener l) { listener = l; return this; }

        /** The placeholder has no images, so the orientation asked for changes nothing. */
        public Builder withNativeAdOptions(NativeAdOptions options) { return this; }

        public AdLoader build() { return new AdLoader(this); }
    }
}
