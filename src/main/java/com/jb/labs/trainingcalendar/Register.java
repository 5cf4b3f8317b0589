/*
 * Registers a new account. The register button checks that both fields are filled, then
 * RegisterUser posts them through UserFunctions on a background thread while a progress dialog
 * shows. A success value of 1 in the reply opens the login screen and closes this one; any other
 * value shows that the user already exists. The second button goes straight to login.
 */
package com.jb.labs.trainingcalendar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jb.labs.trainingcalendar.library.UserFunctions;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity para registrar un usuario nuevo
 *
 */
public class Register extends Activity {

   /**
    * Reply field whose value 1 means the account was created; any other value is taken as an
    * existing user.
    */
   private static String KEY_SUCCESS = "success";
   EditText inputUsuario;
   EditText inputPassword;
   TextView registerErrorMsg;
   Button btnRegister;
   Button btnLinkToLogin;

   /**
    * Created in onPreExecute and dismissed in onPostExecute, so each RegisterUser run owns one
    * dialog.
    */
   private ProgressDialog pDialog;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_register);

      inputUsuario = (EditText)findViewById(R.id.txtUsuario);
      inputPassword = (EditText)findViewById(R.id.txtPass);
      btnRegister = (Button)findViewById(R.id.btnRegister);
      btnLinkToLogin = (Button)findViewById(R.id.btnLinkToLogin);
      registerErrorMsg = (TextView) findViewById(R.id.register_error);

      // Register button
      btnRegister.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            registerErrorMsg.setText("");
            // Both fields must be non-empty; an entry of only spaces counts as filled and is sent
            // as typed.
            if(!inputUsuario.getText().toString().equals("") && !inputPassword.getText().toString().equals("")){
               new RegisterUser().execute();
            }else{
               registerErrorMsg.setText("Todos los campos deben estar completos");
            }
         }
      });

      // Link to Login Screen
      btnLinkToLogin.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            abrirLogin();
         }
      });
   }

   /**
    * finish closes this screen, so Back from login does not return to the form.
    */
   private void abrirLogin() {
      startActivity(new Intent(getApplicationContext(), Login.class));
      finish();
   }

   class RegisterUser extends AsyncTask<String, String, String> {
      protected void onPreExecute()
      {
         super.onPreExecute();
         pDialog = new ProgressDialog(Register.this);
         pDialog.setMessage("Registrando usuario...");
         pDialog.setIndeterminate(false);
         pDialog.setCancelable(true);
         pDialog.show();
      }

      protected String doInBackground(String... args)
      {
         String login = inputUsuario.getText().toString();
         String password = inputPassword.getText().toString();
         // Blocks this background thread until the server replies; after a failed request the
         // reply is an empty JSONObject.
         JSONObject json = new UserFunctions().registerUser(login, password);

         try{
            // On an empty reply, or one without success, getInt throws JSONException, so only the
            // stack trace is printed and the form shows no message.
            if(json.getInt(KEY_SUCCESS) == 1){
               // user registered, back to Login
               abrirLogin();
            }else{
               // setText has to run on the UI thread, so the message is posted there from this
               // background thread.
               runOnUiThread(new Runnable() {
                  public void run() {
                     registerErrorMsg.setText("El usuario ya existe");
                  }
               });
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
         return null;
      }

      /**
       * Runs on the UI thread after doInBackground returns, so the dialog closes on success and on
       * a failed reply alike.
       */
      protected void onPostExecute(String file_url)
      {
         pDialog.dismiss();
      }
   }
}
