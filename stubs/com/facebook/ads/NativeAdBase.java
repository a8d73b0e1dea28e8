// Stand-in for the Facebook Audience Network SDK (audience-network-sdk): its ad servers can't be reached here.
// Answers on the main thread with a placeholder ad when the placement id is set, else with an error.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeAdBase implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final List<View> registered = new ArrayList<>();
    private NativeAdListener listener;
    private boolean loaded;

    NativeAdBase(Context context, String placementId) { this.placementId = placementId; }

    public NativeAdLoadConfigBuilder buildLoadAdConfig() { return new NativeAdLoadConfigBuilder(); }

    public void loadAd(NativeLoadAdConfig config) {
        listener = config.listener;
        main.post(() -> {
            // Success here depends only on the placement id, unlike the real SDK, which fetches an
            // ad from its servers and can report errors such as no fill.
            loaded = placementId != null && !placementId.isEmpty();
            if (listener == null) return;
            if (loaded) listener.onAdLoaded(this);
            else listener.onError(this, new AdError("Missing placement id"));
        });
    }

    /**
     * These are fixed placeholder texts once loaded, where the real SDK returns the texts of the
     * ad it served.
     */
    public String getAdvertiserName() { return loaded ? "Sample ad" : null; }

    public String getAdBodyText() { return loaded ? "A placeholder in place of a served ad." : null; }

    public String getAdCallToAction() { return loaded ? "Open" : null; }

    void register(List<View> clickable) {
        unregisterView();
        for (View v : clickable) {
            v.setOnClickListener(c -> { if (listener != null) listener.onAdClicked(this); });
            registered.add(v);
        }
    }

    public void unregisterView() {
        for (View v : registered) v.setOnClickListener(null);
        registered.clear();
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        unregisterView();
        listener = null;
        loaded = false;
    }

    public static class NativeLoadAdConfig {
        final NativeAdListener listener;

        NativeLoadAdConfig(NativeAdListener listener) { this.listener = listener; }
    }

    public static class NativeAdLoadConfigBuilder {
        private NativeAdListener listener;

        public NativeAdLoadConfigBuilder withAdListener(NativeAdListener l) { listener = l; return this; }

        public NativeLoadAdConfig build() { return new NativeLoadAdConfig(listener); }
    }
}
