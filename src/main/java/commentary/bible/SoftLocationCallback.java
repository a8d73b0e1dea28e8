package commentary.bible;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.lang.ref.SoftReference;

/**
 * Forwards location events to a softly held callback, so the registration does not keep the target
 * strongly reachable. Once the target is collected, events are dropped silently.
 */
public class SoftLocationCallback extends LocationCallback {

    private final SoftReference<LocationCallback> callbackRef;

    public SoftLocationCallback(LocationCallback callback) {
        callbackRef = new SoftReference<>(callback);
    }

    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        super.onLocationAvailability(locationAvailability);
        if(callbackRef.get() != null)
            callbackRef.get().onLocationAvailability(locationAvailability);
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        super.onLocationResult(locationResult);
        if(callbackRef.get() != null)
            callbackRef.get().onLocationResult(locationResult);
    }
}
