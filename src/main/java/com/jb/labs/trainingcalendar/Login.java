/*
 * Signs a user in from a user name and password form, or sends them to the Register screen
 * instead. A click first checks that both fields are filled, then starts LoginSession, which
 * passes them to UserFunctions.loginUser and reads the JSON reply. A "success" value of 1 stores
 * the user id and login in a SessionManager session, opens MainActivity and finishes this
 * activity; any other reply puts an error text into loginErrorMsg on the UI thread. The pDialog
 * field is shared: onPreExecute builds and shows a new dialog, and onPostExecute dismisses it.
 */
package com.jb.labs.trainingcalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.labs.trainingcalendar.library.SessionManager;
import com.jb.labs.trainingcalendar.library.UserFunctions;
import com.jb.labs.trainingcalendar.model.CalendarEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Activity {

   private static String KEY_SUCCESS = "success";
   private static String KEY_UID = "id_usuario";
   EditText inputUsuario;
   EditText inputPassword;
   TextView loginErrorMsg;
   Button btnLogin;
   Button btnLinkToRegister;

   private ProgressDialog pDialog;
   SessionManager session;
   Integer error = 0;


   @Override
   public void onCreate(Bundle savedInstanceState) {
      // permitAll lifts every StrictMode check for the main thread of this process, including
      // network and disk access.
      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
      StrictMode.setThreadPolicy(policy);
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_login);

      inputUsuario = (EditText)findViewById(R.id.txtUsuario);
      inputPassword = (EditText)findViewById(R.id.txtPass);
      btnLogin = (Button)findViewById(R.id.btnLogin);
      btnLinkToRegister = (Button)findViewById(R.id.btnRegister);
      loginErrorMsg = (TextView) findViewById(R.id.login_error);
      pDialog = new ProgressDialog(this);
      pDialog.setMessage("Iniciando Sesión");
      pDialog.setIndeterminate(false);
      pDialog.setCancelable(false);

      // Login button
      btnLogin.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            // Clearing the old message before validation means a failed earlier attempt's text
            // never stays beside a new result.
            error = 0;
            String login = inputUsuario.getText().toString();
            String password = inputPassword.getText().toString();
            loginErrorMsg.setText("");
            // Only exact empty strings are refused, so a field holding just spaces still starts
            // the task.
            if(!login.equals("") && !password.equals("")){
               new LoginSession().execute();
            }else{
               loginErrorMsg.setText("Todos los campos deben estar completos");
            }
         }
      });



      // Link to Register Screen
      btnLinkToRegister.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {

            Intent i = new Intent(getApplicationContext(),
                    Register.class);
            startActivity(i);
            // Finishing here takes Login off the back stack, so Back from Register does not return
            // to this screen.
            finish();
         }
      });
   }


   class LoginSession extends AsyncTask<String, String, String> {
      CalendarEvent cal = new CalendarEvent();
      protected void onPreExecute()
      {
         super.onPreExecute();
         // This replaces the dialog built in onCreate, so the one actually shown can be cancelled,
         // unlike the one configured there.
         pDialog = new ProgressDialog(Login.this);
         pDialog.setMessage("Iniciando Sesión...");
         pDialog.setIndeterminate(false);
         pDialog.setCancelable(true);
         pDialog.show();
      }

      protected String doInBackground(String... args)
      {
         // The fields are read again on the worker thread, so what is sent is their text at that
         // moment, not at the time of the click.
         String login = inputUsuario.getText().toString();
         String password = inputPassword.getText().toString();
         UserFunctions userFunction = new UserFunctions();
         JSONObject json = userFunction.loginUser(login, password);


         try{
            // optString with a null fallback gives null only when the reply has no "success" key;
            // a present but non-numeric value makes getInt throw, which lands in the catch below
            // and only prints a stack trace, so no message is shown.
            if (json.optString(KEY_SUCCESS, null) != null) {
               if(json.getInt(KEY_SUCCESS) == 1){
                  Usuario user = new Usuario();
                  // The server id must be a decimal integer string; it is parsed to Integer here
                  // and turned back into a String for the session.
                  user.setId_usuario(Integer.parseInt(json.getString(KEY_UID)));
                  user.setLogin_usuario(login);
                  // user successfully logged in
                  // Launch Dashboard Screen
                  session = new SessionManager(getApplicationContext());
                  session.createLoginSession(
                          user.getId_usuario().toString(),
                          user.getLogin_usuario()
                  );

                  // With CLEAR_TOP, an existing MainActivity in the task has the activities above
                  // it closed instead of a second copy being stacked.
                  Intent main = new Intent(getApplicationContext(), MainActivity.class);
                  // Close all views before launching Dashboard
                  main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                  startActivity(main);
                  error = 0;
                  finish();
               }else{
                  // Error in login
                  runOnUiThread(new Runnable() {
                     public void run() {
                        loginErrorMsg.setText("Usuario o Contraseña Incorrecta");
                     }
                  });
               }
            } else {
               // json error
               runOnUiThread(new Runnable() {
                  public void run() {
                     loginErrorMsg.setText("Ups!! Existe un error en al Iniciar Sesón");
                  }
               });
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
         return null;
      }

      protected void onPostExecute(String file_url)
      {
         // Runs on the UI thread whenever doInBackground returns, including after the JSON
         // exception path, so the dialog closes in those cases.
         pDialog.dismiss();
      }
   }
}
