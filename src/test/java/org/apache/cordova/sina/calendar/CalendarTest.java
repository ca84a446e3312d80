package org.apache.cordova.sina.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.sina.cwd.AppHost;

import org.apache.cordova.api.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CalendarProvider;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {
    private AppHost host;

    @Before
    public void start() {
        // The provider is registered before the host, so the plugin's inserts and queries reach
        // it.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        host = new AppHost();
    }

    @Test
    public void editorResultIsReported() throws Exception {
        // addToCalendar only opens the editor; its outcome is reported when the result comes back.
        assertEquals(Status.NO_RESULT, host.exec("Calendar", "addToCalendar", "[]").getStatus());
        Intent editor = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals("android.intent.action.EDIT vnd.android.cursor.item/event", editor.getAction() + " " + editor.getType());
        String[] expected = { "callbackSuccess('Calendar1',{\"status\":1,\"message\":\"saved\"",
                "callbackError('Calendar1',{\"status\":4,\"message\":\"canceled\"",
                "callbackError('Calendar1',{\"status\":4,\"message\":\"Activity result code 5\"" };
        // OK, cancel and any other code are each reported to the same callback id, since it is one
        // call.
        int[] codes = { Activity.RESULT_OK, Activity.RESULT_CANCELED, 5 };
        for (int i = 0; i < codes.length; i++) {
            shadowOf(host.activity).receiveResult(editor, codes[i], null);
            assertTrue(host.lastLoaded(), host.lastLoaded().startsWith("javascript:cordova." + expected[i]));
        }
    }

    @Test
    public void directEventsAreInsertedAndSelectedInRange() throws Exception {
        // Only this event gets a reminder: -15 is stored as 15 minutes, while 10 on the next event
        // adds none. Repeat code 2 gives a weekly rule.
        assertEquals(Status.OK, host.exec("Calendar", "addToCalendarDirect", "[\"会议\", \"2026-12-20 09:00\", "
                + "\"2026-12-20 10:00\", \"三楼\", \"周会\", 0, -15, 2]").getStatus());
        host.exec("Calendar", "addToCalendarDirect", "[\"午饭\", \"2026-12-20 12:00\", \"2026-12-20 13:00\", \"\", \"\", 0, 10, 0]");
        // A week later, so it falls outside the range selected below.
        host.exec("Calendar", "addToCalendarDirect", "[\"下周\", \"2026-12-28 12:00\", \"2026-12-28 13:00\", \"\", \"\", 0, 0, 0]");

        Cursor events = host.activity.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, "_id");
        events.moveToFirst();
        // Events go to calendar 1.
        assertEquals("FREQ=WEEKLY; 1", events.getString(events.getColumnIndex("rrule")) + " " + events.getLong(events.getColumnIndex("calendar_id")));
        Cursor reminders = host.activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI, null, null, null, null);
        assertEquals(1, reminders.getCount());
        reminders.moveToFirst();
        assertEquals(events.getLong(events.getColumnIndex("_id")), reminders.getLong(reminders.getColumnIndex("event_id")));
        assertEquals(15, reminders.getInt(reminders.getColumnIndex("minutes")));

        // Only the two events on the 20th fall in this range.
        JSONArray found = new JSONArray(host.exec("Calendar", "select", "[\"2026-12-20 00:00\", \"2026-12-21 00:00\"]").getMessage());
        assertEquals(2, found.length());
        JSONObject meeting = found.getJSONObject(0);
        assertEquals("会议 三楼 周会 2026-12-20 09:00 2026-12-20 10:00 true false", meeting.getString("title") + " "
                + meeting.getString("location") + " " + meeting.getString("message") + " " + meeting.getString("startDate")
                + " " + meeting.getString("endDate") + " " + meeting.getBoolean("isRepeat") + " " + meeting.getBoolean("isAllDay"));
        assertFalse(found.getJSONObject(1).getBoolean("isRepeat"));
    }

    @Test
    public void badDateIsAnErrorAndUnknownActionInvalid() throws Exception {
        assertEquals(Status.ERROR, host.exec("Calendar", "select", "[\"tomorrow\", \"2026-12-21 00:00\"]").getStatus());
        // Empty dates fail to parse and give ERROR.
        assertEquals(Status.ERROR, host.exec("Calendar", "addToCalendarDirect", "[\"x\", \"\", \"\"]").getStatus());
        assertEquals(Status.INVALID_ACTION, host.exec("Calendar", "remove", "[]").getStatus());
    }
}
