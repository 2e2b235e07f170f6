/*
 * Takes the one fix of a requestSingleUpdate and finishes the request with it.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import kotlin.jvm.internal.Ref;

/**
 * Shares state, handler and cb with the TimeoutRunnable of the same request, so the fix and the
 * timeout both finish through the same finishOnce state.
 */
public final class SingleLocationListener implements LocationListener {
    public final LocationManager lm;
    public final Ref.BooleanRef state;
    public final Handler handler;
    public final LocationFixCallback cb;

    public SingleLocationListener(LocationManager lm, Ref.BooleanRef state, Handler handler, LocationFixCallback cb) {
        this.lm = lm;
        this.state = state;
        this.handler = handler;
        this.cb = cb;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unregisters itself before finishing, so no later fix reaches this listener; then it
        // passes the fix where the timeout passes null.
        lm.removeUpdates(this);
        DeviceApiHandler.finishOnce(state, handler, cb, location);
    }
}
