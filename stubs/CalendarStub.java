// Stand-in for the phone's calendar storage: a small SQLite ContentProvider for
// CalendarContract.AUTHORITY with just the tables and columns that CalendarClient and SpokenAlerts
// use. Instances lists each event once at its DTSTART–DTEND; recurring events are not expanded.
package ee.talnotor.abiline;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;
import android.provider.CalendarContract.Reminders;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class CalendarStub extends ContentProvider {
    private SQLiteDatabase db;

    /** Registers the provider with one writable synced calendar, as on a phone with a Google account. */
    public static CalendarStub install() {
        ProviderInfo info = new ProviderInfo();
        info.authority = CalendarContract.AUTHORITY;
        CalendarStub stub = Robolectric.buildContentProvider(CalendarStub.class).create(info).get();
        ContentValues calendar = new ContentValues();
        calendar.put(Calendars.ACCOUNT_NAME, "mari@example.com");
        calendar.put(Calendars.ACCOUNT_TYPE, "com.google");
        calendar.put(Calendars.NAME, "mari@example.com");
        calendar.put(Calendars.CALENDAR_DISPLAY_NAME, "Mari");
        calendar.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
        calendar.put(Calendars.SYNC_EVENTS, 1);
        stub.db.insert("calendars", null, calendar);
        return stub;
    }

    @Override public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calendars (" + Calendars._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ",
                Calendars.ACCOUNT_NAME, Calendars.ACCOUNT_TYPE, Calendars.NAME, Calendars.CALENDAR_DISPLAY_NAME, Calendars.CALENDAR_COLOR,
                Calendars.OWNER_ACCOUNT, Calendars.CALENDAR_TIME_ZONE, Calendars.ALLOWED_REMINDERS) + ", "
                + integers(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.VISIBLE, Calendars.SYNC_EVENTS) + ")");
        db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(", ",
                Events.TITLE, Events.EVENT_TIMEZONE, Events.EVENT_LOCATION, Events.RRULE, Events.RDATE, Events.ORIGINAL_SYNC_ID)
                + ", " + integers(Events.CALENDAR_ID, Events.DTSTART, Events.DTEND, Events.ORIGINAL_ID, Events.STATUS, Events.HAS_ALARM) + ", " + Events.ALL_DAY + " INTEGER DEFAULT 0, " + Events.DELETED + " INTEGER DEFAULT 0, "
                + Events.AVAILABILITY + " INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE attendees (" + Attendees._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + integers(Attendees.EVENT_ID) + ", "
                + Attendees.ATTENDEE_EMAIL + ")");
        db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + integers(Reminders.EVENT_ID, Reminders.MINUTES, Reminders.METHOD) + ")");
        return true;
    }

    private static String integers(String... columns) {
        return String.join(" INTEGER, ", columns) + " INTEGER";
    }

    private static String table(Uri uri) {
        switch (uri.getPathSegments().get(0)) {
            case "calendars": return "calendars";
            case "events": return "events";
            case "attendees": return "attendees";
            case "reminders": return "reminders";
            default: throw new IllegalArgumentException("Unknown calendar URI " + uri);
        }
    }

    /** A trailing id in the URI narrows the selection to that row. */
    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) return selection;
        String id = BaseColumnsId.ID + "=" + ContentUris.parseId(uri);
        return selection == null || selection.isEmpty() ? id : id + " AND (" + selection + ")";
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        if (uri.getPathSegments().get(0).equals("instances")) {
            List<String> segments = uri.getPathSegments();
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            builder.setTables("(SELECT " + Events._ID + " AS " + Instances._ID + ", " + Events._ID + " AS " + Instances.EVENT_ID + ", "
                    + Events.DTSTART + " AS " + Instances.BEGIN + ", " + Events.DTEND + " AS " + Instances.END + ", "
                    + String.join(", ", Events.CALENDAR_ID, Events.TITLE, Events.STATUS, Events.ALL_DAY, Events.EVENT_LOCATION, Events.AVAILABILITY)
                    + " FROM events WHERE " + Events.DELETED + "=0 AND " + Events.DTSTART + "<? AND " + Events.DTEND + ">?)");
            List<String> all = new ArrayList<>(Arrays.asList(String.valueOf(Long.parseLong(segments.get(3))),
                    String.valueOf(Long.parseLong(segments.get(2)))));
            if (args != null) all.addAll(Arrays.asList(args));
            return builder.query(db, projection, selection, all.toArray(new String[0]), null, null, sort);
        }
        String table = table(uri);
        return db.query(table, projection, where(uri, selection), args, null, null, sort);
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table.equals("calendars") && !uri.getBooleanQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, false))
            throw new IllegalArgumentException("Only a sync adapter inserts calendars");
        long id = db.insertOrThrow(table, null, values);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, where(uri, selection), args);
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        if (table.equals("events")) {
            // Deleting an event also removes its reminders and attendees, as the phone's storage does.
            List<String> ids = new ArrayList<>();
            try (Cursor cursor = db.query("events", new String[]{Events._ID}, where(uri, selection), args, null, null, null)) {
                while (cursor.moveToNext()) ids.add(cursor.getString(0));
            }
            for (String id : ids) {
                db.delete("reminders", Reminders.EVENT_ID + "=?", new String[]{id});
                db.delete("attendees", Attendees.EVENT_ID + "=?", new String[]{id});
            }
        }
        return db.delete(table, where(uri, selection), args);
    }

    /**
     * This stub returns null for every URI, while the platform's calendar provider gives a MIME
     * type such as vnd.android.cursor.dir/event for a table and vnd.android.cursor.item/event for
     * a single row.
     */
    @Override public String getType(Uri uri) { return null; }

    private static final class BaseColumnsId { static final String ID = "_id"; }
}
