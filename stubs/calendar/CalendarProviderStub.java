/*
 * Stand-in for the system calendar provider (CalendarContract, authority com.android.calendar),
 * which Robolectric lacks. It keeps calendars and events in an in-memory SQLite database: insert
 * into calendars/ or events/, query calendars/ or events/ as given, and query
 * instances/when/<begin>/<end> for the events overlapping that window (one instance an event, no
 * recurrence). Registered by the tests and the example, never built into the app.
 */
package calendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.List;

public final class CalendarProviderStub extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_access_level INTEGER,"
                + " isPrimary INTEGER, visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, allDay INTEGER DEFAULT 0, dtstart INTEGER,"
                + " dtend INTEGER, eventTimezone TEXT)");
        db.execSQL("CREATE VIEW instances AS SELECT _id AS event_id, title, dtstart AS begin,"
                + " dtend AS end, allDay, eventLocation FROM events");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("instances")) {
            return db.query("instances", projection, "begin < ? AND end > ?",
                    new String[]{path.get(3), path.get(2)}, null, null, sortOrder);
        }
        return db.query(path.get(0), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(uri.getPathSegments().get(0), null, values);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
