/*
 * The example: does the part of the app's UI layer (not in this code) under Robolectric, which
 * plays the device. Run it with `mvn -B -Pexample test`. The calendar is the stand-in in stubs/.
 */
package dev.ralreren.ralreren_app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.CalendarContract;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import calendar.CalendarProviderStub;
import unnamed.ApiCall;
import unnamed.DeviceApiHandler;
import unnamed.ResultCallback;

/**
 * Prints every step of the run instead of asserting, so the output can be read as a walk through
 * the app under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * The handler is built on the Robolectric application, so its calls see the permissions,
     * content provider and location service that run() sets up on that same object.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceApiHandler device = new DeviceApiHandler(app);

    /**
     * keysAndValues alternate key and value: send("x", "a", 1, "b", 2) gives {a=1, b=2}. An odd
     * count throws ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
     */
    private void send(String method, Object... keysAndValues) {
        // A LinkedHashMap keeps the arguments in call order in the printed line.
        Map<String, Object> args = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        System.out.println("> " + method + " " + args);
        device.handle(new ApiCall(method, args), new ResultCallback() {
            @Override
            public void success(Object result) {
                System.out.println("< " + result);
            }

            @Override
            public void unsupported() {
                System.out.println("< unsupported");
            }
        });
        // Runs whatever was queued on the main looper, so a reply posted later still prints before
        // the next call is sent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() {
        System.out.println("== start");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.getApplication().getClass().getSimpleName() + " started "
                + activity.getClass().getSimpleName());
        // Prints lines written under Logger's tag, such as LifecycleReporter's "MainActivity
        // onStart".
        ShadowLog.getLogsForTag("RALREREN").forEach(log -> System.out.println("log: " + log.msg));

        System.out.println("== device calls");
        // Granted before any device call, so the calendar and location calls run with these
        // permissions held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Routes every resolver call on the calendar authority to the stub provider.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        ContentValues calendar = new ContentValues();
        // One primary calendar with owner access gives the following writes a calendar to land in.
        calendar.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
        calendar.put(CalendarContract.Calendars.IS_PRIMARY, 1);
        app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
        long now = System.currentTimeMillis();
        // The first event has no end; the second ends 60 s after it starts.
        send("device_calendar_write", "title", "站会", "start", now + 60_000L, "location", "三楼");
        send("device_calendar_write", "title", "午饭", "start", now + 120_000L, "end", now + 180_000L);
        // The window from now to now + 3,600,000 ms (one hour) covers both events, at +1 and +2
        // minutes.
        send("device_calendar_read", "from", now, "to", now + 3_600_000L);
        send("device_alarm_set", "time", "7:30", "label", "起床");
        // device_alarm_set starts an activity; this pops its intent, and a null here would throw
        // on getAction.
        Intent alarm = shadowOf(app).getNextStartedActivity();
        System.out.println("started " + alarm.getAction() + " " + alarm.getExtras());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12f);
        fix.setTime(now);
        // A last-known GPS fix lets device_location_get answer without waiting for a live update.
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        send("device_location_get", "accuracy", "high");
        send("device_torch_on");

        System.out.println("== keep-alive");
        // A generation lease and then a task lease: each raises outstandingStarts and queues a
        // start intent.
        GenerationService.Companion.startLease(app, false);
        GenerationService.Companion.startLease(app, true);
        ServiceController<GenerationService> service = Robolectric.buildService(GenerationService.class).create();
        // Delivers every queued start to the one created service, in order, until the queue is
        // empty.
        for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(start).startCommand(0, 1);
        }
        // With both leases held, the notification text is buildNotification's combined text.
        Notification ongoing = shadowOf(service.get()).getLastForegroundNotification();
        System.out.println("notification: " + ongoing.extras.getString(Notification.EXTRA_TEXT));
        GenerationService.Companion.releaseLease(false);
        GenerationService.Companion.releaseLease(true);
        // Once both leases are released and no starts are outstanding, stopIfIdle calls stopSelf,
        // so this prints true.
        System.out.println("service stopped: " + shadowOf(service.get()).isStoppedBySelf());
    }
}
