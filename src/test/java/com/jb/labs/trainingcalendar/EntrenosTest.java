/*
 * Covers the training screens end to end: the upcoming list, the history, and creating, editing,
 * deleting and sharing a training along with its phone calendar event. Trainings are seeded on the
 * server through crearEntreno with dates counted from today, so expectations move with the clock.
 * Server state is read back directly through JSONParser, and calendar events through the eventos
 * map of the calendario field. Some tests also change the server behind an open screen, or switch
 * screens before data has loaded.
 */
package com.jb.labs.trainingcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.view.Menu;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.model.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class EntrenosTest extends PruebaApp {

	/** Today plus some days, in the given format. */
	static String dia(int dias, String formato) {
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls over month and year ends, so 1 on a month's last day gives the next
		// month's first day, and negative counts go back.
		c.add(Calendar.DAY_OF_MONTH, dias);
		// Uses the default time zone. yyyyMMdd gives the eight-digit day the server stores, and
		// dd/MM/yyyy gives the form the screens show.
		return new SimpleDateFormat(formato).format(c.getTime());
	}

	static JSONObject detalle(String pid) throws Exception {
		// Tests read the first object of its entreno array, or its success value, which is 0 once
		// the training is deleted.
		return alServidor("get_entreno_detail.php", "GET", pid);
	}

	/** A request about one training, as the user's other phone would make it. */
	static JSONObject alServidor(String php, String metodo, String pid) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id_entreno", pid));
		// Uses a new JSONParser per call; a failed request comes back as an empty JSONObject, so a
		// following getJSONArray throws.
		return fuera(() -> new JSONParser().makeHttpRequest("http://www.app-backend.example/" + php, metodo, params));
	}

	/** Opens the list's first training as a tap does, from the list's MainActivity. */
	Intent abrirPrimero(MainActivity main) {
		ListView lista = (ListView) main.findViewById(android.R.id.list);
		// Clicking position 0 fires the list's item listener; on an empty list the placeholder row
		// starts nothing, so the caller gets null.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		return siguienteActivity();
	}

	/** The options menu as the action bar asks MainActivity and its fragments for it. */
	static Menu opciones(MainActivity main) {
		Menu menu = new RoboMenu(main);
		// onCreatePanelMenu builds the menu from the activity and its shown fragments, so an item
		// a fragment hides shows as hidden here.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	@Test
	public void listaLosProximosEntrenosYRecarga() throws Exception {
		String login = nuevoUsuario("clave");
		// The trainings are seeded out of date order, with one day in the past: the list must drop
		// yesterday's and sort by day, not by creation order.
		crearEntreno(login, "clave", dia(2, "yyyyMMdd"), "09:00", "Ciclismo", 0);
		crearEntreno(login, "clave", dia(1, "yyyyMMdd"), "18:30", "Correr", 0);
		crearEntreno(login, "clave", dia(-1, "yyyyMMdd"), "10:00", "Remo", 0);
		MainActivity main = entrar(login, "clave");

		assertEquals(Arrays.asList("Correr", "Ciclismo"), columna(main, R.id.deporte));
		assertEquals(Arrays.asList(dia(1, "dd/MM/yyyy"), dia(2, "dd/MM/yyyy")), columna(main, R.id.dia));
		// A row shows distance and unit together, as "Distancia: 10.0 Metros" for a seeded
		// training.
		assertEquals("Distancia: 10.0 Metros", columna(main, R.id.distancia).get(0));
		assertTrue(opciones(main).findItem(R.id.action_add).isVisible());

		// A training added after the list loaded appears only once refresh builds the list again.
		crearEntreno(login, "clave", dia(3, "yyyyMMdd"), "08:00", "Nadar", 0);
		menu(main, R.id.action_refresh);
		assertEquals(Arrays.asList("Correr", "Ciclismo", "Nadar"), columna(main, R.id.deporte));

		// The add item swaps in the form, which is found by its save button.
		menu(main, R.id.action_add);
		assertNotNull(main.findViewById(R.id.btnTrainingSave));
	}

	@Test
	public void historialMuestraLosPasadosSinElDeHoy() throws Exception {
		String login = nuevoUsuario("clave");
		MainActivity main = entrar(login, "clave");
		menu(main, R.id.action_historial);
		// An empty history shows one placeholder row in the sport column, and tapping it opens
		// nothing.
		assertEquals(Arrays.asList("No existen Entrenos en el Historial..."), columna(main, R.id.deporte));
		assertNull(abrirPrimero(main));

		// Three days around today: the history must list only days before today, oldest first,
		// while today's training stays in the upcoming list checked at the end.
		crearEntreno(login, "clave", dia(-3, "yyyyMMdd"), "09:00", "Remo", 0);
		crearEntreno(login, "clave", dia(-1, "yyyyMMdd"), "09:00", "Correr", 0);
		crearEntreno(login, "clave", dia(0, "yyyyMMdd"), "07:00", "Nadar", 0);
		menu(main, R.id.action_historial);
		assertEquals(Arrays.asList("Remo", "Correr"), columna(main, R.id.deporte));
		// The history screen hides the add item.
		assertFalse(opciones(main).findItem(R.id.action_add).isVisible());
		assertEquals(dia(-3, "dd/MM/yyyy"), columna(main, R.id.dia).get(0));

		menu(main, R.id.action_entrenos);
		assertEquals(Arrays.asList("Nadar"), columna(main, R.id.deporte));
	}

	@Test
	public void creaEntrenoConSuEventoDeCalendario() throws Exception {
		String login = nuevoUsuario("clave");
		MainActivity main = entrar(login, "clave");
		menu(main, R.id.action_add);

		escribir(main, R.id.txtDeporte, "Correr");
		pulsar(main, R.id.btnTrainingSave);
		// With only the sport filled, save is refused with this message.
		assertEquals("Los campos detalle del entreno deben estar completos", texto(main, R.id.register_error));

		// The target start is 30 days ahead at 18:05; Calendar.MONTH is zero-based like the
		// picker's month, so it is passed straight through.
		Calendar inicio = Calendar.getInstance();
		inicio.add(Calendar.DAY_OF_MONTH, 30);
		inicio.set(Calendar.HOUR_OF_DAY, 18);
		inicio.set(Calendar.MINUTE, 5);
		pulsar(main, R.id.editDia);
		DatePickerDialog fecha = (DatePickerDialog) ShadowDialog.getLatestDialog();
		fecha.updateDate(inicio.get(Calendar.YEAR), inicio.get(Calendar.MONTH), inicio.get(Calendar.DAY_OF_MONTH));
		pulsar(fecha, DialogInterface.BUTTON_POSITIVE);
		pulsar(main, R.id.hora);
		TimePickerDialog hora = (TimePickerDialog) ShadowDialog.getLatestDialog();
		hora.updateTime(18, 5);
		pulsar(hora, DialogInterface.BUTTON_POSITIVE);
		assertEquals(dia(30, "dd/MM/yyyy"), texto(main, R.id.editDia));
		assertEquals("18:05", texto(main, R.id.hora));

		escribir(main, R.id.txtDistancia, "5");
		escribir(main, R.id.txtDescripcion, "Rodaje suave");
		pulsar(main, R.id.btnTrainingSave);

		assertEquals(1, calendario.eventos.size());
		long idEvento = calendario.eventos.keySet().iterator().next();
		ContentValues evento = calendario.eventos.get(idEvento);
		assertEquals("Correr", evento.getAsString(Events.TITLE));
		// Compared in whole minutes, since the dialogs set no seconds while inicio keeps the
		// current seconds and milliseconds.
		assertEquals(inicio.getTimeInMillis() / 60000, evento.getAsLong(Events.DTSTART) / 60000);
		// End minus start, in minutes and rounded, must be 60, so the event lasts one hour.
		assertEquals(60, Math.round((evento.getAsLong(Events.DTEND) - evento.getAsLong(Events.DTSTART)) / 60000.0));

		MainActivity nueva = abrir(siguienteActivity());
		assertEquals(Arrays.asList("Correr"), columna(nueva, R.id.deporte));
		assertEquals(Arrays.asList(dia(30, "dd/MM/yyyy")), columna(nueva, R.id.dia));
		// The list's pid column holds the server id used to fetch the stored training.
		JSONObject entreno = detalle(columna(nueva, R.id.pid).get(0)).getJSONArray("entreno").getJSONObject(0);
		assertEquals(dia(30, "yyyyMMdd"), entreno.getString("DIA"));
		// With the unit spinner left untouched, the stored unit must be Kilómetros.
		assertEquals("Kilómetros", entreno.getString("TIPO_DISTANCIA"));
		// The server keeps the calendar event id, which links the training to its event.
		assertEquals(Long.toString(idEvento), entreno.getString("ID_NOTIFICACION"));
	}

	@Test
	public void abreYGuardaUnEntrenoConSuEvento() throws Exception {
		String login = nuevoUsuario("clave");
		Entreno datos = new Entreno();
		// Seeds a real calendar event from an empty Entreno with times 0 and 1, so the training
		// starts linked to an existing event.
		long idEvento = new CalendarEvent().addCalendarEvent(RuntimeEnvironment.getApplication(), datos, 0, 1);
		crearEntreno(login, "clave", dia(1, "yyyyMMdd"), "18:30", "Correr", idEvento);
		crearEntreno(login, "clave", dia(2, "yyyyMMdd"), "09:00", "Ciclismo", 0);
		MainActivity main = entrar(login, "clave");

		Intent abierto = abrirPrimero(main);
		EditEntrenoActivity edit = abrir(abierto);
		assertEquals(dia(1, "dd/MM/yyyy"), texto(edit, R.id.editDia));
		assertEquals("Correr", texto(edit, R.id.txtDeporte));
		// The spinner must select the stored unit, Metros, for a seeded training.
		assertEquals("Metros", ((Spinner) edit.findViewById(R.id.sel_opc_distancia)).getSelectedItem());
		assertEquals(Long.toString(idEvento), texto(edit, R.id.id_notificacion));

		escribir(edit, R.id.txtDeporte, "Nadar");
		escribir(edit, R.id.hora, "07:45");
		pulsar(edit, R.id.btnTrainingSave);
		// Saving ends the screen with result code 100.
		assertEquals(100, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		// The existing event is updated in place: there is still one event under the same id, with
		// the new title and start hour 7 from 07:45.
		assertEquals(1, calendario.eventos.size());
		ContentValues evento = calendario.eventos.get(idEvento);
		assertEquals("Nadar", evento.getAsString(Events.TITLE));
		Calendar inicio = Calendar.getInstance();
		inicio.setTimeInMillis(evento.getAsLong(Events.DTSTART));
		assertEquals(7, inicio.get(Calendar.HOUR_OF_DAY));

		// Delivering that result to the list must start a new MainActivity whose rows show the
		// edited training first.
		shadowOf(main).receiveResult(abierto, 100, shadowOf(edit).getResultIntent());
		MainActivity nueva = abrir(siguienteActivity());
		assertEquals(Arrays.asList("Nadar", "Ciclismo"), columna(nueva, R.id.deporte));
		assertEquals("07:45", columna(nueva, R.id.horaTraining).get(0));
	}

	@Test
	public void guardarSinEventoEnElCalendarioCreaUnoNuevo() throws Exception {
		String login = nuevoUsuario("clave");
		// Event id 999 matches no seeded event, so saving must create one and store its new id on
		// the server.
		crearEntreno(login, "clave", dia(1, "yyyyMMdd"), "18:30", "Correr", 999);
		MainActivity main = entrar(login, "clave");
		EditEntrenoActivity edit = abrir(abrirPrimero(main));

		pulsar(edit, R.id.btnTrainingSave);
		assertEquals(1, calendario.eventos.size());
		long idEvento = calendario.eventos.keySet().iterator().next();
		assertEquals(Long.toString(idEvento),
				detalle(edit.pid).getJSONArray("entreno").getJSONObject(0).getString("ID_NOTIFICACION"));
	}

	@Test
	public void eliminaElEntrenoYSuEventoTrasConfirmar() throws Exception {
		String login = nuevoUsuario("clave");
		long idEvento = new CalendarEvent().addCalendarEvent(RuntimeEnvironment.getApplication(), new Entreno(), 0, 1);
		crearEntreno(login, "clave", dia(1, "yyyyMMdd"), "18:30", "Correr", idEvento);
		MainActivity main = entrar(login, "clave");
		EditEntrenoActivity edit = abrir(abrirPrimero(main));

		pulsar(edit, R.id.btnDelete);
		AlertDialog confirmar = ShadowAlertDialog.getLatestAlertDialog();
		// The negative button cancels and leaves the event in place.
		pulsar(confirmar, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, calendario.eventos.size());

		pulsar(edit, R.id.btnDelete);
		confirmar = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm button is labelled SI.
		assertEquals("SI", confirmar.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		pulsar(confirmar, DialogInterface.BUTTON_POSITIVE);
		assertTrue(calendario.eventos.isEmpty());
		// After confirming, the event is gone, the server no longer has the training and the
		// screen reports code 100.
		assertEquals(0, detalle(edit.pid).getInt("success"));
		assertEquals(100, shadowOf(edit).getResultCode());
	}

	@Test
	public void compartirEnviaDescripcionYDeporte() throws Exception {
		String login = nuevoUsuario("clave");
		crearEntreno(login, "clave", dia(1, "yyyyMMdd"), "18:30", "Correr", 0);
		EditEntrenoActivity edit = abrir(abrirPrimero(entrar(login, "clave")));

		menu(edit, R.id.action_share);
		Intent chooser = siguienteActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent compartir = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// Expected share text for a training seeded with the sport Correr.
		assertEquals("Series de Correr #trainingcalendar #Correr", compartir.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void guardarOEliminarUnEntrenoQueYaNoEstaEnElServidor() throws Exception {
		String login = nuevoUsuario("clave");
		crearEntreno(login, "clave", dia(1, "yyyyMMdd"), "18:30", "Correr", 0);
		Intent abierto = abrirPrimero(entrar(login, "clave"));
		EditEntrenoActivity edit = abrir(abierto);
		// Deletes the training on the server while its screen is open, as another phone would.
		alServidor("delete_entreno.php", "POST", edit.pid);

		pulsar(edit, R.id.btnTrainingSave);
		// Saving an id the server no longer knows shows an error and keeps the screen open.
		assertEquals("Existe un error al guardar el entreno", texto(edit, R.id.register_error));
		assertFalse(edit.isFinishing());

		// A second screen from the same intent finds no data: its fields stay empty, save fails
		// validation, and confirming delete does not close it.
		EditEntrenoActivity sinDatos = abrir(abierto);
		assertEquals("", texto(sinDatos, R.id.editDia));
		pulsar(sinDatos, R.id.btnTrainingSave);
		assertEquals("Los campos detalle del entreno deben estar completos", texto(sinDatos, R.id.register_error));
		pulsar(sinDatos, R.id.btnDelete);
		pulsar(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(sinDatos.isFinishing());
	}

	@Test
	public void dejarElHistorialAntesDeQueCargue() throws Exception {
		MainActivity main = entrar(nuevoUsuario("clave"), "clave");
		// The history is left right after being opened, so its loading ends while the upcoming
		// list is shown; the list must still end up with its own placeholder, not the history's.
		shadowOf(main).clickMenuItem(R.id.action_historial);
		shadowOf(Looper.getMainLooper()).idle();
		fondo.runAll();
		shadowOf(main).clickMenuItem(R.id.action_entrenos);
		main.getFragmentManager().executePendingTransactions();
		esperar();
		assertEquals(Arrays.asList("No existen Entrenos creados..."), columna(main, R.id.deporte));
	}

	@Test
	public void navegaConCadaFragmentEnElContenedor() throws Exception {
		MainActivity main = entrar(nuevoUsuario("clave"), "clave");
		// Each menu item must place its screen inside content_frame, and the list placeholder must
		// neither open anything nor close the activity.
		menu(main, R.id.action_add);
		assertNotNull(main.findViewById(R.id.content_frame).findViewById(R.id.btnTrainingSave));
		menu(main, R.id.action_historial);
		assertEquals(Arrays.asList("No existen Entrenos en el Historial..."), columna(main, R.id.deporte));
		menu(main, R.id.action_perfil);
		assertNotNull(main.findViewById(R.id.content_frame).findViewById(R.id.btnPerfilSave));
		menu(main, R.id.action_entrenos);
		assertEquals(Arrays.asList("No existen Entrenos creados..."), columna(main, R.id.deporte));
		assertNull(abrirPrimero(main));
		assertFalse(main.isFinishing());
	}
}
