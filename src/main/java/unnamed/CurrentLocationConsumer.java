/*
 * Takes the result of getCurrentLocation, a fix or null, and finishes the request with it.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import java.util.function.Consumer;

public final class CurrentLocationConsumer implements Consumer<Location> {
    public final wd0 state;
    public final Handler handler;
    public final dv cb;

    public CurrentLocationConsumer(wd0 state, Handler handler, dv cb) {
        this.state = state;
        this.handler = handler;
        this.cb = cb;
    }

    @Override
    public void accept(Location location) {
        DeviceApiHandler.finishOnce(state, handler, cb, location);
    }
}
