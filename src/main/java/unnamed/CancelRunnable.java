/*
 * The timeout of a getCurrentLocation request: cancels it and finishes with no fix.
 */
package unnamed;

import android.os.CancellationSignal;
import android.os.Handler;

import kotlin.jvm.internal.Ref;

public final class CancelRunnable implements Runnable {
    public final CancellationSignal signal;
    public final Ref.BooleanRef state;
    public final Handler handler;
    public final LocationFixCallback cb;

    public CancelRunnable(CancellationSignal signal, Ref.BooleanRef state, Handler handler, LocationFixCallback cb, int kind) {
        // kind is only passed through by the caller; this timeout needs nothing from it.
        this.signal = signal;
        this.state = state;
        this.handler = handler;
        this.cb = cb;
    }

    @Override
    public void run() {
        signal.cancel();
        DeviceApiHandler.finishOnce(state, handler, cb, null);
    }
}
