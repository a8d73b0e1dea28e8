// Stand-in for Google Play services location (play-services-location): the fused location service
// lives in Google Play services, which can't be reached here; this one is backed by the platform
// LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority;
    long interval, fastestInterval, maxWaitTime;

    public static LocationRequest create() { return new LocationRequest(); }

    public LocationRequest setPriority(int priority) { this.priority = priority; return this; }

    public LocationRequest setInterval(long millis) { interval = millis; return this; }

    public LocationRequest setFastestInterval(long millis) { fastestInterval = millis; return this; }

    public LocationRequest setMaxWaitTime(long millis) { maxWaitTime = millis; return this; }
}
