/*
 * Calendar plugin that turns JavaScript calls into device calendar work, choosing by action name
 * in execute. addToCalendar opens the system event editor and answers later through
 * onActivityResult, using the callback id saved on the instance. addToCalendarDirect inserts an
 * event, and a reminder when asked, through the calendar content provider. select returns the
 * events inside a time range as a JSON array. Both directions use one minute-precision date
 * format, and any exception becomes an ERROR result.
 */
package org.apache.cordova.sina.calendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.api.Plugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarPlugin extends Plugin {
	/**
	 * Tags the editor launch so onActivityResult answers only that result.
	 */
	public static final int requestCode = 0;
	/**
	 * Holds the id of the latest execute call; a second call before the editor returns replaces
	 * it.
	 */
	private String callbackId;
	/**
	 * Seconds are dropped on output, and text is parsed in the device's default time zone.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	@Override
	public PluginResult execute(String action, JSONArray data, String callbackId) {
		PluginResult result = new PluginResult(PluginResult.Status.OK);
		this.callbackId = callbackId;
		try {
			if ("addToCalendar".equals(action)) {
				// the editor's result, in onActivityResult, is the answer
				result = new PluginResult(PluginResult.Status.NO_RESULT);
				result.setKeepCallback(true);
				Intent intent = new Intent("android.intent.action.EDIT")
						.setType("vnd.android.cursor.item/event");
				this.cordova.startActivityForResult(this, intent, requestCode);
			} else if ("addToCalendarDirect".equals(action)) {
				// Arguments are read by position: 0 title, 1 start, 2 end, 3 location, 4
				// description, 6 reminder, 7 repeat type; optInt gives 0 when one is missing,
				// which means no reminder and no repeat.
				String title = data.optString(0);
				// Missing or malformed text throws a ParseException, which the outer catch turns
				// into ERROR.
				long dtstart = dateFormat.parse(data.optString(1))
						.getTime();
				long dtend = dateFormat.parse(data.optString(2))
						.getTime();

				String location = data.optString(3);

				String description = data.optString(4);

				int reminderMinute = data.optInt(6);
				int repeatType = data.optInt(7);
				ContentResolver cr = this.cordova.getActivity()
						.getContentResolver();
				ContentValues values = new ContentValues();
				values.put("dtstart", dtstart);
				values.put("dtend", dtend);
				values.put("title", title);
				values.put("description", description);

				// the first calendar on the device
				Cursor calendars = cr.query(CalendarContract.Calendars.CONTENT_URI,
						new String[] { "_id" }, null, null, null);
				// Falls back to calendar id 0 when the device has no calendars.
				long calendarId = calendars.moveToFirst() ? calendars.getLong(0) : 0L;
				calendars.close();
				values.put("calendar_id", calendarId);
				values.put("eventLocation", location);
				// The event time zone is fixed, not taken from the device.
				values.put("eventTimezone", "Asia/Shanghai");

				// Maps 1 to 4 to a frequency, e.g. 3 gives "FREQ=MONTHLY;"; a value outside 0 to 4
				// throws and ends as ERROR.
				if (repeatType != 0) {
					String frequency = new String[]{ "", "DAILY",
							"WEEKLY", "MONTHLY", "YEARLY" }[repeatType];
					values.put("rrule","FREQ=" + frequency + ";");
				}
				Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);

				// The new event's id is the last segment of the inserted URI; it links the
				// reminder row.
				long id = Long.parseLong(uri.getLastPathSegment());
				// a reminder is given as a negative number of minutes
				if (reminderMinute < 0) {
					values = new ContentValues();
					values.put("event_id", id);
					// For example -30 stores a reminder 30 minutes before the event.
					values.put("minutes", -reminderMinute);
					cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
				}

				result = new PluginResult(PluginResult.Status.OK);
			} else if ("select".equals(action)) {
				long dtstart = dateFormat.parse(data.optString(0))
						.getTime();
				long dtend = dateFormat.parse(data.optString(1))
						.getTime();

				ContentResolver cr = this.cordova.getActivity()
						.getContentResolver();
				// Matches only events lying wholly inside the range, with both bounds given as
				// millisecond strings.
				Cursor query = cr
						.query(CalendarContract.Events.CONTENT_URI,
								null,
								"dtstart>=? and dtend<=?",
								new String[] {
										String.valueOf(dtstart),
										String.valueOf(dtend) }, null);

				JSONArray pluginResult = new JSONArray();
				while (query.moveToNext()) {
					// Reuses dtstart and dtend to hold each row's own times.
					dtstart = query.getLong(query.getColumnIndex("dtstart"));
					dtend = query.getLong(query.getColumnIndex("dtend"));

					String title = query.getString(query
							.getColumnIndex("title"));
					String description = query.getString(query
							.getColumnIndex("description"));

					String location = query.getString(query
							.getColumnIndex("eventLocation"));

					String rrule = query.getString(query
							.getColumnIndex("rrule"));
					String duration = query.getString(query
							.getColumnIndex("duration"));
					JSONObject item = new JSONObject();
					try {
						item.put("title", title);
						item.put("location", location);
						item.put("startDate",
								dateFormat.format(new Date(dtstart)));
						item.put("endDate", dateFormat.format(new Date(dtend)));
						item.put("message", description);
						item.put("isRepeat", !TextUtils.isEmpty(rrule));
						// An event counts as all-day only when its duration is exactly P1D.
						item.put("isAllDay", "P1D".equals(duration));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					pluginResult.put(item);
				}
				query.close();

				return new PluginResult(PluginResult.Status.OK, pluginResult);
			} else {
				result = new PluginResult(PluginResult.Status.INVALID_ACTION);
			}
		} catch (Exception e) {
			// Any failure in any action, including a null cursor or URI, ends here as ERROR.
			System.err.println("Exception: " + e.getMessage());
			result = new PluginResult(PluginResult.Status.ERROR);
		}
		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.d("onActivityResult", "onActivityResult: resultCode: " + resultCode);
		// Results for other request codes are ignored.
		if (requestCode == CalendarPlugin.requestCode) {
			if (resultCode == Activity.RESULT_OK) {
				success("saved", callbackId);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				error("canceled", callbackId);
			} else {
				error("Activity result code " + resultCode, callbackId);
			}
		}
	}
}
