/*
 * Location callback that forwards availability changes and location results to another callback
 * held through a SoftReference. Registering this wrapper with a location client therefore does not
 * by itself keep the wrapped callback reachable, and once that callback has been collected, events
 * are silently dropped.
 */
package commentary.bible;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

public class SoftLocationCallback extends LocationCallback {

    private final SoftReference<LocationCallback> callbackRef;

    public SoftLocationCallback(LocationCallback callback) {
        callbackRef = new SoftReference<>(callback);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        // Read once per event, so the null check and the call use the same reference.
        LocationCallback callback = callbackRef.get();
        if(callback != null)
            callback.onLocationAvailability(locationAvailability);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        LocationCallback callback = callbackRef.get();
        if(callback != null)
            callback.onLocationResult(locationResult);
    }
}
