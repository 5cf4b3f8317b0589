/*
 * Checks login from empty fields, through a wrong password, to a successful entry. It then checks
 * that the stored session and the empty upcoming list belong to the new user.
 */
package com.jb.labs.trainingcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.jb.labs.trainingcalendar.library.SessionManager;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends PruebaApp {

	@Test
	public void entraConSuUsuarioYVeSusEntrenos() throws Exception {
		String login = nuevoUsuario("clave");
		Login activity = abrirLogin();

		// Empty fields are refused with this message.
		pulsar(activity, R.id.btnLogin);
		assertEquals("Todos los campos deben estar completos", texto(activity, R.id.login_error));

		escribir(activity, R.id.txtUsuario, login);
		escribir(activity, R.id.txtPass, "otra");
		pulsar(activity, R.id.btnLogin);
		// A wrong password shows the error and starts no activity.
		assertEquals("Usuario o Contraseña Incorrecta", texto(activity, R.id.login_error));
		assertNull(siguienteActivity());

		escribir(activity, R.id.txtPass, "clave");
		pulsar(activity, R.id.btnLogin);
		Intent main = siguienteActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// A successful login stores the login name in the session preferences that SessionManager
		// reads.
		HashMap<String, String> sesion = new SessionManager(RuntimeEnvironment.getApplication()).getUserDetails();
		assertEquals(login, sesion.get("login"));

		MainActivity principal = abrir(main);
		// A new user has no trainings, so the list shows only its placeholder.
		assertEquals(Arrays.asList("No existen Entrenos creados..."), columna(principal, R.id.deporte));
	}
}
