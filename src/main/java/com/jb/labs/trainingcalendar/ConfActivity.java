/*
 * Lets the logged-in user change their password. The save button checks the two new-password
 * fields locally, then starts SaveNewPassword. That task reads the user id from the session, posts
 * the current and new passwords to the server, and writes the outcome into the same TextView used
 * for validation errors. The progress dialog is created in onPreExecute and dismissed in
 * onPostExecute, so it closes whatever the server answers.
 */
package com.jb.labs.trainingcalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.labs.trainingcalendar.library.JSONParser;
import com.jb.labs.trainingcalendar.library.SessionManager;
import com.jb.labs.trainingcalendar.model.CalendarEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity para cambiar la contraseña del usuario
 * 
 */
public class ConfActivity extends Activity {

	//User Session Manager Class 
	SessionManager session;	
	
	EditText inputPassword;
	EditText inputNewPassword;
	EditText inputNewPasswordRepeat;
	Button btnReturn;
	Button btnSave;
	TextView loginErrorMsg;

	Integer error = 0;
	
	// Progress Dialog
	private ProgressDialog pDialog;

	// JSON parser class
	JSONParser jsonParser = new JSONParser();

    private static final String url_change_password = "http://www.app-server.example/change_pass.php";

	// JSON Response node names
	private static String KEY_SUCCESS = "success";
	private static String KEY_UID = "id_usuario";
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conf);

		inputPassword = (EditText) findViewById(R.id.txtPass);
		inputNewPassword = (EditText) findViewById(R.id.txtPassNew);
		inputNewPasswordRepeat = (EditText) findViewById(R.id.txtPassNewRepeat);
		loginErrorMsg = (TextView) findViewById(R.id.login_error);
		btnSave = (Button) findViewById(R.id.btnSavePass);
		btnReturn = (Button) findViewById(R.id.btnReturn);

		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String newPassRepeat = inputNewPasswordRepeat.getText().toString();
				String newPass = inputNewPassword.getText().toString(); 
				
				// Only both fields empty hits this branch; one empty and one filled goes to the
				// mismatch message instead, and two equal non-empty values start the save.
				if (newPass.equals("") && newPassRepeat.equals("")) {
					loginErrorMsg.setText("Ups!! se debe completar la nueva contraseña");				
				}				
				else if(newPass.equals(newPassRepeat)){
					// The current password is not checked here; the server decides whether it is
					// right and answers through success.
					error = 0;
	                // Save the new password
					new SaveNewPassword().execute();	
				}else{
					loginErrorMsg.setText("La contraseña nueva y la repetida no son iguales");
				}
			}
		});

		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	class SaveNewPassword extends AsyncTask<String, String, String> {

        CalendarEvent cal = new CalendarEvent();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(ConfActivity.this);
            pDialog.setMessage("Guardando nueva contraseña...");
            pDialog.setIndeterminate(false);
            // Cancelable, so Back can close the dialog, but the request keeps running and its
            // message still appears.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Building Parameters
                
                session = new SessionManager(getApplicationContext());
                HashMap<String, String> user = session.getUserDetails();               
                // The id stays the string kept in the session and is sent unparsed as id_usuario.
                String idUsuario = user.get("idUser");
                
                // The fields are read when the task runs, so they hold what was typed at the
                // moment Save was pressed.
                String newPassword = inputNewPassword.getText().toString();
                String password = inputPassword.getText().toString();	
               
                List<NameValuePair> params = new ArrayList<NameValuePair>();
            
                params.add(new BasicNameValuePair("id_usuario", idUsuario));
                params.add(new BasicNameValuePair("password", password));
                params.add(new BasicNameValuePair("new_password", newPassword));              
   
                // sending the password change through http POST request
                JSONObject json = jsonParser.makeHttpRequest(url_change_password,
                        "POST", params);
                
                // A reply without success throws JSONException, which is only printed, so the user
                // sees no message at all.
                int success = json.getInt(KEY_SUCCESS);
				
				// Any value other than 1 is shown as a wrong current password, even if the server
				// failed for another reason.
				if (success == 1) {
					// doInBackground runs off the UI thread, so the TextView is updated through
					// runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loginErrorMsg.setText("Contraseña guardada");
						}
					});
					
				}else{
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Wrong password message
							loginErrorMsg.setText("La contraseña actual no es correcta");
						}
					});
				}
				
            } catch (JSONException e) {
                e.printStackTrace();	
            }
            // The result is unused; onPostExecute only closes the dialog.
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         * *
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog once the password is saved
            pDialog.dismiss();
        }
    }
}
