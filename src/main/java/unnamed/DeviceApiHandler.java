/*
 * Dispatches device API calls by method name to location lookup, calendar reading, calendar
 * writing and alarm setting, and answers every call through a ResultCallback with an "ok" flag
 * plus either "result" or "error". Calendar and alarm work runs synchronously inside handle, while
 * location replies later from callbacks guarded by a one-shot flag so the caller is answered
 * exactly once. The calendar and alarm paths accept loosely typed arguments under several alias
 * keys, and toEpochMillis, getInt and getBoolean turn them into times, integers and booleans.
 * Failures are caught in handle and turned into ok=false replies rather than thrown.
 */
package unnamed;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import java.io.IOException;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

/**
 * Holds only the Context it was built with, so one instance can serve many calls; each location
 * request keeps its own state objects.
 */
public final class DeviceApiHandler implements ApiHandler {

    public final Context context;

    public DeviceApiHandler(Context context) {
        this.context = context;
    }

    /**
     * Every outcome except an unknown method goes through result.success, with errors carried as
     * ok=false. NumberFormatException from Long.parseLong or Integer.parseInt is an
     * IllegalArgumentException, so it lands in the second catch with its own message.
     */
    @Override
    public final void handle(ApiCall call, ResultCallback result) {
        try {
            switch (call.method) {
                // Location is the only case that gets result directly, because its reply may come
                // later from a callback instead of before handle returns.
                case "device_location_get":
                    handleGetLocation(call, result);
                    break;
                case "device_calendar_read":
                    result.success(MapsKt.mapOf(new Pair[]{
                        new Pair("ok", true),
                        new Pair("result", handleReadCalendar(call))
                    }));
                    break;
                case "device_calendar_write":
                    result.success(MapsKt.mapOf(new Pair[]{
                        new Pair("ok", true),
                        new Pair("result", handleWriteCalendar(call))
                    }));
                    break;
                // A missing time reaches the IllegalArgumentException catch with its message.
                case "device_alarm_set":
                    handleSetAlarm(call);
                    result.success(MapsKt.mapOf(new Pair[]{
                        new Pair("ok", true),
                        new Pair("result", Collections.singletonMap("ok", true))
                    }));
                    break;
                // Methods not listed here get unsupported rather than an ok=false map.
                default:
                    result.unsupported();
            }
        } catch (SecurityException e) {
            result.success(MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", "权限被拒绝")
            }));
        } catch (IllegalArgumentException e) {
            // The exception message is sent back as the error text when it is non-null and not
            // blank; otherwise the fixed fallback text is used.
            String msg = e.getMessage();
            if (msg == null || StringsKt.isBlank(msg)) msg = "参数无效";
            result.success(MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", msg)
            }));
        } catch (ActivityNotFoundException e) {
            // startActivity in handleSetAlarm throws this when no activity accepts the set-alarm
            // intent.
            result.success(MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", "没有可用的时钟应用")
            }));
        } catch (Exception e) {
            result.success(MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", "执行失败")
            }));
        }
    }

    /**
     * Sends at most one reply per state: the first call sets state.element, and any later call
     * with the same state returns without touching result.
     */
    public static final void replyOnce(Ref.BooleanRef state, ResultCallback result, Map<String, Object> map) {
        if (state.element) return;
        state.element = true;
        result.success(map);
    }

    /**
     * Tries a cached fix first and only then starts a live request. Every early exit goes through
     * replyOnce with the same state that is later passed to LocationRequestCallback, so a failure
     * here and a late callback cannot both reply.
     */
    public final void handleGetLocation(ApiCall call, ResultCallback result) {
        Ref.BooleanRef state = new Ref.BooleanRef();

        try {
            String accuracy;

            // "accuracy" wins over "mode", and "medium" is used when neither is a String. Only the
            // value "coarse" changes the outcome, through the coarse flag in locationToMap.
            Object a = call.get("accuracy");
            if (a instanceof String) accuracy = (String) a;
            else {
                Object m = call.get("mode");
                accuracy = m instanceof String ? (String) m : "medium";
            }
            accuracy = StringsKt.trim(accuracy).toString().toLowerCase(Locale.ROOT);

            final boolean fineGranted = context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            final boolean coarseGranted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // Either fine or coarse permission is enough to go on. fineGranted is kept because it
            // also decides the coarse flag and whether GPS may be asked for.
            if (!fineGranted && !coarseGranted) {
                replyOnce(state, result, MapsKt.mapOf(new Pair[]{
                    new Pair("ok", false),
                    new Pair("error", "权限被拒绝")
                }));
                return;
            }

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Stops early when location is switched off, rather than waiting out a request that
            // can produce nothing.
            if (!isAnyProviderEnabled(lm)) {
                replyOnce(state, result, MapsKt.mapOf(new Pair[]{
                    new Pair("ok", false),
                    new Pair("error", "定位服务未开启")
                }));
                return;
            }

            Location best = getBestLastKnownLocation(lm);
            if (best != null) {
                // A cached fix is marked coarse when fine permission is missing or coarse was
                // asked for, so the caller never sees coarse=false without fine permission.
                replyOnce(state, result, locationToMap(best, !fineGranted || accuracy.equals("coarse")));
                return;
            }

            // t0 is read just before remaining, so remaining starts near the full 15000 ms before
            // it is held between 1000 and 10000.
            long t0 = SystemClock.elapsedRealtime();
            long remaining = 15000L - (SystemClock.elapsedRealtime() - t0);
            long timeout = RangesKt.coerceIn(remaining, 1000L, 10000L);

            // From here the reply comes from LocationRequestCallback, which gets the same state
            // and result so replyOnce still guards it.
            requestLocationUpdate(lm, fineGranted, timeout, new LocationRequestCallback(this, fineGranted, accuracy, state, result));

        } catch (SecurityException e) {
            replyOnce(state, result, MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", "权限被拒绝")
            }));
        } catch (Exception e) {
            replyOnce(state, result, MapsKt.mapOf(new Pair[]{
                new Pair("ok", false),
                new Pair("error", "执行失败")
            }));
        }
    }

    /**
     * From API 28 the system-wide location switch decides. Older devices fall back to asking
     * individual providers.
     */
    public static boolean isAnyProviderEnabled(LocationManager lm) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) return lm.isLocationEnabled();

        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
            || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && lm.isProviderEnabled(LocationManager.FUSED_PROVIDER);
    }

    /**
     * Returns the newest cached fix from fused (API 31+), network, GPS and passive providers, or
     * null when none has one. A provider that throws, for example for lack of permission, is
     * skipped instead of ending the search.
     */
    public static Location getBestLastKnownLocation(LocationManager lm) {
        List<String> order = CollectionsKt.createListBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) order.add(LocationManager.FUSED_PROVIDER);
        order.add(LocationManager.NETWORK_PROVIDER);
        order.add(LocationManager.GPS_PROVIDER);
        order.add(LocationManager.PASSIVE_PROVIDER);

        List<String> providers = CollectionsKt.build(order);

        Location best = null;
        // The LinkedHashSet drops duplicates and keeps the order above, so on equal timestamps the
        // provider seen first wins, because the comparison below is strict.
        for (String p : CollectionsKt.toList(new LinkedHashSet<>(providers))) {
            Location loc = null;
            try { loc = lm.getLastKnownLocation(p); } catch (Exception ignored) {}
            if (loc == null) continue;
            if (best == null || loc.getTime() > best.getTime()) best = loc;
        }
        return best;
    }

    /**
     * Wraps the fix in the same ok/result shape that handle uses for the other methods. accuracy
     * is widened from float to double and timestamp is the fix time in milliseconds.
     */
    public static Map<String, Object> locationToMap(Location loc, boolean coarse) {
        Map r = MapsKt.mapOf(new Pair[]{
            new Pair("lat", loc.getLatitude()),
            new Pair("lng", loc.getLongitude()),
            new Pair("accuracy", (double) loc.getAccuracy()),
            new Pair("timestamp", loc.getTime()),
            new Pair("coarse", coarse)
        });

        return MapsKt.mapOf(new Pair[]{
            new Pair("ok", true),
            new Pair("result", r)
        });
    }

    /**
     * Asks for one live fix and ends by calling finishOnce, either with the fix or with null on
     * timeout, cancellation, no usable provider or any exception. This state is separate from the
     * reply state in handleGetLocation; it only stops the request from finishing twice.
     */
    public static void requestLocationUpdate(LocationManager lm, boolean fineGranted, long timeout, LocationRequestCallback cb) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Ref.BooleanRef state = new Ref.BooleanRef();

        // Provider priority is fused (API 31+), then network, then GPS only with fine permission.
        // The first enabled one is chosen, and a provider whose check throws counts as disabled.
        List<String> providers = CollectionsKt.createListBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) providers.add(LocationManager.FUSED_PROVIDER);
        providers.add(LocationManager.NETWORK_PROVIDER);
        if (fineGranted) providers.add(LocationManager.GPS_PROVIDER);

        String chosen = null;
        for (String p : CollectionsKt.build(providers)) {
            boolean enabled = false;
            try { enabled = lm.isProviderEnabled(p); } catch (Exception ignored) {}
            if (enabled) { chosen = p; break; }
        }

        // With no enabled provider the callback is told null at once instead of waiting for the
        // timeout.
        if (chosen == null) {
            finishOnce(state, mainHandler, cb, null);
            return;
        }

        // Runs the getCurrentLocation result on the main thread, the same thread as the timeout
        // runnables, so state.element is only touched from one thread on these paths.
        HandlerExecutor mainExecutor = new HandlerExecutor(mainHandler);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CancellationSignal signal = new CancellationSignal();

                // The timeout is posted before the request starts, so it is already pending
                // whenever the result arrives. finishOnce removes it through
                // removeCallbacksAndMessages on this Handler.
                mainHandler.postDelayed(new CancelRunnable(signal, state, mainHandler, cb, 2), timeout);

                lm.getCurrentLocation(chosen, signal, mainExecutor, new CurrentLocationConsumer(state, mainHandler, cb));
            } else {
                // Before API 30 the request uses the Criteria below instead of the chosen
                // provider; chosen only confirms that some provider is enabled.
                @SuppressWarnings("deprecation")
                final SingleLocationListener listener = new SingleLocationListener(lm, state, mainHandler, cb);

                // On timeout this runnable gets the LocationManager and the listener, in addition
                // to the finish arguments.
                mainHandler.postDelayed(new TimeoutRunnable(lm, listener, state, mainHandler, cb, 0), timeout);

                // Coarse accuracy and medium power are asked for here whether or not fine
                // permission was granted.
                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                criteria.setPowerRequirement(Criteria.POWER_MEDIUM);

                lm.requestSingleUpdate(criteria, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            finishOnce(state, mainHandler, cb, null);
        } catch (Exception e) {
            finishOnce(state, mainHandler, cb, null);
        }
    }

    /**
     * Finishes a request at most once. It clears every callback still posted on this Handler,
     * including the pending timeout, and then passes the fix or null to cb.onFix. The Handler is
     * created per request, so only that request's posts are removed.
     */
    public static final void finishOnce(Ref.BooleanRef state, Handler handler, LocationFixCallback cb, Location loc) {
        if (state.element) return;
        state.element = true;
        handler.removeCallbacksAndMessages(null);
        cb.onFix(loc);
    }

    /**
     * Needs READ_CALENDAR and throws SecurityException without it, which handle reports as
     * permission denied. It returns every event instance overlapping the window, ordered by begin
     * time, and optionally filtered by title.
     */
    public final ArrayList<Map<String, Object>> handleReadCalendar(ApiCall call) throws IOException {
        if (context.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }

        // Alias order matters: "from" beats "start", which beats "begin". "to" beats "end". A
        // value toEpochMillis cannot read counts as missing.
        Object fromAny = call.get("from");
        if (fromAny == null) fromAny = call.get("start");
        if (fromAny == null) fromAny = call.get("begin");

        Long fromMs = toEpochMillis(fromAny);

        Object toAny = call.get("to");
        if (toAny == null) toAny = call.get("end");

        Long toMs = toEpochMillis(toAny);

        Pair range;
        // Only when both ends parse is the window taken as given. Otherwise a named range fills in
        // whichever end is missing.
        if (fromMs != null && toMs != null) {
            range = new Pair(fromMs, toMs);
        } else {
            ZoneId zone = ZoneId.systemDefault();
            LocalDate today = LocalDate.now(zone);

            String mode;
            Object m = call.get("range");
            if (m instanceof String) mode = (String) m;
            else {
                Object l = call.get("label");
                mode = l instanceof String ? (String) l : "today";
            }
            mode = StringsKt.trim(mode).toString().toLowerCase(Locale.ROOT);

            LocalDate start, end;
            // Ranges run from midnight to midnight in the system zone. "tomorrow" covers day+1 to
            // day+2, "week" covers today to day+7, and any other text, including the default
            // "today", covers today to day+1.
            switch (mode) {
                case "tomorrow":
                case "明天": {
                    start = today.plusDays(1);
                    end = today.plusDays(2);
                    break;
                }
                case "week":
                case "this_week":
                case "本周": {
                    start = today;
                    end = today.plusDays(7);
                    break;
                }
                default: {
                    start = today;
                    end = today.plusDays(1);
                    break;
                }
            }

            // A single parsed end still wins. For example, "from" alone with mode "today" keeps
            // that from value and ends at tomorrow's midnight.
            long s = fromMs != null ? fromMs : start.atStartOfDay(zone).toInstant().toEpochMilli();
            long e = toMs != null ? toMs : end.atStartOfDay(zone).toInstant().toEpochMilli();
            range = new Pair(s, e);
        }

        long s = ((Number) range.getFirst()).longValue();
        long e = ((Number) range.getSecond()).longValue();

        // The Instances URI carries the window as two path segments, begin then end in epoch
        // milliseconds, so no selection clause is needed.
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, s);
        ContentUris.appendId(builder, e);

        String[] proj = new String[]{
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.EVENT_LOCATION
        };

        ArrayList<Map<String, Object>> out = new ArrayList<>();

        // The column indices read below follow the order of proj. A null cursor gives an empty
        // list, and try-with-resources closes the cursor.
        try (Cursor cur = context.getContentResolver().query(builder.build(), proj, null, null, CalendarContract.Instances.BEGIN + " ASC")) {
            if (cur != null) {
                while (cur.moveToNext()) {
                    // Null title and location become empty strings, so later code can test titles
                    // without null checks. The id is returned as a string.
                    String title = cur.getString(1);
                    String loc = cur.getString(5);
                    out.add(MapsKt.mapOf(new Pair[]{
                        new Pair("id", String.valueOf(cur.getLong(0))),
                        new Pair("title", title != null ? title : ""),
                        new Pair("start", cur.getLong(2)),
                        new Pair("end", cur.getLong(3)),
                        new Pair("all_day", cur.getInt(4) == 1),
                        new Pair("location", loc != null ? loc : "")
                    }));
                }
            }
        }

        Object qAny = call.get("query");
        String q = qAny instanceof String ? (String) qAny : null;
        q = StringsKt.trim(q == null ? "" : q).toString();

        // No query returns every row. Otherwise rows are kept whose title contains the query,
        // ignoring case.
        if (q.length() == 0) return out;

        ArrayList<Map<String, Object>> filtered = new ArrayList<>();
        for (Map<String, Object> it : out) {
            Object titleObj = it.get("title");
            String t = titleObj instanceof String ? (String) titleObj : "";
            if (StringsKt.contains(t, q, true)) {
                filtered.add(it);
            }
        }
        return filtered;
    }

    /**
     * Needs WRITE_CALENDAR. Builds one Events row from aliased arguments and inserts it. It
     * throws after logging when the start is missing, no writable calendar exists or the insert
     * fails, and otherwise returns the new id with created=true.
     */
    public final Map<String, Object> handleWriteCalendar(ApiCall call) throws IOException {
        if (context.checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }

        ContentValues values = new ContentValues();

        // A missing, non-String or empty title after trimming falls back to the fixed default title,
        // so TITLE is always set.
        Object t = call.get("title");
        String title = (t instanceof String) ? StringsKt.trim((String) t).toString() : null;
        if (title != null && title.length() > 0) {
            values.put(CalendarContract.Events.TITLE, title);
        } else {
            values.put(CalendarContract.Events.TITLE, "日程");
        }

        // "notes" beats "description". A non-String value in either is ignored.
        Object n = call.get("notes");
        String notes = (n instanceof String) ? (String) n : null;
        if (notes == null) {
            Object d = call.get("description");
            notes = (d instanceof String) ? (String) d : null;
        }
        if (notes != null) values.put(CalendarContract.Events.DESCRIPTION, notes);

        Object l = call.get("location");
        String location = (l instanceof String) ? (String) l : null;
        if (location != null) values.put(CalendarContract.Events.EVENT_LOCATION, location);

        // "all_day" beats "allDay". When both are absent ALL_DAY is left unset.
        Boolean allDay = getBoolean(call, "all_day");
        if (allDay == null) allDay = getBoolean(call, "allDay");

        if (allDay != null) values.put(CalendarContract.Events.ALL_DAY, allDay ? 1 : 0);

        // Start aliases are "start", "begin" and "dtstart". End aliases are "end" and "dtend".
        Object sAny = call.get("start");
        if (sAny == null) sAny = call.get("begin");
        if (sAny == null) sAny = call.get("dtstart");

        Long sMs = toEpochMillis(sAny);

        Object eAny = call.get("end");
        if (eAny == null) eAny = call.get("dtend");

        Long eMs = toEpochMillis(eAny);

        if (sMs != null) values.put(CalendarContract.Events.DTSTART, sMs);
        if (eMs != null) values.put(CalendarContract.Events.DTEND, eMs);

        if (!values.containsKey(CalendarContract.Events.DTSTART)) {
            Logger.log("缺少开始时间");
            throw new IllegalArgumentException("缺少开始时间");
        }

        // A missing end defaults to start plus one hour. For example, start 1700000000 (seconds)
        // becomes 1700000000000 ms, so the end is 1700003600000.
        if (!values.containsKey(CalendarContract.Events.DTEND)) {
            long st = values.getAsLong(CalendarContract.Events.DTSTART) != null ? values.getAsLong(CalendarContract.Events.DTSTART) : System.currentTimeMillis();
            values.put(CalendarContract.Events.DTEND, st + 60L * 60L * 1000L);
        }

        Object tzAny = call.get("timezone");
        String tz = (tzAny instanceof String) ? (String) tzAny : null;
        if (tz != null) {
            values.put(CalendarContract.Events.EVENT_TIMEZONE, tz);
        }

        // An explicit calendar id skips the lookup. A numeric string is parsed with
        // Long.parseLong, and a parse failure reaches handle as an IllegalArgumentException.
        Object calIdAny = call.get("calendar_id");
        if (calIdAny == null) calIdAny = call.get("calendarId");

        long calendarId;
        if (calIdAny instanceof Number) {
            calendarId = ((Number) calIdAny).longValue();
        } else if (calIdAny instanceof String && StringsKt.toLongOrNull((String) calIdAny) != null) {
            calendarId = Long.parseLong((String) calIdAny);
        } else {
            // Only visible calendars are candidates.
            ContentResolver cr = context.getContentResolver();

            String[] proj = new String[]{
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.IS_PRIMARY
            };

            String sel = CalendarContract.Calendars.VISIBLE + "=1";

            try (Cursor cur = cr.query(CalendarContract.Calendars.CONTENT_URI, proj, sel, null, null)) {
                if (cur == null) {
                    Logger.log("没有可写入的日历");
                    throw new IllegalStateException("没有可写入的日历");
                }

                // The primary writable calendar wins, else the first writable one
                Long primaryId = null;

                while (cur.moveToNext()) {
                    long id = cur.getLong(0);
                    int access = cur.getInt(1);

                    // Calendars below contributor access are skipped because events cannot be
                    // added to them.
                    if (access < CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) continue;

                    // A NULL IS_PRIMARY counts as not primary.
                    boolean isPrimary = !cur.isNull(2) && cur.getInt(2) == 1;
                    if (isPrimary) {
                        primaryId = id;
                        break;
                    }

                    if (primaryId == null) primaryId = id;
                }

                if (primaryId == null) {
                    Logger.log("没有可写入的日历");
                    throw new IllegalStateException("没有可写入的日历");
                }

                calendarId = primaryId;
            }
        }

        values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

        // An explicit "timezone" string is stored as given. Otherwise the device default zone id
        // fills EVENT_TIMEZONE.
        if (!values.containsKey(CalendarContract.Events.EVENT_TIMEZONE)) {
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
        }

        Uri uri = context.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, values);
        if (uri == null) {
            Logger.log("未能写入日程");
            throw new IllegalStateException("未能写入日程");
        }

        // The new event id is the last segment of the returned URI. An empty string stands in when
        // that segment is null.
        String id = uri.getLastPathSegment();
        if (id == null) id = "";

        return MapsKt.mapOf(new Pair[]{
            new Pair("id", id),
            new Pair("created", true)
        });
    }

    /**
     * Turns a number or string into epoch milliseconds, or returns null. Numbers from 1000000000
     * up to but not including 10000000000 are read as seconds, so 1700000000 gives 1700000000000.
     * Any other number, such as 1700000000000 or 5, is returned unchanged as milliseconds.
     */
    public static Long toEpochMillis(Object time) {
        if (time instanceof Number) {
            long v = ((Number) time).longValue();
            // Ten-digit values are taken as seconds
            if (v >= 1_000_000_000L && v < 10_000_000_000L) return v * 1000L;
            return v;
        }

        // Only Number and String are understood. Booleans, maps and null all give null.
        if (!(time instanceof String)) return null;

        String s = StringsKt.trim((String) time).toString();

        // A numeric string goes back through the Number branch, so "1700000000" also gets the
        // seconds rule.
        Number num = StringsKt.toLongOrNull(s);
        if (num != null) {
            Long fixed = toEpochMillis(num.longValue());
            if (fixed != null) return fixed;
        }

        // Parsers are tried from most to least specific. Instant takes UTC "Z" text, ZonedDateTime
        // takes text with an offset or zone, and the last two read local text in the system zone,
        // a bare date being taken at its midnight.
        try { return Instant.parse(s).toEpochMilli(); } catch (DateTimeParseException ignored) {}
        try { return ZonedDateTime.parse(s).toInstant().toEpochMilli(); } catch (DateTimeParseException ignored) {}

        try {
            LocalDateTime ldt = LocalDateTime.parse(s, DateTimeFormatter.ISO_LOCAL_DATE_TIME);
            return ldt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {}

        try {
            LocalDate ld = LocalDate.parse(s);
            return ld.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (DateTimeParseException ignored) {}

        return null;
    }

    /**
     * Reads an int from a Number, truncated by intValue, or from a strict decimal string. It
     * returns null for empty, sign-only, non-digit or out-of-range text. Leading and trailing
     * spaces make the string invalid.
     */
    public static Integer getInt(ApiCall call, String key) {
        Object v = call.get(key);
        if (v == null) return null;
        if (v instanceof Number) return ((Number) v).intValue();
        if (v instanceof String) {
            String s = (String) v;
            int length = s.length();
            if (length == 0) return null;

            // Decimal parse accumulated as a negative value so Integer.MIN_VALUE fits
            int index;
            boolean negative;
            int limit = -Integer.MAX_VALUE;
            char first = s.charAt(0);
            // Only '+' and '-' are allowed below '0'. Any other leading character that is not a
            // digit is caught by the digit check.
            if (first < '0') {
                if (length == 1) return null;
                index = 1;
                if (first == '-') {
                    negative = true;
                    limit = Integer.MIN_VALUE;
                } else if (first == '+') {
                    negative = false;
                } else {
                    return null;
                }
            } else {
                index = 0;
                negative = false;
            }

            final int initialLimitBeforeMul = -59652323;
            int limitBeforeMul = initialLimitBeforeMul;
            int value = 0;
            for (; index < length; index++) {
                // Character.digit with radix 10 accepts any Unicode decimal digit, not just ASCII
                // 0-9.
                int digit = Character.digit((int) s.charAt(index), 10);
                if (digit < 0) return null;
                // Before each multiply the value is checked against a pre-multiply bound. On the
                // first crossing the bound is replaced by limit/10, and a second crossing means
                // overflow.
                if (value < limitBeforeMul) {
                    if (limitBeforeMul != initialLimitBeforeMul) return null;
                    limitBeforeMul = limit / 10;
                    if (value < limitBeforeMul) return null;
                }
                int multiplied = value * 10;
                // Checks the subtraction against limit so it cannot overflow. For "-2147483648"
                // the limit is Integer.MIN_VALUE and the value reaches exactly that, while
                // "2147483648" fails against -Integer.MAX_VALUE and returns null.
                if (multiplied < limit + digit) return null;
                value = multiplied - digit;
            }
            // The accumulated value is negative, so it is negated back for positive input.
            return negative ? value : -value;
        }
        return null;
    }

    /**
     * Returns null only when the key is absent or of another type. Any string other than exactly
     * "true" or "1", including "TRUE" or "yes", gives false rather than null.
     */
    public static Boolean getBoolean(ApiCall call, String key) {
        Object v = call.get(key);
        if (v == null) return null;
        if (v instanceof Boolean) return (Boolean) v;
        if (v instanceof Number) return ((Number) v).intValue() != 0;
        if (v instanceof String) {
            String s = (String) v;
            return s.equals("true") || s.equals("1");
        }
        return null;
    }

    /**
     * Fires the system set-alarm intent. It logs and throws when neither the numeric fields nor
     * the time string give both hour and minute. Hour and minute are passed on without range
     * checks.
     */
    public final void handleSetAlarm(ApiCall call) {
        Object labelAny = call.get("label");
        String label = labelAny instanceof String ? (String) labelAny : null;
        if (label == null) {
            Object messageAny = call.get("message");
            label = messageAny instanceof String ? (String) messageAny : null;
            if (label == null) {
                Object titleAny = call.get("title");
                label = titleAny instanceof String ? (String) titleAny : "";
            }
        }

        // skip_ui defaults to true, so the clock app is asked not to show its UI unless the caller
        // sends false.
        Boolean skipUi = getBoolean(call, "skip_ui");
        boolean skipUiFlag = skipUi != null ? skipUi : true;

        // Numeric fields win. A time string is parsed only to fill whichever of hour or minute is
        // still null.
        Integer hour = getInt(call, "hour");
        if (hour == null) hour = getInt(call, "hours");

        Integer minute = getInt(call, "minute");
        if (minute == null) {
            minute = getInt(call, "minutes");
            if (minute == null) minute = getInt(call, "min");
        }

        Object timeAny = call.get("time");
        String timeStr = timeAny instanceof String ? (String) timeAny : null;
        if (timeStr == null) {
            Object atAny = call.get("at");
            timeStr = atAny instanceof String ? (String) atAny : null;
            if (timeStr == null) {
                Object clockAny = call.get("clock");
                timeStr = clockAny instanceof String ? (String) clockAny : null;
            }
        }

        if ((hour == null || minute == null) && timeStr != null) {
            // The time string may use an ASCII or full-width colon. For example, "7:30" gives 7
            // and 30, and "08：05" gives 8 and 5. find takes the first such match anywhere in the
            // text.
            Pattern p = Pattern.compile("(\\d{1,2})[:：](\\d{2})");
            String trimmed = StringsKt.trim(timeStr).toString();
            Matcher matcher = p.matcher(trimmed);
            RegexMatch m = null;
            if (matcher.find(0)) {
                m = new RegexMatch(matcher, trimmed);
            }
            if (m != null) {
                // Hour is read from the match at index 1 and minute from index 2. An explicit
                // "hour" of 9 with "time" "7:30" keeps 9 and takes only minute 30.
                if (hour == null) hour = Integer.parseInt((String) m.getGroupValues().get(1));
                if (minute == null) minute = Integer.parseInt((String) m.getGroupValues().get(2));
            }
        }

        if (hour == null || minute == null) {
            Logger.log("缺少闹钟时间");
            throw new IllegalArgumentException("缺少闹钟时间");
        }

        Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM)
            .putExtra(AlarmClock.EXTRA_HOUR, hour.intValue())
            .putExtra(AlarmClock.EXTRA_MINUTES, minute.intValue())
            .putExtra(AlarmClock.EXTRA_MESSAGE, label)
            .putExtra(AlarmClock.EXTRA_SKIP_UI, skipUiFlag);

        // NEW_TASK is needed because context need not be an Activity, and starting an activity
        // from a non-Activity context requires it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
