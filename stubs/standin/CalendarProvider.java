// Stand-in for the device's calendar provider, a part of Android that Robolectric lacks: the
// calendars, events and reminders tables over SQLite, with the columns that the calendar plug-in
// writes and reads. As on a device, it holds one calendar, and an event must name an existing one.
// The console and the tests register it for CalendarContract.AUTHORITY.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class CalendarProvider extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.setForeignKeyConstraintsEnabled(true);
        db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_displayName TEXT)");
        db.execSQL("INSERT INTO calendars (calendar_displayName) VALUES (?)", new Object[] { "Phone" });
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " calendar_id INTEGER NOT NULL REFERENCES calendars(_id),"
                + " title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT,"
                + " dtstart INTEGER, dtend INTEGER, rrule TEXT, duration TEXT)");
        db.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER,"
                + " minutes INTEGER)");
        return true;
    }

    /** "calendars", "events" or "reminders", the first segment of the URI's path. */
    private static String table(Uri uri) {
        // Any id after the table name is ignored, so an update or delete on one event's URI acts
        // on the whole selection. Android's provider limits it to that row.
        return uri.getPathSegments().get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
