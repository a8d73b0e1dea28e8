// Stand-in for Google Play services location (play-services-location): the fused location service
// lives in Google Play services, which can't be reached here; this one is backed by the platform
// LocationManager.
// Each enabled provider is asked for updates no faster than the request's fastest interval; every
// location it reports reaches the callback as a LocationResult.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(!providers().isEmpty()));
            }
        };
        listeners.put(callback, listener);
        for (String provider : providers()) {
            manager.requestLocationUpdates(provider, request.fastestInterval, 0, listener,
                    looper != null ? looper : Looper.myLooper());
        }
    }

    /** The enabled providers, less the passive one, which repeats what the others report. */
    private List<String> providers() {
        List<String> enabled = manager.getProviders(true);
        enabled.remove(LocationManager.PASSIVE_PROVIDER);
        return enabled;
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) manager.removeUpdates(listener);
    }
}
