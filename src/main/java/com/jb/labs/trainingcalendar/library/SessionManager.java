/*
 * Stores the logged-in user's id and login in a private preferences file and reads them back as a
 * map. Every instance uses the same file name, so all of them see the same stored values.
 */
package com.jb.labs.trainingcalendar.library;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * Sesión del usuario, guardada en las preferencias de la aplicación
 *
 */
public class SessionManager {

	private static final String PREF_NAME = "TrainingCalendarSession";
	public static final String KEY_ID = "idUser";
	public static final String KEY_LOGIN = "login";

	SharedPreferences pref;

	public SessionManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public void createLoginSession(String idUser, String login) {
		// commit writes synchronously, so a read right after login already sees the new session.
		pref.edit().putString(KEY_ID, idUser).putString(KEY_LOGIN, login).commit();
	}

	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// Each key maps to null when no session has been stored.
		user.put(KEY_ID, pref.getString(KEY_ID, null));
		user.put(KEY_LOGIN, pref.getString(KEY_LOGIN, null));
		return user;
	}
}
