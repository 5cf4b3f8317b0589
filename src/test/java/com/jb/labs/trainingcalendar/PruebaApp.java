package com.jb.labs.trainingcalendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.library.UserFunctions;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app as a person reaches it: the stand-in server (stubs/) in a process of its own, with the
 * JVM's http proxy pointed at it; AsyncTasks on a background thread that the test lets run.
 * As on a phone, a request from the UI thread fails with NetworkOnMainThreadException.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaApp {

	private static Process servidor;
	private static int usuarios = 0;
	private static InetSocketAddress proxy;

	PausedExecutorService fondo = new PausedExecutorService();
	ProveedorCalendario calendario;

	@BeforeClass
	public static void arrancarServidor() throws Exception {
		if (servidor != null) {
			return;
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		servidor = new ProcessBuilder(java, "stubs/ServidorEntrenos.java", "0").redirectErrorStream(true).start();
		Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
		String linea = new BufferedReader(new InputStreamReader(servidor.getInputStream())).readLine();
		proxy = new InetSocketAddress("127.0.0.1", Integer.parseInt(linea.substring("puerto ".length())));
	}

	@Before
	public void prepararApp() {
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		calendario = Robolectric.setupContentProvider(ProveedorCalendario.class, CalendarContract.AUTHORITY);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
				return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress direccion, IOException e) {
			}
		});
	}

	/** A request to the server as another client makes it, off the UI thread. */
	static <T> T fuera(Callable<T> peticion) throws Exception {
		ExecutorService hilo = Executors.newSingleThreadExecutor();
		try {
			return hilo.submit(peticion).get();
		} finally {
			hilo.shutdown();
		}
	}

	/** Runs the AsyncTasks started so far and what they post to the UI thread, until all is done. */
	void esperar() {
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while (fondo.runAll() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A new user, registered on the server through the app's UserFunctions. */
	String nuevoUsuario(String password) throws Exception {
		String login = "usuario" + (++usuarios) + "_" + System.nanoTime();
		assertEquals(1, fuera(() -> new UserFunctions().registerUser(login, password)).getInt("success"));
		return login;
	}

	/** The activity that an intent started, as the system would create it. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T abrir(Intent intent) throws Exception {
		Class<T> clase = (Class<T>) Class.forName(intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(clase, intent).setup().get();
		esperar();
		return activity;
	}

	Intent siguienteActivity() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	Login abrirLogin() throws Exception {
		return abrir(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Logs in from Login's screen and opens the MainActivity that it starts. */
	MainActivity entrar(String login, String password) throws Exception {
		Login activity = abrirLogin();
		escribir(activity, R.id.txtUsuario, login);
		escribir(activity, R.id.txtPass, password);
		pulsar(activity, R.id.btnLogin);
		return abrir(siguienteActivity());
	}

	static void escribir(Activity activity, int id, String texto) {
		((TextView) activity.findViewById(id)).setText(texto);
	}

	static String texto(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void pulsar(Activity activity, int id) {
		activity.findViewById(id).performClick();
		esperar();
	}

	void pulsar(AlertDialog dialogo, int boton) {
		dialogo.getButton(boton).performClick();
		esperar();
	}

	void menu(Activity activity, int id) {
		shadowOf(activity).clickMenuItem(id);
		esperar();
	}

	/** The text of each view with that id in the list's rows. */
	static List<String> columna(Activity activity, int id) {
		ListView lista = (ListView) activity.findViewById(android.R.id.list);
		List<String> textos = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			textos.add(((TextView) fila.findViewById(id)).getText().toString());
		}
		return textos;
	}

	/** A training posted as NewTrainingFragment posts it; dia as yyyyMMdd. */
	static void crearEntreno(String login, String password, String dia, String hora, String deporte, long idNotificacion)
			throws Exception {
		String idUsuario = fuera(() -> new UserFunctions().loginUser(login, password)).getString("id_usuario");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("id_usuario", idUsuario));
		params.add(new BasicNameValuePair("dia", dia));
		params.add(new BasicNameValuePair("hora", hora));
		params.add(new BasicNameValuePair("deporte", deporte));
		params.add(new BasicNameValuePair("distancia", "10.0"));
		params.add(new BasicNameValuePair("tipo_distancia", "Metros"));
		params.add(new BasicNameValuePair("tiempo", "45.0"));
		params.add(new BasicNameValuePair("descripcion", "Series de " + deporte));
		params.add(new BasicNameValuePair("comentario", "bien"));
		params.add(new BasicNameValuePair("valoracion", "8"));
		params.add(new BasicNameValuePair("id_notificacion", Long.toString(idNotificacion)));
		JSONObject json = fuera(() -> new JSONParser().makeHttpRequest("http://www.trainingcalendar.esy.es/insert_entreno.php", "POST", params));
		assertEquals(1, json.getInt("success"));
	}
}
