/*
 * Takes the one fix of a requestSingleUpdate and finishes the request with it.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

public final class SingleLocationListener implements LocationListener {
    public final LocationManager lm;
    public final wd0 state;
    public final Handler handler;
    public final dv cb;

    public SingleLocationListener(LocationManager lm, wd0 state, Handler handler, dv cb) {
        this.lm = lm;
        this.state = state;
        this.handler = handler;
        this.cb = cb;
    }

    @Override
    public void onLocationChanged(Location location) {
        lm.removeUpdates(this);
        DeviceApiHandler.finishOnce(state, handler, cb, location);
    }
}
