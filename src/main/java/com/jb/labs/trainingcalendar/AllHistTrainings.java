package com.jb.labs.trainingcalendar;

import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.library.SessionManager;
import com.jb.labs.trainingcalendar.library.UserFunctions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment para visualizar el historial de entrenos
 * 
 */
public class AllHistTrainings extends ListFragment {
	
	// Progress Dialog
	private ProgressDialog pDialog;

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();
	
	SessionManager session;
	//Clase con los datos del Usuario
	Usuario user = new Usuario();
	
    UserFunctions userFunctions;

	ArrayList<HashMap<String, String>> trainingsList;

	// url to get the training history
	private static String url_all_hist_trainings = "http://www.app-server.example/get_all_hist_trainings.php";

	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Node names must match the fields of the JSON response. TAG_PID also serves as the map key
	 * and as an intent extra key.
	 */
	private static final String TAG_TRAININGS = "allentrenos";
	private static final String TAG_PID = "ID_ENTRENO";
	private static final String TAG_PID_FORM = "pid";
	private static final String TAG_DISTANCIA = "DISTANCIA";
	private static final String TAG_TIPO_DISTANCIA = "TIPO_DISTANCIA";
	private static final String TAG_DEPORTE = "DEPORTE";
	private static final String TAG_DIA = "DIA";
	private static final String TAG_HORA = "HORA";
	private static final String TAG_DESC = "DESCRIPCION";

	// entrenos JSONArray
	JSONArray entrenos = null;

