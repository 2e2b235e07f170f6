/*
 * Takes the result of getCurrentLocation, a fix or null, and finishes the request with it.
 */
package unnamed;

import android.location.Location;
import android.os.Handler;

import java.util.function.Consumer;

import kotlin.jvm.internal.Ref;

public final class CurrentLocationConsumer implements Consumer<Location> {
    public final Ref.BooleanRef state;
    public final Handler handler;
    public final LocationFixCallback cb;

    public CurrentLocationConsumer(Ref.BooleanRef state, Handler handler, LocationFixCallback cb) {
        this.state = state;
        this.handler = handler;
        this.cb = cb;
    }

    @Override
    public void accept(Location location) {
        DeviceApiHandler.finishOnce(state, handler, cb, location);
    }
}
