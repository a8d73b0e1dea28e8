// Stand-in for the Google Mobile Ads SDK (play-services-ads): its ad servers can't be reached here.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static final int ORIENTATION_PORTRAIT = 1;

    final int imageOrientation;

    NativeAdOptions(int imageOrientation) { this.imageOrientation = imageOrientation; }

    public static class Builder {
        private int imageOrientation;

        public Builder setImageOrientation(int orientation) { imageOrientation = orientation; return this; }

        public NativeAdOptions build() { return new NativeAdOptions(imageOrientation); }
    }
}
