// Stand-in for the Google Mobile Ads SDK (play-services-ads): its ad servers can't be reached here.
// Shows a placeholder text when the ad unit id is set, else reports an error, as the SDK refuses one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) {
        setMinimumHeight(Math.round(size.heightDp * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }

    public void setAdListener(AdListener listener) { this.listener = listener; }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (listener != null) listener.onAdFailedToLoad(new LoadAdError("Missing ad unit id"));
                return;
            }
            removeAllViews();
            TextView text = new TextView(getContext());
            text.setText("Sample ad");
            addView(text);
            if (listener != null) listener.onAdLoaded();
        });
    }

    /** There is no refresh timer to hold or restart. */
    public void pause() {}

    public void resume() {}

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        listener = null;
        removeAllViews();
    }
}
