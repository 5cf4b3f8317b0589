/*
 * Sends one HTTP request with form-encoded parameters and parses the whole reply body as one JSON
 * object. codificar builds the query once, and makeHttpRequest puts it in the URL or the body. It
 * then reads the response to the end and logs any network or parse error before falling back.
 */
package com.jb.labs.trainingcalendar.library;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Peticiones HTTP al servidor, con respuesta JSON
 *
 */
public class JSONParser {

	private static final String TAG_JSON = "JSON Parser";

	/**
	 * "GET" envía los parámetros en la URL, "POST" en el cuerpo como formulario.
	 * Si la petición falla se devuelve un JSONObject vacío.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			String query = codificar(params);
			// Only the exact string "GET" puts the query in the URL; any other method sends it as
			// the body. For example, a url ending in x.php with id_entreno=5 becomes
			// x.php?id_entreno=5, and an empty parameter list leaves a trailing "?".
			boolean get = method.equals("GET");
			HttpURLConnection conn = (HttpURLConnection) new URL(get ? url + "?" + query : url).openConnection();
			conn.setRequestMethod(method);
			if (!get) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.getBytes("UTF-8"));
				out.close();
			}
			// An HTTP error status makes getInputStream throw IOException, so the body of an error
			// reply is never parsed.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads 4096-byte chunks until read returns -1, so a body larger than the buffer is
			// joined in full before parsing.
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 and must be a single JSON object; an array or an empty
			// body throws JSONException.
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG_JSON, "Error en la petición " + url, e);
		} catch (JSONException e) {
			Log.e(TAG_JSON, "Error al leer la respuesta de " + url, e);
		}
		return new JSONObject();
	}

	private String codificar(List<NameValuePair> params) throws IOException {
		StringBuilder query = new StringBuilder();
		for (NameValuePair param : params) {
			// The separator goes before every pair but the first. Names and values are UTF-8
			// form-encoded with spaces as "+", and a null value is sent empty: login=ana plus
			// password "a b" gives login=ana&password=a+b.
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
		}
		return query.toString();
	}
}
