// Stand-in for the Facebook Audience Network SDK (audience-network-sdk): its ad servers can't be reached here.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
