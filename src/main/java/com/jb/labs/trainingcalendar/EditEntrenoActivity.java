/*
 * Edits one training entry whose id arrives in the "pid" intent extra. On creation it fetches the
 * entry with an HTTP GET and fills the form. The user can then save it, which updates or creates a
 * device calendar event and then POSTs the form, or delete it, which removes the calendar event
 * and then POSTs the id. formToEntreno turns the form into an Entreno for saving, deleting and
 * sharing. The three AsyncTask inner classes share pDialog, pid and opcSelDistancia, and on a
 * success flag of 1 the save and delete tasks set result code 100 and finish the activity.
 */
package com.jb.labs.trainingcalendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEntrenoActivity extends Activity {
	
	private ActionBarDrawerToggle mDrawerToggle;
	
	/**
	 * Shared by all three tasks: each onPreExecute stores a new dialog here and each onPostExecute
	 * dismisses whatever dialog the field holds at that moment.
	 */
	private ProgressDialog pDialog;
	JSONParser jsonParser = new JSONParser();
	EditText inputDia;
	EditText inputHora;
	EditText inputDeporte;
	EditText inputDistancia;
	EditText inputTiempo;
	EditText inputDescripcion;
	EditText inputComentario;
	EditText inputValoracion;
    TextView inputIdNotificacion;
    Spinner spinner_distancia ;
    /**
     * Distance unit text, written by the spinner listener and by GetTrainingDetails from the
     * server's TIPO_DISTANCIA; formToEntreno and SaveTrainingDetails read it. It is null until one
     * of those writes it.
     */
    String opcSelDistancia;
	
	TextView registerErrorMsg = null;
	Button btnSave;
	Button btnDelete;
	/**
	 * Static so the static picker fragment classes below can write the chosen date and time; each
	 * callback looks the view up again from its activity before writing.
	 */
	static TextView dateTraining = null;
	static TextView timeTraining = null;
	
	/**
	 * Id of the entry being edited, taken from the intent. It is sent as id_entreno for the fetch
	 * and the delete, and as ID_ENTRENO for the save.
	 */
	String pid;
	
	// url to get the training details
		private static final String url_entreno_details = "http://www.app-backend.example/get_entreno_detail.php";

		// url to update a training
		private static final String url_update_entreno = "http://www.app-backend.example/update_entreno.php";
		
		// url to delete a training
		private static final String url_delete_entreno = "http://www.app-backend.example/delete_entreno.php";

		// JSON Node names
		private static final String TAG_SUCCESS = "success";
		/**
		 * Name of the array in the details response; only its first element is read.
		 */
		private static final String TAG_TRAINING = "entreno";
		private static final String TAG_PID = "ID_ENTRENO";
		private static final String TAG_DIA = "DIA";
		private static final String TAG_HORA = "HORA";
		private static final String TAG_DEPORTE = "DEPORTE";
		private static final String TAG_DISTANCIA = "DISTANCIA";
		private static final String TAG_TIPO_DISTANCIA = "TIPO_DISTANCIA";
		private static final String TAG_TIEMPO = "TIEMPO";
		private static final String TAG_DESCRIPCION = "DESCRIPCION";
		private static final String TAG_COMENTARIO= "COMENTARIO";
		private static final String TAG_VALORACION = "VALORACION";
		private static final String TAG_ID_NOTIFICACION = "ID_NOTIFICACION";
		
		/**
		 * Intent extra key for the id, distinct from TAG_PID, which is the POST parameter name
		 * used when saving.
		 */
		private static final String TAG_PID_FORM = "pid";
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 		setContentView(R.layout.fragment_edit_training);

 		
 		btnSave = (Button) findViewById(R.id.btnTrainingSave);
 		btnDelete = (Button) findViewById(R.id.btnDelete);
 		// dateTraining and inputDia both bind R.id.editDia, and timeTraining and inputHora both
 		// bind R.id.hora. The pickers write through the static fields, and the form is read
 		// through the EditText fields.
 		dateTraining = (TextView) findViewById(R.id.editDia);
 		timeTraining = (TextView) findViewById(R.id.hora);
 		registerErrorMsg = (TextView) findViewById(R.id.register_error);
		inputDia = (EditText) findViewById(R.id.editDia);
		inputHora = (EditText) findViewById(R.id.hora);
		inputDeporte = (EditText) findViewById(R.id.txtDeporte);
		inputDistancia = (EditText) findViewById(R.id.txtDistancia);
		inputTiempo = (EditText) findViewById(R.id.txtTiempo);
		inputDescripcion = (EditText) findViewById(R.id.txtDescripcion);
		inputComentario = (EditText) findViewById(R.id.txtComentario);
		inputValoracion = (EditText) findViewById(R.id.txtValoracion);
		inputIdNotificacion = (TextView) findViewById(R.id.id_notificacion);
 				
        
        // getting training details from intent
        Intent i = getIntent();
        
        // getting training id (pid) from intent
        pid = i.getStringExtra(TAG_PID_FORM);
        
        // Getting complete training details in background thread
        new GetTrainingDetails().execute();
        
        // save button click event
        btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// day and hour are read as dd/MM/yyyy and HH:mm; empty until the details load
				if (inputDia.getText().toString().equals("") || inputHora.getText().toString().equals("")) {
					// Only emptiness is checked here; SaveTrainingDetails later parses fixed
					// character positions of both strings.
					registerErrorMsg.setText("Los campos detalle del entreno deben estar completos");
				} else {
					// saving training in background thread
					new SaveTrainingDetails().execute();
				}
				
			}
        });
        
        btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // ask for confirmation before deleting
                confirmDeleteEntreno();

            }
        });
        
        // The spinner is set up after the details task starts. The task's form update is posted to
        // the UI thread, so it runs only after onCreate returns and spinner_distancia is already
        // assigned.
        spinner_distancia = (Spinner)findViewById(R.id.sel_opc_distancia);
        // GetTrainingDetails selects position 0 for "Kilómetros" and position 1 for "Metros", so
        // those indices depend on the order of this array resource.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter. createFromResource(this,R.array.distancia_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spinner_distancia.setAdapter(adapter);
        spinner_distancia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,View view, int pos, long id) {
                // Keeps the selected entry's text, which is then sent as TIPO_DISTANCIA.
                opcSelDistancia = parent.getItemAtPosition(pos).toString();
            }

            // Leaves opcSelDistancia at its previous value.
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.edit_training, menu);
		MenuItem item =  menu.findItem(R.id.action_share);
		
		// The share item is made visible every time the menu is created.
		item.setVisible(true);
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.action_share:
                shareEvent();
	            // After starting the share chooser this returns false; any other item goes to the
	            // superclass handler.
	            return false;
	    }

	    return super.onOptionsItemSelected(item);
	}
	
	public void shareEvent() {
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);

    	// Built from the current form contents, so edits that have not been saved are shared too.
    	Entreno entreno = formToEntreno(inputDia,inputHora,inputDeporte,inputDistancia
                ,inputTiempo,inputDescripcion,inputComentario,inputValoracion,inputIdNotificacion);
    	
		sharingIntent.setType("text/plain");
		// For example, a description "Rodaje suave" and a sport "Running" give "Rodaje suave
		// #trainingcalendar #Running"; the subject carries only the description and the first tag.
		String shareBody = entreno.getDescripcion() + " " + "#trainingcalendar" + " " 
		+ "#"+ entreno.getDeporte() ;
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, entreno.getDescripcion() +" " + "#trainingcalendar");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		startActivity(Intent.createChooser(sharingIntent, "Compartir con"));
	}

    /**
     * DeleteTraining starts only from the positive button; the negative button just closes the
     * dialog.
     */
    private void confirmDeleteEntreno(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Eliminar Entreno");
        builder.setMessage("¿Está seguro de eliminar el entreno?");

        builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                new DeleteTraining().execute();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // Do nothing
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Copies the day, hour and text fields unchanged. An empty distance or time becomes 0.0, and
     * an empty notification id becomes 0. Non-empty text goes through Double.parseDouble or
     * Long.parseLong, which throw NumberFormatException on text such as "10 km". The distance unit
     * comes from the opcSelDistancia field, not from a parameter.
     */
    private Entreno formToEntreno(EditText inputDia,EditText inputHora,EditText inputDeporte,EditText inputDistancia
            ,EditText inputTiempo,EditText inputDescripcion,EditText inputComentario,EditText inputValoracion,
                                  TextView inputIdNotificacion ){
        Entreno entrenoForm = new Entreno();
        entrenoForm.setDia(inputDia.getText().toString());
        entrenoForm.setHora(inputHora.getText().toString());
        entrenoForm.setDeporte(inputDeporte.getText().toString());

        if (inputDistancia.getText().toString().equals("")){
            entrenoForm.setDistancia(0.0);
        }else{
            entrenoForm.setDistancia(Double.parseDouble(inputDistancia.getText().toString()));
        }

        entrenoForm.setTipo_distancia(opcSelDistancia);

        if (inputTiempo.getText().toString().equals("")){
            entrenoForm.setTiempo(0.0);
        }else{
            entrenoForm.setTiempo(Double.parseDouble(inputTiempo.getText().toString()));
        }

        entrenoForm.setDescripcion(inputDescripcion.getText().toString());
        entrenoForm.setComentario(inputComentario.getText().toString());
        entrenoForm.setValoracion(inputValoracion.getText().toString());
        if (inputIdNotificacion.getText().toString().equals("")){
            entrenoForm.setId_notificacion(0);
        }else{
            entrenoForm.setId_notificacion(Long.parseLong(inputIdNotificacion.getText().toString()));
        }
        return entrenoForm;
    }

    /**
     * The View parameter matches the signature Android requires for a layout android:onClick
     * handler. It shows NewTrainingFragment's date picker fragment under the tag "datePicker".
     */
    public void showDatePickerDialog(View view) {
	  FragmentManager fragmentManager = getFragmentManager();
      DialogFragment newFragment = new   NewTrainingFragment.DatePickerFragment();
          newFragment.show(fragmentManager, "datePicker");
	}
	
	/**
	 * Same pattern as showDatePickerDialog, using NewTrainingFragment's time picker fragment under
	 * the tag "timePicker".
	 */
	public void showTimePickerDialog(View view) {
		  FragmentManager fragmentManager = getFragmentManager();
	      DialogFragment newFragment = new   NewTrainingFragment.TimePickerFragment();
	          newFragment.show(fragmentManager, "timePicker");
		}

	
	/**
	 * A time picker dialog that opens at the current hour and minute in 12-hour display mode (the
	 * false argument) and writes its result into the R.id.hora view as a 24-hour HH:mm string.
	 */
	public static class TimePickerFragment extends DialogFragment
	implements TimePickerDialog.OnTimeSetListener {
		
	  @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current time as the default values for the picker
	        final Calendar c = Calendar.getInstance();
	        int hour = c.get(Calendar.HOUR_OF_DAY);
	        int minute = c.get(Calendar.MINUTE);

	        // Create a new instance of TimePickerDialog and return it
	        return new TimePickerDialog(getActivity(), this, hour, minute,
	                false);
	    }

	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    	 // hourOfDay is 0–23 whatever the display mode, and %02d pads both parts, so 7 and 5
    	 // become "07:05", the fixed layout that SaveTrainingDetails parses.
    	 String hourForm = String.format("%02d", hourOfDay);
         String minuteForm = String.format("%02d", minute);
         timeTraining =(TextView) getActivity().findViewById(R.id.hora);
         timeTraining.setText(hourForm + ":" + minuteForm);
    }

	}
	
	/**
	 * A date picker dialog that opens at today's date and writes the chosen date into the
	 * R.id.editDia view as dd/MM/yyyy.
	 */
	public static class DatePickerFragment extends DialogFragment
     implements DatePickerDialog.OnDateSetListener {

	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);

	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }

	    public void onDateSet(DatePicker view, int year, int month, int day) {
	    	// Show the chosen date as dd/MM/yyyy
	    	 String yearForm = Integer.toString(year);
	    	 String dayForm = String.format("%02d", day);
	    	 // The picker's month counts from 0, so 1 is added; month index 0 becomes "01".
	    	 String monthForm = String.format("%02d", month + 1);
	    	 dateTraining =(TextView) getActivity().findViewById(R.id.editDia);
	    	 dateTraining.setText(dayForm + "/" + monthForm + "/" + yearForm);
	    }
}
	
	/**
	 * Background Async Task to Get complete training details
	 * */
	class GetTrainingDetails extends AsyncTask<String, String, String> {

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditEntrenoActivity.this);
			pDialog.setMessage("Cargando Entreno. Espere por favor...");
			pDialog.setIndeterminate(false);
			// Cancelable means the user can close the dialog; nothing here cancels the request
			// when that happens.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Getting training details
		 * */
		protected String doInBackground(String... args) {
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The fetch sends the id under the lowercase name id_entreno.
			params.add(new BasicNameValuePair("id_entreno", pid));

			// getting training details by making HTTP request
			// Note that training details url will use GET request
			final JSONObject json = jsonParser.makeHttpRequest(
					url_entreno_details, "GET", params);

			// updating UI from Background Thread
			runOnUiThread(new Runnable() {
				// Form views can only be touched on the UI thread, so the response is handled in a
				// Runnable posted there. json is final so the Runnable can capture it.
				public void run() {
					// Check for success tag
					int success;
					try {
						// check your log for json response
						Log.d("Single entreno Details", json.toString());

						// json success tag
						success = json.getInt(TAG_SUCCESS);
						// With any flag other than 1 the form stays empty, and the save button
						// then refuses to submit.
						if (success == 1) {
							// successfully received training details
							JSONArray entrenoObj = json
									.getJSONArray(TAG_TRAINING); // JSON Array

							// get first training object from JSON Array
							JSONObject entreno = entrenoObj.getJSONObject(0);

							// entreno with this pid found
							registerErrorMsg = (TextView) findViewById(R.id.register_error);

							// display training data in EditText
							String dia = entreno.getString(TAG_DIA);
							// The server's DIA is yyyyMMdd. Characters 6–7 (day), 4–5 (month) and
							// 0–3 (year) are reordered into dd/MM/yyyy. A value shorter than 8
							// characters throws StringIndexOutOfBoundsException, which the
							// JSONException handler does not catch.
							dia = dia.substring(6, 8)+ "/" 
							+ dia.substring(4, 6)+ "/"  + dia.substring(0, 4) ;
							inputDia.setText(dia);
							inputHora.setText(entreno.getString(TAG_HORA));
							inputDeporte.setText(entreno.getString(TAG_DEPORTE));
							inputDistancia.setText(entreno.getString(TAG_DISTANCIA));
                            // Only these two unit strings move the spinner. Any other value is
                            // kept in opcSelDistancia while the spinner stays where it was, until
                            // the user picks an entry.
                            opcSelDistancia = entreno.getString(TAG_TIPO_DISTANCIA);
                            if (opcSelDistancia.equals("Kilómetros")){
                                spinner_distancia.setSelection(0);
                            }
                            if (opcSelDistancia.equals("Metros")){
                                spinner_distancia.setSelection(1);
                            }
							inputTiempo.setText(entreno.getString(TAG_TIEMPO));
							inputDescripcion.setText(entreno
									.getString(TAG_DESCRIPCION));
							inputComentario.setText(entreno.getString(TAG_COMENTARIO));
							inputValoracion.setText(entreno.getString(TAG_VALORACION));
                            inputIdNotificacion.setText(entreno.getString(TAG_ID_NOTIFICACION));
						}
					} catch (JSONException e) {
						// Fields filled before the failing getString keep their values; no message
						// is shown to the user.
						e.printStackTrace();
					}
				}
			});

			// The form update runs later on the UI thread. onPostExecute dismisses the dialog
			// independently of it.
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once got all details
			pDialog.dismiss();
		}
	}

	class  DeleteTraining extends AsyncTask<String, String, String> {

        /**
         * Calendar helper used to remove the device event linked to this entry.
         */
        CalendarEvent cal = new CalendarEvent();

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditEntrenoActivity.this);
			pDialog.setMessage("Eliminando Entreno...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Deleting training
		 * */
		protected String doInBackground(String... args) {

			// Building Parameters
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("id_entreno", pid));
				
				// Only the notification id is used from the form; it identifies the calendar event
				// to delete.
				Entreno entreno = formToEntreno(inputDia,inputHora,inputDeporte,inputDistancia
                        ,inputTiempo,inputDescripcion,inputComentario,inputValoracion,inputIdNotificacion);

				// The calendar event is deleted before the backend request, so it is gone even
				// when the server reports failure.
				cal.deleteCalendarEvent(EditEntrenoActivity.this, entreno.getId_notificacion());

				// sending delete request through http request (POST)
				JSONObject json = jsonParser.makeHttpRequest(
						url_delete_entreno, "POST", params);

				// check json success tag
				Log.d("Eliminando Entreno", json.toString());
				
				// On 1 the caller receives code 100 with the original intent; any other value
				// leaves the activity open with no message.
				int success = json.getInt(TAG_SUCCESS);

				if (success == 1) {
					// successfully deleted
					// notify previous activity by sending code 100
					Intent i = getIntent();
					// send result code 100 to notify about training deletion
					setResult(100, i);
					finish();
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}



			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * ***/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once entreno deleted
			pDialog.dismiss();

		}

	}
	
	/**
	 * Background Async Task to Save training details
	 * */
	class SaveTrainingDetails extends AsyncTask<String, String, String> {
		/**
		 * Calendar helper used to update the linked device event, or to add one.
		 */
		CalendarEvent cal = new CalendarEvent();

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(EditEntrenoActivity.this);
			pDialog.setMessage("Guardando entreno ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * Saving training
		 * */
		protected String doInBackground(String... args) {
            // getting updated data from EditTexts
            Entreno entreno = formToEntreno(inputDia,inputHora,inputDeporte,inputDistancia
                    ,inputTiempo,inputDescripcion,inputComentario,inputValoracion,inputIdNotificacion);
			int success;
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The save request uses ID_ENTRENO as its parameter name, unlike the id_entreno used
			// by the fetch and the delete.
			params.add(new BasicNameValuePair(TAG_PID, pid));

			String dia = entreno.getDia();
            //CALENDAR EVENT
            Integer calDay = Integer.parseInt(dia.substring(0,2));
            // dia is dd/MM/yyyy, so characters 0–1, 3–4 and 6–9 hold the day, month and year.
            // Malformed text throws NumberFormatException or StringIndexOutOfBoundsException here.
            Integer calMonth = Integer.parseInt(dia.substring(3,5));
            Integer calYear = Integer.parseInt(dia.substring(6,10));
            //MYSQL EVENT
            dia = dia.substring(6,10) + dia.substring(3,5) + dia.substring(0,2);
            params.add(new BasicNameValuePair(TAG_DIA, dia));
            //CALENDAR EVENT

			params.add(new BasicNameValuePair(TAG_HORA, entreno.getHora()));
            String hora = entreno.getHora();
            // hora is HH:mm, so "18:30" gives calHour 18 and calMinute 30.
            Integer calHour = Integer.parseInt(hora.substring(0,2));
            Integer calMinute = Integer.parseInt(hora.substring(3,5));
            //CALENDAR EVENT
			params.add(new BasicNameValuePair(TAG_DEPORTE, entreno.getDeporte()));
			params.add(new BasicNameValuePair(TAG_DISTANCIA, Double.toString(entreno.getDistancia())));
			// The same unit value formToEntreno stored, read straight from the field.
			params.add(new BasicNameValuePair(TAG_TIPO_DISTANCIA, opcSelDistancia));
			params.add(new BasicNameValuePair(TAG_TIEMPO, Double.toString(entreno.getTiempo())));
			params.add(new BasicNameValuePair(TAG_DESCRIPCION, entreno.getDescripcion()));
			params.add(new BasicNameValuePair(TAG_VALORACION, entreno
					.getValoracion()));
			params.add(new BasicNameValuePair(TAG_COMENTARIO, entreno
					.getComentario()));
            params.add(new BasicNameValuePair(TAG_ID_NOTIFICACION, Long.toString(entreno
                    .getId_notificacion())));

            //Calendar Event
            Calendar beginTime = Calendar.getInstance();
            // Calendar months start at 0, hence calMonth-1. Seconds and milliseconds keep the
            // values from getInstance, because this set overload leaves them untouched.
            beginTime.set(calYear, calMonth-1, calDay, calHour, calMinute);
            long startMillis = beginTime.getTimeInMillis();
            Calendar endTime = Calendar.getInstance();
            // The event lasts one hour. Calendar is lenient by default, so 23:30 gives hour 24,
            // which rolls over to 00:30 on the next day.
            endTime.set(calYear, calMonth-1, calDay, calHour+1, calMinute);
            long endMillis = endTime.getTimeInMillis();
            long eventID = entreno.getId_notificacion();
            // updateCalendarEvent returns the number of rows it changed; 0 means no calendar event
            // matched eventID.
            int rows = cal.updateCalendarEvent(EditEntrenoActivity.this,eventID,entreno,startMillis,endMillis);

            // no existing calendar event was updated, so create a new one
            if (rows == 0){
                eventID = cal.addCalendarEvent(EditEntrenoActivity.this,entreno,startMillis,endMillis);
                // The new event id is appended as a second ID_NOTIFICACION pair, after the one
                // taken from the form.
                params.add(new BasicNameValuePair(TAG_ID_NOTIFICACION, Long.toString(eventID)));
            }
            //Calendar Event.

				
			// sending modified data through http request
			// Notice that update training url accepts POST method
			JSONObject json = jsonParser.makeHttpRequest(url_update_entreno,
					"POST", params);

			// shown when the training could not be saved
			Runnable errorAlGuardar = new Runnable() {
				public void run() {
					// Posted to the UI thread because doInBackground runs off it and cannot touch
					// views.
					registerErrorMsg.setText("Existe un error al guardar el entreno");
				}
			};

			// check json success tag
			try {
				// A flag of 1 returns code 100 and closes the activity. Any other flag, or a
				// response without the flag, shows the error text. In every case the calendar has
				// already been updated or added to.
				success = json.getInt(TAG_SUCCESS);
				
				if (success == 1) {
					// successfully updated
					Intent i = getIntent();
					// send result code 100 to notify about training update
					setResult(100, i);
					finish();
				} else {
					// failed to update training
					runOnUiThread(errorAlGuardar);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(errorAlGuardar);
			}

			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		protected void onPostExecute(String file_url) {
			// dismiss the dialog once training updated
			pDialog.dismiss();
		}
	}

	
}
