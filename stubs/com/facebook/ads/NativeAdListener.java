// Stand-in for the Facebook Audience Network SDK (audience-network-sdk): its ad servers can't be reached here.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
