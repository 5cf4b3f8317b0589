/*
 * Form for recording a new training session and saving it both to the device calendar and to a
 * remote server. onCreateView inflates the layout and hands it to the onActivityCreated overload,
 * which wires the fields, the distance-unit spinner and the save button. Save needs day, time and
 * sport, then runs CreateNewTraining: it builds an Entreno from the form, reads the user id from
 * SessionManager, turns the day into yyyyMMdd, adds a one-hour event through CalendarEvent and
 * POSTs every field plus the event id through JSONParser. The static picker dialogs write
 * "dd/MM/yyyy" and "HH:mm" into the host activity's day and hour views, the fixed layouts the
 * task's substring parsing depends on.
 */
package com.jb.labs.trainingcalendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.library.SessionManager;
import com.jb.labs.trainingcalendar.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTrainingFragment extends Fragment {


   EditText inputDia;
   EditText inputHora;
   EditText inputDeporte;
   EditText inputDistancia;
   EditText inputTiempo;
   EditText inputDescripcion;
   EditText inputComentario;
   EditText inputValoracion;
   EditText inputNotificacion;

   TextView registerErrorMsg;

   /**
    * Text of the last spinner item reported by onItemSelected; read both by formToEntreno and when
    * the task sends tipo_distancia.
    */
   String opcSelDistancia;

   Spinner spinner_distancia;

   private ProgressDialog pDialog;

   SessionManager session;

   /**
    * Static so the static picker fragments can reach them; each picker looks its view up again
    * before writing.
    */
   static TextView dateTraining = null;
   static TextView timeTraining = null;
   private Button btnTrainingSave = null;
   /**
    * Replaced by a fresh Entreno from formToEntreno on every task run.
    */
   Entreno entreno = new Entreno();

   // url to create new training
   private static String url_create_training = "http://www.trainingcalendar.esy.es/insert_entreno.php";
   // JSON Node names
   private static final String TAG_SUCCESS = "success";

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_new_training, container, false);
      // These lookups use the host activity's view tree, not rootView.
      dateTraining = (TextView) getActivity().findViewById(R.id.editDia);
      timeTraining = (TextView) getActivity().findViewById(R.id.hora);
      // This overload takes the inflated view and is called directly here, so all listeners are
      // attached before rootView is returned.
      onActivityCreated(rootView, savedInstanceState);

      return rootView;
   }

   public void onActivityCreated (View view, Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      inputDia = (EditText)view.findViewById(R.id.editDia);
      inputHora = (EditText)view.findViewById(R.id.hora);
      inputDeporte = (EditText)view.findViewById(R.id.txtDeporte);
      inputDistancia = (EditText)view.findViewById(R.id.txtDistancia);
      inputTiempo = (EditText)view.findViewById(R.id.txtTiempo);
      inputDescripcion = (EditText)view.findViewById(R.id.txtDescripcion);
      inputComentario = (EditText)view.findViewById(R.id.txtComentario);
      inputValoracion = (EditText)view.findViewById(R.id.txtValoracion);

      registerErrorMsg = (TextView) view.findViewById(R.id.register_error);
      btnTrainingSave = (Button)view.findViewById(R.id.btnTrainingSave);
      spinner_distancia = (Spinner)view.findViewById(R.id.sel_opc_distancia);
      ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.distancia_array, android.R.layout.simple_spinner_item);
      adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      spinner_distancia.setAdapter(adapter);

      btnTrainingSave.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            String dia = inputDia.getText().toString();
            String hora = inputHora.getText().toString();
            String deporte = inputDeporte.getText().toString();
            // Only day, time and sport are required; distance and time may be empty and then
            // become 0.0 in formToEntreno.
            if (dia.equals("") || hora.equals("") || deporte.equals("")) {
               registerErrorMsg.setText("Los campos detalle del entreno deben estar completos");
            }else{
               // call Async task to create new training
               new CreateNewTraining().execute();
            }
         }
      });

      spinner_distancia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
         @Override
         public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            opcSelDistancia = parent.getItemAtPosition(pos).toString();
         }

         @Override
         public void onNothingSelected(AdapterView<?> parent) {

         }
      });
   }

   /**
    * The parameters shadow the fields of the same names. Empty distance or time gives 0.0, text
    * such as "12.5" gives 12.5, and non-numeric text makes parseDouble throw
    * NumberFormatException.
    */
   private Entreno formToEntreno(EditText inputDia, EditText inputHora, EditText inputDeporte, EditText inputDistancia,
                                 EditText inputTiempo, EditText inputDescripcion, EditText inputComentario, EditText inputValoracion) {
      Entreno entrenoForm = new Entreno();

      entrenoForm.setDia(inputDia.getText().toString());
      entrenoForm.setHora(inputHora.getText().toString());
      entrenoForm.setDeporte(inputDeporte.getText().toString());
      if(inputDistancia.getText().toString().equals(""))
         entrenoForm.setDistancia(0.0);
      else
         entrenoForm.setDistancia(Double.parseDouble(inputDistancia.getText().toString()));
      // Taken from the spinner field rather than from a parameter, so it reflects whatever was
      // last selected.
      entrenoForm.setTipo_distancia(opcSelDistancia);
      if(inputTiempo.getText().toString().equals(""))
         entrenoForm.setTiempo(0.0);
      else
         entrenoForm.setTiempo(Double.parseDouble(inputTiempo.getText().toString()));
      entrenoForm.setDescripcion(inputDescripcion.getText().toString());
      entrenoForm.setComentario(inputComentario.getText().toString());
      entrenoForm.setValoracion(inputValoracion.getText().toString());

      return entrenoForm;
   }

   public static class TimePickerFragment extends DialogFragment
           implements TimePickerDialog.OnTimeSetListener {

      @Override
      public Dialog onCreateDialog(Bundle savedInstanceState) {
         // Use the current time as the default values for the picker
         final Calendar c = Calendar.getInstance();
         int hour = c.get(Calendar.HOUR_OF_DAY);
         // The false passed to TimePickerDialog asks for a 12-hour display, but onTimeSet still
         // receives the hour as 0–23.
         int minute = c.get(Calendar.MINUTE);

         // Create a new instance of TimePickerDialog and return it
         return new TimePickerDialog(getActivity(), this, hour, minute,
                 false);
      }

      public void onTimeSet(TimePicker view, int hour, int minute) {
         // Do something with the time chosen by the user
         String hourForm = String.format("%02d", hour);
         // Both parts are zero-padded, so hour 7 and minute 5 give "07:05", matching the
         // substring(0, 2) and substring(3, 5) reads in doInBackground.
         String minuteForm = String.format("%02d", minute);
         timeTraining = (TextView) getActivity().findViewById(R.id.hora);
         timeTraining.setText(hourForm + ":" + minuteForm );

      }
   }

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
         // Do something with the date chosen by the user
         String yearForm = Integer.toString(year);
         String dayForm = String.format("%02d", day);
         // DatePicker months count from 0, hence +1: day 3, month 0, year Y becomes "03/01/Y".
         String monthForm = String.format("%02d", month+1);
         dateTraining = (TextView) getActivity().findViewById(R.id.editDia);
         dateTraining.setText(dayForm + "/" + monthForm+"/"+yearForm);
      }
   }

   /**
    * Background Async Task to Create new training
    * */
   class CreateNewTraining extends AsyncTask<String, String, String> {
      /**
       * Used once per run to insert the device calendar event; its returned id goes to the server.
       */
      CalendarEvent cal = new CalendarEvent();
      /**
       * Before starting background thread Show Progress Dialog
       * */
      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         pDialog = new ProgressDialog(getActivity());
         pDialog.setMessage("Grabando Entreno..");
         pDialog.setIndeterminate(false);
         pDialog.setCancelable(true);
         pDialog.show();
      }

      /**
       * Creating training
       * */
      protected String doInBackground(String... args) {
         entreno = formToEntreno(inputDia, inputHora, inputDeporte,
                 inputDistancia, inputTiempo, inputDescripcion,
                 inputComentario, inputValoracion);
         List<NameValuePair> params = new ArrayList<NameValuePair>();
         // The user id is read from the session map under the key "idUser".
         session = new SessionManager(getActivity().getApplicationContext());
         HashMap<String, String> user = session.getUserDetails();

         // user id from session
         params.add(new BasicNameValuePair("id_usuario", user.get("idUser")));

         String dia = entreno.getDia();
         // Expects exactly dd/MM/yyyy: characters 0–1 are the day, 3–4 the month, 6–9 the year;
         // text shorter than ten characters makes substring throw.
         Integer calDay = Integer.parseInt(dia.substring(0, 2));
         Integer calMonth = Integer.parseInt(dia.substring(3, 5));
         Integer calYear = Integer.parseInt(dia.substring(6, 10));

         // Reorders to yyyyMMdd for the server, so "ab/cd/efgh" becomes "efghcdab".
         dia = dia.substring(6, 10) + dia.substring(3, 5) + dia.substring(0, 2);
         params.add(new BasicNameValuePair("dia", dia));
         params.add(new BasicNameValuePair("hora", entreno.getHora()));

         String hora = entreno.getHora();
         // Expects HH:mm, as written by TimePickerFragment; hour from characters 0–1, minute from
         // 3–4.
         Integer calHour = Integer.parseInt(hora.substring(0, 2));
         Integer calMinute = Integer.parseInt(hora.substring(3, 5));

         params.add(new BasicNameValuePair("deporte", entreno.getDeporte()));
         params.add(new BasicNameValuePair("distancia", Double.toString(entreno.getDistancia())));
         params.add(new BasicNameValuePair("tipo_distancia", opcSelDistancia));
         params.add(new BasicNameValuePair("tiempo", Double.toString(entreno.getTiempo())));
         params.add(new BasicNameValuePair("descripcion", entreno.getDescripcion()));
         params.add(new BasicNameValuePair("comentario", entreno.getComentario()));
         params.add(new BasicNameValuePair("valoracion", entreno.getValoracion()));
         // Event starts at the chosen date and time
         Calendar beginTime = Calendar.getInstance();
         // Calendar months are 0-based, hence the -1; seconds and milliseconds keep the current
         // time's values, since set does not clear them.
         beginTime.set(calYear, calMonth - 1, calDay, calHour, calMinute);
         long startMillis = beginTime.getTimeInMillis();
         // Event ends one hour later
         Calendar endTime = Calendar.getInstance();
         // The default lenient Calendar rolls an hour of 24 over, so a start at 23:30 ends at
         // 00:30 on the next day.
         endTime.set(calYear, calMonth - 1, calDay, calHour + 1, calMinute);
         long endMillis = endTime.getTimeInMillis();
         // The event id returned by the calendar insert is sent as id_notificacion.
         long eventID = cal.addCalendarEvent(getActivity(), entreno, startMillis, endMillis);
         params.add(new BasicNameValuePair("id_notificacion", Long.toString(eventID)));

         // getting JSON Object
         // Note that create training url accepts POST method
         JSONParser jParser = new JSONParser();
         JSONObject json = jParser.makeHttpRequest(url_create_training,
                 "POST", params);

         // check log cat for response
         Log.d("Create Response", json.toString());

         // check for success tag
         try {
            // getString also turns a numeric 1 into "1", so both forms pass the check; any other
            // value leaves the screen open with no message.
            String success = json.getString(TAG_SUCCESS);
            if(Integer.parseInt(success) == 1){
               // successfully created training
               Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
               startActivity(i);

               // closing this screen
               getActivity().finish();
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
         return null;
      }

      /**
       * After completing background task Dismiss the progress dialog
       * **/
      protected void onPostExecute(String file_url) {
         // dismiss the dialog once done
         pDialog.dismiss();
      }

   }


}
