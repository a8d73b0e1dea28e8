// Stand-in for Google Play services location (play-services-location): the fused location service
// lives in Google Play services, which can't be reached here; this one is backed by the platform
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
