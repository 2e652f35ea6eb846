/*
 * Drives the login screen. onCreate binds the login field, password field and connect button, then
 * hands them with the activity to a LoginViewController and starts it with execute(true).
 * autoLogin is the public entry that simply opens HistoriqueCommande. login greys and disables the
 * button and shows a progress dialog, then checks the server and credentials on a worker thread.
 * It returns to the UI thread to show an error or open HistoriqueCommande. The activity finishes
 * itself whenever it is paused or stopped, so it never stays in the back stack.
 */
package com.pelrara.cobiporc.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.ViewController.LoginViewController;
import com.pelrara.cobiporc.tools.MyTools;

public class MainActivity extends Activity {
    private EditText textLogin;
    private EditText textPassword;
    private Button btnLogin;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        textLogin = (EditText)findViewById(R.id.login);
        textPassword = (EditText)findViewById(R.id.password);
        btnLogin = (Button)findViewById(R.id.login_btn_connect);
        LoginViewController lwc = new LoginViewController(this, new EditText[] {textLogin,textPassword}, btnLogin);
        // Assigned before execute runs, so the controller can already reach the activity when it
        // starts.
        lwc.mainActivity = this;
        lwc.execute(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.finish();
    }

    @Override
    protected void onPause() {
        // Pausing finishes the activity too, so another activity coming to the front destroys the
        // login screen, and a later launch builds a fresh one through onCreate.
        super.onPause();
        this.finish();
    }

    void UILogin() {
    }

    public void autoLogin() {
        Log.v("cobiporc","autoLogin");
        Intent i = new Intent(MainActivity.this,
                HistoriqueCommande.class);
        startActivity(i);
    }

    public void login(View v) {
         // Indeterminate and not cancelable, so the user cannot dismiss it; the outcomes of the
         // request thread below dismiss it.
         progressDialog = ProgressDialog.show(this,"","Identification ...",true,false);
        // Multiplying by the grey 123,123,123 darkens the button background to mark it as busy.
        btnLogin.getBackground().setColorFilter(Color.rgb(123, 123, 123),PorterDuff.Mode.MULTIPLY);
        btnLogin.setEnabled(false);
        // This thread only restores the button colour after about one second, however long the
        // login request takes; the request thread restores the enabled state separately.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnLogin.getBackground().clearColorFilter();
                    }
                });

            }
        }).start();

        // Built on the UI thread; the constructor creates the prefs file with defaults when it is
        // missing.
        final Prefs prefs = new Prefs();

        // The constructor also resets the static error state that all SecureHTTPRequete uses
        // share, so error() below reads the result of this attempt's check.
        final SecureHTTPRequete requete = new SecureHTTPRequete(textLogin.getText().toString(),textPassword.getText().toString());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Network work stays on this thread; MyTools.serverIsOnline decides which of the
                // three outcomes follows.
                if(MyTools.serverIsOnline()) {
                    requete.checkLoginForClient();
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // The boolean returned by checkLoginForClient is not used; the outcome
                            // is read from the shared error flag it left.
                            if (requete.error()) {

                                TextView errorMessage = (TextView) findViewById(R.id.errorMessage);
                                errorMessage.setTextColor(Color.WHITE);
                                errorMessage.setText(requete.getErrorMessage());
                            } else {
                                // Success clears firstLaunch and rewrites the prefs file before
                                // leaving the screen.
                                prefs.setFirstLaunch(false);
                                Intent i = new Intent(MainActivity.this,
                                        HistoriqueCommande.class);
                                // Finishing the login screen means Back from HistoriqueCommande
                                // does not return to it.
                                MainActivity.this.finish();
                                MainActivity.this.startActivity(i);
                            }
                            btnLogin.setEnabled(true);
                        }
                    });
                }
                else if(prefs.getAutologin()) {
                    // Server unreachable but autologin set: the history screen opens without
                    // checking the credentials.
                    progressDialog.dismiss();
                    Intent i = new Intent(MainActivity.this,HistoriqueCommande.class);
                    MainActivity.this.finish();
                    MainActivity.this.startActivity(i);
                }
                else {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Offline with no autologin: the connection message is shown and the
                            // button is enabled for another try.
                            progressDialog.dismiss();
                            TextView errorMessage = (TextView) findViewById(R.id.errorMessage);
                            errorMessage.setTextColor(Color.WHITE);
                            errorMessage.setText("Le serveur est injoignable, vérifiez votre connexion internet");
                            btnLogin.setEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }
}
