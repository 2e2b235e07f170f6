/*
 * Turns the outcome of a live location request into the one reply of device_location_get.
 */
package unnamed;

import android.location.Location;

public final class LocationRequestCallback implements dv {
    public final DeviceApiHandler handler;
    public final boolean fineGranted;
    public final String accuracy;
    public final wd0 state;
    public final ResultCallback result;

    public LocationRequestCallback(DeviceApiHandler handler, boolean fineGranted, String accuracy, wd0 state, ResultCallback result) {
        this.handler = handler;
        this.fineGranted = fineGranted;
        this.accuracy = accuracy;
        this.state = state;
        this.result = result;
    }

    @Override
    public void h(Location location) {
        if (location == null) {
            DeviceApiHandler.replyOnce(state, result, z30.f0(new j90[]{
                new j90("ok", false),
                new j90("error", "无法获取位置")
            }));
            return;
        }
        DeviceApiHandler.replyOnce(state, result,
                DeviceApiHandler.locationToMap(location, !fineGranted || accuracy.equals("coarse")));
    }
}
