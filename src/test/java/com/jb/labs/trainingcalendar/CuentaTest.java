/*
 * Drives the account screens end to end through the shared PruebaApp helpers: registering, logging
 * in, editing the profile and changing the password, each with a newly created user. The tests tap
 * real views and compare error texts and the next started activity, so those strings must match
 * the app's texts exactly.
 */
package com.jb.labs.trainingcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CuentaTest extends PruebaApp {

	@Test
	public void registraUnUsuarioQueLuegoEntra() throws Exception {
		Login login = abrirLogin();
		// Registration is reached from the login screen's register button; the intent is kept so a
		// second form can be opened later.
		pulsar(login, R.id.btnRegister);
		Intent intent = siguienteActivity();
		Register registro = abrir(intent);

		// Tapping register with both fields empty must show the message without contacting the
		// server.
		pulsar(registro, R.id.btnRegister);
		assertEquals("Todos los campos deben estar completos", texto(registro, R.id.register_error));

		// nanoTime makes the login unique per run, so the first registration does not hit an
		// existing name.
		String usuario = "nuevo" + System.nanoTime();
		escribir(registro, R.id.txtUsuario, usuario);
		escribir(registro, R.id.txtPass, "secreta");
		pulsar(registro, R.id.btnRegister);
		assertEquals(Login.class.getName(), siguienteActivity().getComponent().getClassName());

		// A second form from the same intent registers the same login with another password, which
		// the server must reject.
		Register otro = abrir(intent);
		escribir(otro, R.id.txtUsuario, usuario);
		escribir(otro, R.id.txtPass, "otra");
		pulsar(otro, R.id.btnRegister);
		assertEquals("El usuario ya existe", texto(otro, R.id.register_error));

		// Logging in with the first password reaches MainActivity, whose layout holds
		// content_frame.
		assertEquals(R.id.content_frame, entrar(usuario, "secreta").findViewById(R.id.content_frame).getId());
	}

	@Test
	public void guardaElPerfilYLoMuestraAlVolver() throws Exception {
		String usuario = nuevoUsuario("clave");
		MainActivity main = entrar(usuario, "clave");
		menu(main, R.id.action_perfil);
		// A new user's profile opens with all six fields empty.
		for (int id : new int[] {R.id.txtNombre, R.id.txtApellidos, R.id.txtEdad, R.id.fechaNacimiento,
				R.id.txtPais, R.id.txtProvincia}) {
			assertEquals("", texto(main, id));
		}

		pulsar(main, R.id.fechaNacimiento);
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months in DatePickerDialog are zero-based, so month 4 is May and the field reads
		// 07/05/1990, day first.
		fecha.updateDate(1990, 4, 7);
		pulsar(fecha, DialogInterface.BUTTON_POSITIVE);
		assertEquals("07/05/1990", texto(main, R.id.fechaNacimiento));
		escribir(main, R.id.txtNombre, "Ana");
		escribir(main, R.id.txtApellidos, "García Pérez");
		escribir(main, R.id.txtEdad, "36");
		escribir(main, R.id.txtPais, "España");
		escribir(main, R.id.txtProvincia, "Sevilla");
		pulsar(main, R.id.btnPerfilSave);

		// Saving starts a new MainActivity; opening the profile there must show every saved value.
		MainActivity nueva = abrir(siguienteActivity());
		menu(nueva, R.id.action_perfil);
		assertEquals("Ana", texto(nueva, R.id.txtNombre));
		assertEquals("García Pérez", texto(nueva, R.id.txtApellidos));
		assertEquals("36", texto(nueva, R.id.txtEdad));
		assertEquals("07/05/1990", texto(nueva, R.id.fechaNacimiento));
		assertEquals("España", texto(nueva, R.id.txtPais));
		assertEquals("Sevilla", texto(nueva, R.id.txtProvincia));
	}

	@Test
	public void guardaElPerfilAntesDeQueCargue() throws Exception {
		MainActivity main = entrar(nuevoUsuario("clave"), "clave");
		// The menu click plus one idle of the main looper shows the profile fragment before its
		// data has loaded; saving must still restart MainActivity.
		shadowOf(main).clickMenuItem(R.id.action_perfil);
		shadowOf(Looper.getMainLooper()).idle();
		escribir(main, R.id.txtNombre, "Ana");
		pulsar(main, R.id.btnPerfilSave);
		assertEquals(MainActivity.class.getName(), siguienteActivity().getComponent().getClassName());
	}

	@Test
	public void cambiaLaContrasena() throws Exception {
		String usuario = nuevoUsuario("vieja");
		MainActivity main = entrar(usuario, "vieja");
		menu(main, R.id.action_conf);
		ConfActivity conf = abrir(siguienteActivity());

		// Errors are checked in this order: empty new password, new and repeated password
		// differing, wrong current password, then success.
		pulsar(conf, R.id.btnSavePass);
		assertEquals("Ups!! se debe completar la nueva contraseña", texto(conf, R.id.login_error));

		escribir(conf, R.id.txtPassNew, "nueva");
		escribir(conf, R.id.txtPassNewRepeat, "otra");
		pulsar(conf, R.id.btnSavePass);
		assertEquals("La contraseña nueva y la repetida no son iguales", texto(conf, R.id.login_error));

		escribir(conf, R.id.txtPass, "mala");
		// txtPassNew still holds the earlier value, so only the repeated password is changed to
		// match it.
		escribir(conf, R.id.txtPassNewRepeat, "nueva");
		pulsar(conf, R.id.btnSavePass);
		assertEquals("La contraseña actual no es correcta", texto(conf, R.id.login_error));

		escribir(conf, R.id.txtPass, "vieja");
		pulsar(conf, R.id.btnSavePass);
		assertEquals("Contraseña guardada", texto(conf, R.id.login_error));

		pulsar(conf, R.id.btnReturn);
		assertTrue(conf.isFinishing());
		// After the change, the new password must log in.
		entrar(usuario, "nueva");
	}
}
