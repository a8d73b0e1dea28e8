// Stand-in for Google Play services location (play-services-location): the fused location service
// lives in Google Play services, which can't be reached here; this one is backed by the platform
// LocationManager.
package com.google.android.gms.location;

public final class LocationAvailability {
    private final boolean available;

    LocationAvailability(boolean available) { this.available = available; }

    public boolean isLocationAvailable() { return available; }
}
