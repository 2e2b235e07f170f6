/*
 * Turns the outcome of a live location request into the one reply of device_location_get.
 */
package unnamed;

import android.location.Location;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;

/**
 * Receives what finishOnce passes on: null from either timeout, or a fix. It sends exactly one
 * reply through replyOnce with the request's shared state.
 */
public final class LocationRequestCallback implements LocationFixCallback {
    public final DeviceApiHandler handler;
    public final boolean fineGranted;
    public final String accuracy;
    public final Ref.BooleanRef state;
    public final ResultCallback result;

    public LocationRequestCallback(DeviceApiHandler handler, boolean fineGranted, String accuracy, Ref.BooleanRef state, ResultCallback result) {
        this.handler = handler;
        this.fineGranted = fineGranted;
        this.accuracy = accuracy;
        this.state = state;
        this.result = result;
    }

    @Override
    public void onFix(Location location) {
        // A null fix becomes a map with ok false and an error message, not an unsupported reply.
        if (location == null) {
            DeviceApiHandler.replyOnce(state, result, MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", "无法获取位置")
            }));
            return;
        }
        // The reply is coarse when fine location was not granted or the caller asked for "coarse".
        // With fine granted and "high" it is precise. accuracy is only read when fine is granted,
        // and a null value then throws NullPointerException.
        DeviceApiHandler.replyOnce(state, result,
                DeviceApiHandler.locationToMap(location, !fineGranted || accuracy.equals("coarse")));
    }
}
