/*
 * Loads, shows and saves one user's profile form. On view creation it binds the form fields, then
 * starts a background GET for the logged-in user's profile and fills the fields on the UI thread;
 * the save button starts a background POST of the current field values. Birth dates are shown as
 * dd/MM/yyyy, written there by the date picker dialog, and are exchanged with the server as
 * yyyyMMdd. The load task sets idUsuario, which the save task later sends, and both tasks share
 * one progress dialog field.
 */
package com.jb.labs.trainingcalendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.library.SessionManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilFragment extends Fragment {
    JSONParser jsonParser = new JSONParser();
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_PAIS = "PAIS";
    private static final String TAG_PROVINCIA = "PROVINCIA";
    private static final String TAG_EDAD = "EDAD";
    private static final String TAG_APELLIDOS = "APELLIDOS";
    private static final String TAG_NOMBRE = "NOMBRE";
    private static final String TAG_FECHA_NACIMIENTO = "FECHA_NACIMIENTO";
    /**
     * The update endpoint is called with POST and the detail endpoint with GET, each returning a
     * JSON object with an integer success flag.
     */
    private static String url_update_perfil = "http://profile-host.example/update_perfil.php";
    private static String url_get_perfil = "http://profile-host.example/get_perfil_detail.php";


    /**
     * Parameter name for the user id in the update request; the load request uses its own
     * lower-case name instead.
     */
    private static final String TAG_PID = "ID_USUARIO";
    /**
     * Key of the JSON array in the load response whose first element holds the profile fields.
     */
    private static final String TAG_PERFIL = "perfil";
    /**
     * Shared by both tasks: each onPreExecute replaces it with a new dialog and each onPostExecute
     * dismisses whichever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    private Button btnPerfilSave = null;
    /**
     * Static so the static DatePickerFragment can write to it; it refers to the same view as
     * txtFechaNacimiento.
     */
    static TextView dateFechaNacimiento = null;
    EditText txtNombre;
    EditText txtApellidos;
    EditText txtEdad;
    EditText txtFechaNacimiento;
    EditText txtProvincia;
    EditText txtPais;
    /**
     * Filled from the session by GetPerfilDetails, so it stays null until that task's background
     * step has run; SavePerfilDetails sends it as is.
     */
    String idUsuario;
    SessionManager session;
    Perfil perfil = new Perfil();
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_perfil, container, false);
        // Binds the fields and starts the load on the freshly inflated view before it is returned;
        // this overload takes a View, so the framework does not call it.
        onActivityCreated(rootView,savedInstanceState);

        return rootView;
    }

    public void onActivityCreated(View view, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnPerfilSave = (Button) view.findViewById(R.id.btnPerfilSave);
        dateFechaNacimiento
                = (TextView) view.findViewById(R.id.fechaNacimiento);

        txtNombre= (EditText) view.findViewById(R.id.txtNombre);
        txtApellidos= (EditText) view.findViewById(R.id.txtApellidos);
        txtEdad= (EditText) view.findViewById(R.id.txtEdad);
        // Same view id as dateFechaNacimiento, here held as an EditText so its text can be read
        // when saving.
        txtFechaNacimiento = (EditText) view.findViewById(R.id.fechaNacimiento);
        txtPais= (EditText) view.findViewById(R.id.txtPais);
        txtProvincia = (EditText) view.findViewById(R.id.txtProvincia);
        // The load starts before the click listener is set, but both run asynchronously, so a
        // quick tap can save before the fields are filled.
        new GetPerfilDetails().execute();

        btnPerfilSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // starting background task to update the profile
                new SavePerfilDetails().execute();
            }
        });
    }

    /**
     * Copies the text of the given fields into a new Perfil; the date text is copied unchanged,
     * still in dd/MM/yyyy form.
     */
    private Perfil formToPerfil(EditText txtNombre,
                                EditText txtApellidos,
                                EditText txtEdad,
                                EditText txtFechaNacimiento,
                                EditText txtPais,
                                EditText txtProvincia) {
        Perfil perfilForm = new Perfil();

        perfilForm.setNombre(txtNombre.getText().toString());
        perfilForm.setApellidos(txtApellidos.getText().toString());
        // An empty age becomes 0; any other text goes through Integer.parseInt, which throws
        // NumberFormatException on non-numeric input.
        if(txtEdad.getText().toString().equals("")){
            perfilForm.setEdad(0);
        }else {
            perfilForm.setEdad(Integer.parseInt(txtEdad.getText().toString()));
        }
        perfilForm.setFecha_nacimiento(txtFechaNacimiento.getText().toString());
        perfilForm.setPais(txtPais.getText().toString());
        perfilForm.setProvincia(txtProvincia.getText().toString());
        return perfilForm;
    }

    /**
     * Opens the date picker dialog under the tag "datePicker" using this fragment's
     * FragmentManager.
     */
    public void showDatePickerDialog(View view) {
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(fragmentManager, "datePicker");
    }


    /**
     * Date dialog that starts on today's date and writes the chosen date back into the
     * fechaNacimiento view.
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
            // DatePicker months are zero-based, so 1 is added; year 1990, month 2, day 5 gives
            // "05/03/1990".
            String monthForm = String.format("%02d", month + 1);
            dateFechaNacimiento
                    = (TextView) getActivity().findViewById(R.id.fechaNacimiento);
            dateFechaNacimiento.setText(dayForm + "/" + monthForm + "/" + yearForm);
        }
    }

    /**
     * Sends the form to the update endpoint; its string arguments are unused.
     */
    class SavePerfilDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Guardando perfil ...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            String fechaFormateada;
            // The form is read here on the worker thread; the Perfil is local and separate from
            // the fragment's perfil field.
            Perfil perfil = formToPerfil(txtNombre,
                    txtApellidos,
                    txtEdad,
                    txtFechaNacimiento,
                    txtPais,
                    txtProvincia);

            // Building Parameters
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair(TAG_PID, idUsuario));
            String dia = perfil.getFecha_nacimiento();
            // dd/MM/yyyy -> yyyyMMdd
            if (!dia.equals("")) {
                // Expects exactly dd/MM/yyyy: "05/03/1990" yields "1990" + "03" + "05" =
                // "19900305"; shorter text throws StringIndexOutOfBoundsException.
                fechaFormateada = dia.substring(6, 10) + dia.substring(3, 5) + dia.substring(0, 2);
            } else {
                fechaFormateada = "";
            }
            params.add(new BasicNameValuePair(TAG_FECHA_NACIMIENTO, fechaFormateada));
            params.add(new BasicNameValuePair(TAG_NOMBRE, perfil.getNombre()));
            params.add(new BasicNameValuePair(TAG_APELLIDOS, perfil.getApellidos()));
            // Age is sent as a decimal string, "0" when the field was empty.
            params.add(new BasicNameValuePair(TAG_EDAD, Integer.toString(perfil.getEdad())));
            params.add(new BasicNameValuePair(TAG_PROVINCIA, perfil.getProvincia()));
            params.add(new BasicNameValuePair(TAG_PAIS, perfil.getPais()));

            // sending modified data through http request
            // Notice that the update profile url accepts POST method
            JSONObject json = jsonParser.makeHttpRequest(url_update_perfil,
                    "POST", params);

            // check json success tag
            try {
                // Only a success value of 1 leads anywhere; any other value leaves this screen
                // open with no message.
                int success = json.getInt(TAG_SUCCESS);

                if (success == 1) {
                    // successfully updated
                    Intent i = new Intent(getActivity().getApplicationContext(), MainActivity.class);
                    // Opens MainActivity and then finishes the host activity, so the profile
                    // screen closes after a successful save.
                    startActivity(i);
                    // closing this screen
                    getActivity().finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The result is unused; onPostExecute only dismisses the dialog.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the profile is updated
            pDialog.dismiss();
        }
    }

    /**
     * Fetches the session user's profile and fills the form with it.
     */
    class GetPerfilDetails extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Cargando Perfil. Espere por favor...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        protected String doInBackground(String... args) {
            // The user id comes from the session map under the key "idUser".
            session = new SessionManager(getActivity().getApplicationContext());  //Sesion
            HashMap<String, String> user = session.getUserDetails();
            idUsuario = user.get("idUser");
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            // Uses the parameter name "id_usuario", unlike the update request's TAG_PID.
            params.add(new BasicNameValuePair("id_usuario", idUsuario));

            final JSONObject json = jsonParser.makeHttpRequest(
                    url_get_perfil, "GET", params);

            // Views may only be touched on the UI thread, so parsing and field updates are posted
            // there while doInBackground returns at once.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    int success;
                    try {
                        // check your log for json response
                        Log.d("Single Perfil Details", json.toString());

                        // json success tag
                        success = json.getInt(TAG_SUCCESS);

                        if (success == 1) {

                            // Only the first element of the array is used; an empty array throws
                            // JSONException and leaves the fields blank.
                            JSONArray perfilObj = json
                                    .getJSONArray(TAG_PERFIL); // JSON Array

                            // get first profile object from JSON Array
                            JSONObject perfil = perfilObj.getJSONObject(0);

                            // display perfil data in EditText
                            txtNombre = (EditText) getActivity().findViewById(R.id.txtNombre);
                            // The fields are re-bound from the activity's view tree, replacing the
                            // references taken in onActivityCreated.
                            txtApellidos = (EditText) getActivity().findViewById(R.id.txtApellidos);
                            txtEdad = (EditText) getActivity().findViewById(R.id.txtEdad);
                            txtFechaNacimiento = (EditText) getActivity().findViewById(R.id.fechaNacimiento);
                            txtPais = (EditText) getActivity().findViewById(R.id.txtPais);
                            txtProvincia = (EditText) getActivity().findViewById(R.id.txtProvincia);
                            String dia = perfil.getString(TAG_FECHA_NACIMIENTO);
                            // yyyyMMdd -> dd/MM/yyyy
                            if (!dia.equals("null")) {
                                // yyyyMMdd to dd/MM/yyyy: "19900305" becomes "05" + "/" + "03" +
                                // "/" + "1990".
                                dia = dia.substring(6, 8) + "/" + dia.substring(4, 6) + "/" + dia.substring(0, 4);
                                txtFechaNacimiento.setText(dia);
                            } else {
                                txtFechaNacimiento.setText("");
                            }
                            txtNombre.setText(perfil.getString(TAG_NOMBRE));
                            txtApellidos.setText(perfil.getString(TAG_APELLIDOS));
                            // Age is shown as the server's text, which formToPerfil later parses
                            // back to an int.
                            txtEdad.setText(perfil.getString(TAG_EDAD));
                            txtProvincia.setText(perfil.getString(TAG_PROVINCIA));
                            txtPais.setText(perfil.getString(TAG_PAIS));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            return null;
        }

        /**
         * Runs after doInBackground returns; the posted form update is queued on the UI thread
         * before this call.
         */
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once got all details
            pDialog.dismiss();
        }
    }
}
