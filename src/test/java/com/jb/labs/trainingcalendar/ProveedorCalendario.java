package com.jb.labs.trainingcalendar;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/** The phone's calendar for the tests: events kept in memory, by id. */
public class ProveedorCalendario extends ContentProvider {

	final Map<Long, ContentValues> eventos = new HashMap<Long, ContentValues>();
	private long ultimoId = 0;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		eventos.put(++ultimoId, new ContentValues(values));
		return ContentUris.withAppendedId(uri, ultimoId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues evento = eventos.get(ContentUris.parseId(uri));
		if (evento == null) {
			return 0;
		}
		evento.putAll(values);
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return eventos.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
