/*
 * Process-wide singleton that requests high-accuracy fused location updates and passes each result
 * both to one LocationListener and to BibleApplication.location. startUpdates registers a
 * SoftLocationCallback wrapping this helper, so the location client reaches it only through a soft
 * reference. stopUpdates unregisters that wrapper, drops the client and clears the listener.
 * Callers must already hold a location permission, as the permission lint check is suppressed
 * here.
 */
package commentary.bible;

import android.annotation.SuppressLint;
import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

public class LocationHelper extends LocationCallback {


    private FusedLocationProviderClient fusedLocationClient;
    private static LocationHelper mInstance;
    private LocationCallback callback;

    private LocationListener listener;

    public static LocationHelper getInstance() {
        if (mInstance == null)
            mInstance = new LocationHelper();
        return mInstance;
    }

    /**
     * Intervals are in milliseconds: updates are wanted every 20 s, accepted as often as every 5
     * s, and may be batched for up to 30 s.
     */
    private LocationRequest createLocationRequest() {
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setMaxWaitTime(5000 * 6);
        mLocationRequest.setInterval(5000 * 4);
        return mLocationRequest;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        // Handle location updates
        if (listener != null) listener.onLocationReceived(locationResult);
        // Written after the listener runs, and also when no listener is set.
        if (locationResult != null)
            BibleApplication.location = locationResult.getLastLocation();

    }

    public void stopUpdates() {
        // Does nothing if updates never started or were already stopped. A SecurityException
        // during removal is ignored and leaves the client set, but the listener is still cleared.
        if (fusedLocationClient != null) {
            try {
                fusedLocationClient.removeLocationUpdates(callback);
                fusedLocationClient = null;
            } catch (SecurityException ignored) {
            }
            listener = null;
        }
    }

    @SuppressLint("MissingPermission")
    public void startUpdates(Context context, LocationListener listener) {
        this.listener = listener;
        // The callback and client fields are overwritten, so only the registration from the latest
        // call can be removed by stopUpdates.
        callback = new SoftLocationCallback(this);
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        LocationRequest mLocationRequest = createLocationRequest();
        // A null Looper makes results arrive on the calling thread's looper.
        fusedLocationClient.requestLocationUpdates(mLocationRequest, callback, null);
    }

    public interface LocationListener {
        void onLocationReceived(LocationResult result);
    }

}
