// Stand-in for Google Play services location (play-services-location): the fused location service
// lives in Google Play services, which can't be reached here; this one is backed by the platform
// LocationManager.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}

    public void onLocationAvailability(LocationAvailability availability) {}
}
