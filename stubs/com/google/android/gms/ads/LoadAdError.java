// Stand-in for the Google Mobile Ads SDK (play-services-ads): its ad servers can't be reached here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    LoadAdError(String message) { this.message = message; }

    @Override
    public String toString() { return message; }
}
