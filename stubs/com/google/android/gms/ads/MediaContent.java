// Stand-in for the Google Mobile Ads SDK (play-services-ads): its ad servers can't be reached here.
// The placeholder ad has no image or video, so its media content carries nothing.
package com.google.android.gms.ads;

public interface MediaContent {
}
