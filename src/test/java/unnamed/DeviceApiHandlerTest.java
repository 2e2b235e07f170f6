/*
 * Drives DeviceApiHandler under Robolectric as the UI layer would, across its location, calendar
 * and alarm methods. Each call turns key/value pairs into an ApiCall, runs it on a fresh handler,
 * idles the main looper, and reads the newest reply from a shared ResultCallback. Calendars and
 * events live in the in-memory provider stub registered before each test, and fixes come from the
 * shadow LocationManager. All four permissions start granted, and single tests deny some of them.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import calendar.CalendarProviderStub;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class DeviceApiHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests go through this shadow to set cached fixes, simulate live ones or switch location off.
     */
    private final ShadowLocationManager location =
            shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * Every reply passed to success(), in arrival order. The callback is shared for the whole
     * test, so replies pile up across calls.
     */
    private final List<Map<String, Object>> replies = new ArrayList<>();
    private int unsupported;
    private final ResultCallback result = new ResultCallback() {
        @Override
        public void success(Object reply) {
            // Failures arrive here too, as maps with ok false and an error text.
            replies.add((Map<String, Object>) reply);
        }

        @Override
        public void unsupported() {
            unsupported++;
        }
    };

    @Before
    public void setUp() {
        // Registered before each test, so each test starts with empty calendar tables under the
        // real calendar authority.
        Robolectric.setupContentProvider(CalendarProviderStub.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
    }

    /** Sends one call as the UI layer does and returns the newest reply. */
    private Map<String, Object> call(String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        // Pairs are read two at a time, so call(m, "start", 1L) sends {start=1}. The varargs count
        // must be even.
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        // A new handler is made each time, so only the shared callback links one call to the next.
        new DeviceApiHandler(app).handle(new ApiCall(method, args), result);
        // Runs the main-looper tasks that are already due, so a reply posted there lands before
        // the method returns. Delayed tasks such as a timeout stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null while nothing has replied, as while a live fix is pending. Otherwise it
        // returns the latest reply, which may belong to an earlier call.
        return replies.isEmpty() ? null : replies.get(replies.size() - 1);
    }

    /**
     * Fails the test unless ok is true, then unwraps the result map.
     */
    private static Map<String, Object> resultOf(Map<String, Object> reply) {
        assertEquals(true, reply.get("ok"));
        return (Map<String, Object>) reply.get("result");
    }

    private List<Map<String, Object>> read(Object... keysAndValues) {
        Map<String, Object> reply = call("device_calendar_read", keysAndValues);
        assertEquals(true, reply.get("ok"));
        return (List<Map<String, Object>>) reply.get("result");
    }

    /**
     * Coordinates and accuracy are fixed, and only provider and time differ, so the answered
     * timestamp shows which fix was used.
     */
    private static Location fix(String provider, long time) {
        Location loc = new Location(provider);
        loc.setLatitude(31.23);
        loc.setLongitude(121.47);
        loc.setAccuracy(20f);
        loc.setTime(time);
        return loc;
    }

    /**
     * Writes a calendar row straight to the stub and takes its id from the returned URI. Access
     * level and the primary flag decide which calendar the handler writes to.
     */
    private long addCalendar(int accessLevel, int primary) {
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, accessLevel);
        values.put(CalendarContract.Calendars.IS_PRIMARY, primary);
        return Long.parseLong(app.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values)
                .getLastPathSegment());
    }

    /**
     * The id is the string from a write result. The row must exist, because the result of
     * moveToFirst is not checked.
     */
    private long calendarOfEvent(Object id) {
        try (Cursor cur = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{CalendarContract.Events.CALENDAR_ID}, "_id=?", new String[]{(String) id}, null)) {
            cur.moveToFirst();
            return cur.getLong(0);
        }
    }

    /**
     * The network fix is the newer one (2000 against 1000), and it is the one answered. coarse
     * then turns true when the mode is ' Coarse ', spaces and capital letter included. It also
     * turns true when only fine permission is denied, and the call still succeeds.
     */
    @Test
    public void cachedFixIsAnsweredAndMarkedCoarseWhenFineIsMissingOrCoarseIsAsked() {
        location.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER, 1000L));
        location.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 2000L));

        Map<String, Object> fine = resultOf(call("device_location_get"));
        assertEquals(31.23, fine.get("lat"));
        assertEquals(121.47, fine.get("lng"));
        assertEquals(20.0, fine.get("accuracy"));
        assertEquals(2000L, fine.get("timestamp"));
        assertEquals(false, fine.get("coarse"));

        assertEquals(true, resultOf(call("device_location_get", "mode", " Coarse ")).get("coarse"));
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, resultOf(call("device_location_get")).get("coarse"));
    }

    @Test
    public void withoutCachedFixALiveFixIsRequestedAndAnsweredOnce() {
        // With no cached fix, nothing is answered at once and the handler waits for a live update.
        call("device_location_get");
        assertTrue(replies.isEmpty());

        // Of the providers that the code asks for, Robolectric enables GPS alone.
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 3000L));
        // Eleven seconds is past the timeout seen in the next test, yet exactly one reply exists,
        // so no failure followed the fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));

        assertEquals(1, replies.size());
        assertEquals(3000L, resultOf(replies.get(0)).get("timestamp"));
    }

    @Test
    public void liveRequestWithoutFixTimesOutWithOneFailure() {
        call("device_location_get");
        // The timeout falls within these ten seconds. The fix that arrives afterwards adds no
        // second reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        location.simulateLocation(fix(LocationManager.GPS_PROVIDER, 3000L));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, replies.size());
        assertEquals(false, replies.get(0).get("ok"));
        assertEquals("无法获取位置", replies.get(0).get("error"));
    }

    @Test
    public void locationSwitchedOffIsReported() {
        // With location switched off, the call answers at once with its own error text.
        location.setLocationEnabled(false);
        assertEquals("定位服务未开启", call("device_location_get").get("error"));
    }

    @Test
    public void eachCallWithoutItsPermissionIsDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        // start is supplied to every method, so for the calendar calls permission is the only
        // thing missing.
        for (String method : new String[]{"device_location_get", "device_calendar_read", "device_calendar_write"}) {
            Map<String, Object> reply = call(method, "start", 1700000000L);
            assertEquals(false, reply.get("ok"));
            assertEquals("权限被拒绝", reply.get("error"));
        }
    }

    @Test
    public void writeFillsTheEventFromItsAliasesIntoThePrimaryWritableCalendar() {
        // The read-only primary calendar is skipped. Of the two writable calendars, the event goes
        // to the primary one.
        addCalendar(CalendarContract.Calendars.CAL_ACCESS_READ, 1);
        addCalendar(CalendarContract.Calendars.CAL_ACCESS_OWNER, 0);
        long primary = addCalendar(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR, 1);

        // begin stands in for start, and the title is trimmed. The string 1700000000 is stored as
        // dtstart 1700000000000. With no end given, dtend is one hour later: 1700000000000 +
        // 3600000 = 1700003600000.
        Map<String, Object> written = resultOf(call("device_calendar_write",
                "title", "  牙医  ", "begin", "1700000000", "description", "复诊", "allDay", "0"));
        assertEquals(true, written.get("created"));

        try (Cursor cur = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[]{
                "calendar_id", "title", "dtstart", "dtend", "eventTimezone", "description", "allDay"},
                "_id=?", new String[]{(String) written.get("id")}, null)) {
            assertTrue(cur.moveToFirst());
            assertEquals(primary, cur.getLong(0));
            assertEquals("牙医", cur.getString(1));
            assertEquals(1700000000000L, cur.getLong(2));
            assertEquals(1700003600000L, cur.getLong(3));
            // The event time zone is the device default.
            assertEquals(TimeZone.getDefault().getID(), cur.getString(4));
            assertEquals("复诊", cur.getString(5));
            assertEquals(0, cur.getInt(6));
        }
    }

    @Test
    public void numericCalendarIdIsUsedAndAnyOtherIsLookedUp() {
        long writable = addCalendar(CalendarContract.Calendars.CAL_ACCESS_OWNER, 0);

        // calendar_id "42" parses as a number and is stored as given, though no calendar 42 was
        // inserted. The stub keeps no link between its tables.
        Object given = resultOf(call("device_calendar_write", "start", 1700000000000L, "calendar_id", "42")).get("id");
        assertEquals(42L, calendarOfEvent(given));
        // calendarId is accepted too, but "abc" is not a number, so the handler picks the writable
        // calendar itself.
        Object bad = resultOf(call("device_calendar_write", "start", 1700000000000L, "calendarId", "abc")).get("id");
        assertEquals(writable, calendarOfEvent(bad));
    }

    @Test
    public void writeWithoutStartOrWritableCalendarCreatesNothing() {
        addCalendar(CalendarContract.Calendars.CAL_ACCESS_READ, 1);
        // Without start or begin, nothing is written and this error comes back.
        assertEquals("缺少开始时间", call("device_calendar_write", "title", "x").get("error"));
        // Here a start is given but the only calendar is read-only, and the write fails.
        assertEquals(false, call("device_calendar_write", "start", "2024-05-01T09:00:00Z").get("ok"));
    }

    @Test
    public void readGivesTheInstancesOverlappingTheWindowByBeginFilteredByQuery() {
        long cal = addCalendar(CalendarContract.Calendars.CAL_ACCESS_OWNER, 1);
        call("device_calendar_write", "title", "Dentist", "start", 2000L, "end", 3000L, "location", "诊所");
        call("device_calendar_write", "title", "Team sync", "start", 1000L, "end", 1500L);
        call("device_calendar_write", "title", "team lunch", "start", 5000L, "end", 6000L);

        // from and to set the window 1200 to 4000. Team sync (1000 to 1500) begins before the
        // window but ends inside it, so overlap decides inclusion. team lunch at 5000 is left out.
        // Results are ordered by begin, 1000 then 2000.
        List<Map<String, Object>> all = read("from", 1200L, "to", 4000L);
        assertEquals(2, all.size());
        assertEquals("Team sync", all.get(0).get("title"));
        // A write without a location reads back as an empty string, not null.
        assertEquals("", all.get(0).get("location"));
        assertEquals("Dentist", all.get(1).get("title"));
        assertEquals(2000L, all.get(1).get("start"));
        assertEquals("诊所", all.get(1).get("location"));

        // start and end also set the window. The query ' TEAM ' matches both team titles despite
        // the spaces and case, and it drops Dentist.
        List<Map<String, Object>> team = read("start", 0L, "end", 9000L, "query", " TEAM ");
        assertEquals(2, team.size());
        assertEquals("team lunch", team.get(1).get("title"));
    }

    @Test
    public void namedRangeCoversTomorrowOnly() {
        addCalendar(CalendarContract.Calendars.CAL_ACCESS_OWNER, 1);
        ZoneId zone = ZoneId.systemDefault();
        // The two events fall at today's noon and 86,400,000 ms (24 hours) later. Noon keeps each
        // event well inside its own day, so the named range returns only the second event.
        long todayNoon = LocalDate.now(zone).atTime(12, 0).atZone(zone).toInstant().toEpochMilli();
        call("device_calendar_write", "title", "今天", "start", todayNoon);
        call("device_calendar_write", "title", "明天", "start", todayNoon + 86_400_000L);

        List<Map<String, Object>> tomorrow = read("range", "明天");
        assertEquals(1, tomorrow.size());
        assertEquals("明天", tomorrow.get(0).get("title"));
    }

    @Test
    public void alarmFromATimeStringStartsTheSetAlarmIntent() {
        Map<String, Object> reply = call("device_alarm_set", "time", "明早 7:30", "label", "起床");
        assertEquals(true, resultOf(reply).get("ok"));

        // The shadow records the started activity instead of launching it, and reading it takes it
        // off the queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmClock.ACTION_SET_ALARM, intent.getAction());
        assertEquals(7, intent.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(30, intent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("起床", intent.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertTrue(intent.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false));
    }

    @Test
    public void alarmNumbersWinOverTheTimeStringAndNoTimeStartsNothing() {
        // hours "9" overrides the hour in "08：05", which uses a full-width colon, while the minute
        // 5 still comes from the string. title becomes the message, and skip_ui "false" turns
        // skipping off.
        call("device_alarm_set", "hours", "9", "clock", "08：05", "title", "开会", "skip_ui", "false");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(9, intent.getIntExtra(AlarmClock.EXTRA_HOUR, -1));
        assertEquals(5, intent.getIntExtra(AlarmClock.EXTRA_MINUTES, -1));
        assertEquals("开会", intent.getStringExtra(AlarmClock.EXTRA_MESSAGE));
        assertTrue(!intent.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, true));

        // hour 7 is given, but "soon" is no clock time, and the call fails with the missing-time
        // error.
        assertEquals("缺少闹钟时间", call("device_alarm_set", "hour", 7, "time", "soon").get("error"));
        // The earlier intent was already taken off the queue, so null means this call started
        // nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unknownMethodIsUnsupported() {
        // An unknown method goes only to unsupported(), with no reply. A null argument map is
        // accepted for it.
        new DeviceApiHandler(app).handle(new ApiCall("device_torch_on", null), result);
        assertEquals(1, unsupported);
        assertTrue(replies.isEmpty());
    }
}
