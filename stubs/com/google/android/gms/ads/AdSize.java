// Stand-in for the Google Mobile Ads SDK (play-services-ads): its ad servers can't be reached here.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    final int widthDp, heightDp;

    AdSize(int widthDp, int heightDp) { this.widthDp = widthDp; this.heightDp = heightDp; }

    /** An anchored banner is about 15% of the screen height, kept within 50 to 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        int screenDp = context.getResources().getConfiguration().screenHeightDp;
        return new AdSize(widthDp, Math.max(50, Math.min(90, screenDp * 15 / 100)));
    }
}
