/*
 * Wraps the login and registration calls. Both POST the same two form fields to their own server
 * script through one JSONParser and return its reply, which is an empty JSONObject when the
 * request fails.
 */
package com.jb.labs.trainingcalendar.library;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Llamadas al servidor para iniciar sesión y registrar usuarios
 *
 */
public class UserFunctions {

	private static final String url_login = "http://www.app-server.example/login.php";
	private static final String url_register = "http://www.app-server.example/register.php";

	private JSONParser jsonParser = new JSONParser();

	public JSONObject loginUser(String login, String password) {
		return jsonParser.makeHttpRequest(url_login, "POST", credenciales(login, password));
	}

	public JSONObject registerUser(String login, String password) {
		return jsonParser.makeHttpRequest(url_register, "POST", credenciales(login, password));
	}

	/**
	 * Parameter names must match what the server scripts read; the order is login, then password.
	 */
	private List<NameValuePair> credenciales(String login, String password) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("login", login));
		params.add(new BasicNameValuePair("password", password));
		return params;
	}
}