	private ListView lv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.activity_all_trainings, container, false);

		//To change default menu
		setHasOptionsMenu(true);

		// The framework never calls this two-argument overload, so onCreateView calls it to wire
		// the list and start the load each time the view is created.
		onActivityCreated(rootView, savedInstanceState);
		return rootView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Matches the request code given to startActivityForResult; the result code and data are
        // ignored, so any return from the editor reopens MainActivity and clears the activities
        // above an existing instance.
        if (requestCode == 100) {

        	Intent main = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        	main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(main);
        }
	}
	
	public void onActivityCreated(View view, Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Get listview and Hashmap for ListView
		lv = (ListView) view.findViewById(android.R.id.list);
		// Each view creation gets a fresh list, so a reload does not append to the rows of an
		// earlier load.
		trainingsList = new ArrayList<HashMap<String, String>>();

		// Loading trainings in Background Thread
		new AllHistTrainings.LoadAllTrainings().execute();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getting values from selected ListItem
				String id_entreno = ((TextView) view.findViewById(R.id.pid))
						.getText().toString();
				
				// Starting new intent
				Intent in = new Intent(getActivity()
						.getApplicationContext(), EditEntrenoActivity.class);

				in.putExtra(TAG_PID, id_entreno);

				startActivity(in);
				startActivityForResult(in, 100);
				getActivity().finish();

			}
		});
		
	}

	@Override
	public void onListItemClick(ListView lv, View view, int position, long id) {
		super.onListItemClick(lv, view, position, id);
		String id_entreno = ((TextView) view.findViewById(R.id.pid))
				.getText().toString();		
		// "NO" marks the placeholder row shown when there are no trainings
		if (!id_entreno.equals("NO")) {
			Intent in = new Intent(getActivity(), EditEntrenoActivity.class);
			// The id goes out under the "pid" key, not the "ID_ENTRENO" key used by the item-click
			// listener.
			in.putExtra(TAG_PID_FORM, id_entreno);
			startActivityForResult(in, 100);
		}

	}

	/**
	 * Background Async Task to Load all trainings by making HTTP Request
	 * */
	class LoadAllTrainings extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable. It stays until onPostExecute dismisses it, and that
			// happens before the check for a detached fragment.
			pDialog = new ProgressDialog(getActivity());
			pDialog.setMessage("Cargando Entrenos. Espere un momento...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * getting All trainings
		 * */
		@Override
		protected String doInBackground(String... args) {
			
			// DATOS DE USUARIO
			session = new SessionManager(getActivity().getApplicationContext());
			HashMap<String, String> user_aux = session.getUserDetails();
			// A missing or non-numeric "idUser" makes parseInt throw NumberFormatException, which
			// the JSONException handler below does not catch.
			user.setId_usuario(Integer.parseInt(user_aux.get("idUser")));
			user.setLogin_usuario(user_aux.get("login"));

			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			
			params.add(new BasicNameValuePair("id_usuario", user.getId_usuario().toString()));

			// getting JSON string from URL
			JSONObject json = jParser.makeHttpRequest(url_all_hist_trainings, "POST", params);

			// Check your log cat for JSON reponse
			Log.d("All Trainings: ", json.toString());

			// Only JSON errors are caught. Rows added before the failure stay in the list, and no
			// placeholder row is added.
			try {
				// Checking for SUCCESS TAG
				int success = json.getInt(TAG_SUCCESS);

				// Any value other than 1 shows the single placeholder row; a success of 1 with an
				// empty array leaves the list with no rows.
				if (success == 1) {
					// entrenos found
					// Getting Array of trainings
					entrenos = json.getJSONArray(TAG_TRAININGS);

					// looping through All trainings
					for (int i = 0; i < entrenos.length(); i++) {
						JSONObject c = entrenos.getJSONObject(i);

						// Storing each json item in variable
						String id = c.getString(TAG_PID);
						// For example, DISTANCIA "10" and TIPO_DISTANCIA "km" give "Distancia: 10
						// km"; the unit gets no map key of its own.
						String distancia = "Distancia: "+ c.getString(TAG_DISTANCIA) + " " + c.getString(TAG_TIPO_DISTANCIA);
						String nombre_deporte = c.getString(TAG_DEPORTE);
						// DIA needs at least 8 characters. "20140305" becomes "05/03/2014", while
						// a shorter value throws StringIndexOutOfBoundsException, which the JSON
						// handler does not catch.
						String dia = c.getString(TAG_DIA);
						
						// yyyyMMdd -> dd/MM/yyyy
						dia = dia.substring(6,8) + "/" + dia.substring(4,6) + "/" + dia.substring(0,4);
						
						String hora = c.getString(TAG_HORA);
						String desc = c.getString(TAG_DESC);

						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();

						// adding each child node to HashMap key => value
						map.put(TAG_PID, id);
						// Keys must match the from-array of the SimpleAdapter in onPostExecute, or
						// that column stays blank.
						map.put(TAG_DISTANCIA, distancia);
						map.put(TAG_DEPORTE, nombre_deporte);
						map.put(TAG_DIA, dia);
						map.put(TAG_HORA, hora);
						map.put(TAG_DESC, desc);

						// adding HashList to ArrayList
						trainingsList.add(map);
					}
				} else {

					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_PID, "NO");
					map.put(TAG_DISTANCIA, "");
					map.put(TAG_DEPORTE, "No existen Entrenos en el Historial...");
					map.put(TAG_DIA, "");
					map.put(TAG_HORA, "");
					map.put(TAG_DESC, "Crea tu entreno");

					// adding HashList to ArrayList
					trainingsList.add(map);
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// dismiss the dialog after getting all trainings
			pDialog.dismiss();
			// the screen was left before the trainings loaded
			if (getActivity() == null) return;
			// updating UI from Background Thread
			getActivity().runOnUiThread(new Runnable() {
				// onPostExecute already runs on the UI thread, so runOnUiThread executes this at
				// once.
				@Override
				public void run() {
					/**
					 * Updating parsed JSON data into ListView
					 * */
					ListAdapter adapter = new SimpleAdapter(
							getActivity(), trainingsList,
							R.layout.list_item, new String[] { TAG_PID,
									TAG_DISTANCIA, TAG_DEPORTE, TAG_DIA, TAG_HORA, TAG_DESC },
							new int[] { R.id.pid, R.id.distancia,
									R.id.deporte, R.id.dia, R.id.horaTraining, R.id.desc });
					// updating listview
					setListAdapter(adapter);
					}
			});

		}

	}
}
