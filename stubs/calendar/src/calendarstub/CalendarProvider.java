/*
 * Stand-in for the device's calendar provider (authority "com.android.calendar", the one
 * android.provider.CalendarContract names), which Robolectric does not have. It keeps what is inserted
 * in an in-memory SQLite database and answers the Calendars, Events, Reminders and Instances URIs the
 * app's calendar reminders use. Instances are the stored events (no recurrences) that overlap the
 * requested window. Calendars are added by inserting into Calendars, as an account's sync adapter would.
 * Tests and the launcher register it: Robolectric.setupContentProvider(CalendarProvider.class,
 * CalendarContract.AUTHORITY).
 */
package calendarstub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

public class CalendarProvider extends ContentProvider {

    private static final int CALENDARS = 1, EVENTS = 2, EVENT_ID = 3, REMINDERS = 4, INSTANCES = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT_ID);
        MATCHER.addURI(CalendarContract.AUTHORITY, "reminders", REMINDERS);
        MATCHER.addURI(CalendarContract.AUTHORITY, "instances/when/#/#", INSTANCES);
    }

    // One in-memory database for the JVM (left open, so nothing reports it unclosed); a new provider,
    // as in a new process, starts it over empty.
    private static SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        if (db == null || !db.isOpen()) db = SQLiteDatabase.create(null);
        for (String table : new String[]{"calendars", "events", "reminders"}) db.execSQL("DROP TABLE IF EXISTS " + table);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                + " account_type TEXT, calendar_displayName TEXT, calendar_access_level INTEGER DEFAULT 700,"
                + " visible INTEGER DEFAULT 1)");
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT,"
                + " description TEXT, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT, allDay INTEGER,"
                + " eventStatus INTEGER, hasAlarm INTEGER)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER, method INTEGER)");
        return true;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CALENDARS: return "calendars";
            case EVENTS: case EVENT_ID: return "events";
            case REMINDERS: return "reminders";
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (MATCHER.match(uri) == INSTANCES) {
            long begin = Long.parseLong(uri.getPathSegments().get(2));
            long end = Long.parseLong(uri.getPathSegments().get(3));
            String instances = "(SELECT e._id AS _id, e._id AS event_id, e.dtstart AS begin, e.dtend AS end,"
                    + " e.title AS title, e.description AS description, c.visible AS visible"
                    + " FROM events e LEFT JOIN calendars c ON e.calendar_id = c._id"
                    + " WHERE e.dtstart <= " + end + " AND e.dtend >= " + begin + ")";
            return db.query(instances, projection, selection, args, null, null, sortOrder);
        }
        if (MATCHER.match(uri) == EVENT_ID) {
            // An events/<id> query applies only the id and drops the caller's selection and its
            // arguments, whereas the platform provider adds the id to the caller's selection.
            return db.query("events", projection, "_id = " + ContentUris.parseId(uri), null, null, null, sortOrder);
        }
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Rows are stored as given, with no checks, whereas the platform provider rejects an event
        // insert that lacks a calendar id or a start time.
        long id = db.insertOrThrow(table(uri), null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (MATCHER.match(uri) == EVENT_ID) {
            long id = ContentUris.parseId(uri);
            db.delete("reminders", "event_id = " + id, null);
            return db.delete("events", "_id = " + id, null);
        }
        return db.delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets null here, whereas the platform provider returns a MIME type for the URIs
        // it knows.
        return null;
    }
}
