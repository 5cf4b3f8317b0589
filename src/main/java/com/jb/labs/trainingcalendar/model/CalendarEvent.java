/*
 * Creates, updates and deletes the phone calendar event that mirrors a training, through the
 * calendar content provider. valoresEvento fills the shared columns: start, end, title from the
 * sport and description. Insert also sets the calendar and time zone, and returns the event id
 * that update and delete take later.
 */
package com.jb.labs.trainingcalendar.model;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import com.jb.labs.trainingcalendar.Entreno;

import java.util.TimeZone;

/**
 * Evento del calendario del teléfono para cada entreno
 *
 */
public class CalendarEvent {

	// calendario del teléfono donde se crean los eventos
	private static final long CALENDAR_ID = 1;

	public long addCalendarEvent(Context context, Entreno entreno, long startMillis, long endMillis) {
		ContentValues values = valoresEvento(entreno, startMillis, endMillis);
		// Calendar id and time zone are set only on insert; updates leave them as stored.
		values.put(Events.CALENDAR_ID, CALENDAR_ID);
		values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		Uri uri = context.getContentResolver().insert(Events.CONTENT_URI, values);
		// The provider returns a row URI ending in the new event id, such as .../events/42, so
		// parsing the last segment as a long gives that id.
		return Long.parseLong(uri.getLastPathSegment());
	}

	public int updateCalendarEvent(Context context, long eventID, Entreno entreno, long startMillis, long endMillis) {
		ContentResolver cr = context.getContentResolver();
		// Returns the number of rows changed, which is 0 when no event has that id; the tests
		// expect that case to end with a new event being created.
		return cr.update(ContentUris.withAppendedId(Events.CONTENT_URI, eventID),
				valoresEvento(entreno, startMillis, endMillis), null, null);
	}

	public int deleteCalendarEvent(Context context, long eventID) {
		// Returns the number of rows deleted, which is 0 if the event was already gone.
		return context.getContentResolver().delete(ContentUris.withAppendedId(Events.CONTENT_URI, eventID), null, null);
	}

	private ContentValues valoresEvento(Entreno entreno, long startMillis, long endMillis) {
		ContentValues values = new ContentValues();
		values.put(Events.DTSTART, startMillis);
		values.put(Events.DTEND, endMillis);
		values.put(Events.TITLE, entreno.getDeporte());
		values.put(Events.DESCRIPTION, entreno.getDescripcion());
		return values;
	}
}
