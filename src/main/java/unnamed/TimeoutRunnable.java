/*
 * The timeout of a requestSingleUpdate request: removes its listener and finishes with no fix.
 */
package unnamed;

import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;

import kotlin.jvm.internal.Ref;

public final class TimeoutRunnable implements Runnable {
    public final LocationManager lm;
    public final LocationListener listener;
    public final Ref.BooleanRef state;
    public final Handler handler;
    public final LocationFixCallback cb;

    public TimeoutRunnable(LocationManager lm, LocationListener listener, Ref.BooleanRef state, Handler handler, LocationFixCallback cb, int kind) {
        // kind is only passed through by the caller; this timeout needs nothing from it.
        this.lm = lm;
        this.listener = listener;
        this.state = state;
        this.handler = handler;
        this.cb = cb;
    }

    @Override
    public void run() {
        lm.removeUpdates(listener);
        DeviceApiHandler.finishOnce(state, handler, cb, null);
    }
}
