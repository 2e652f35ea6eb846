/*
 * Runs app startup as a background task: it shows a progress dialog that cannot be cancelled,
 * checks whether the server is online, downloads app dependencies when it is, and asks
 * MainActivity to auto-login when the stored "cobiporc-appli" file exists. The flags noConnexion
 * and erreurInit are set during doInBackground and read in onPostExecute. When one of them calls
 * for it, onPostExecute shows a blocking dialog that offers to quit or to retry with a fresh
 * instance. mainActivity must be assigned before execute, because onProgressUpdate calls it for
 * auto-login.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;

import com.pelrara.cobiporc.app.MainActivity;
import com.pelrara.cobiporc.app.Prefs;
import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.tools.MyTools;

public class LoginViewController extends AsyncTask<Boolean, String, Boolean> {

	private Context c;
	public MainActivity mainActivity;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder alertDialogBuilder;
	private Button btnLogin;
	private  EditText text[];
	private String login[];
	/**
	 * Static, so it is shared by every instance; each constructor overwrites it with whether the
	 * stored file exists.
	 */
	public static boolean autoLogin;
	private Prefs prefs;
	private boolean noConnexion;
	private boolean erreurInit;

	/** Constructeur 
	 * Prepare the dialogs and check whether an auto login is possible
	 */
	public LoginViewController(Context c, EditText t[],Button btnLogin) {

		this.c = c;

		progressDialog = new ProgressDialog(c);
		progressDialog.setCancelable(false);

		alertDialogBuilder = new AlertDialog.Builder(c);

		this.btnLogin = btnLogin;
		text = t;
		prefs = new Prefs();

		noConnexion = false;
		erreurInit = false;

		autoLogin = StoreManager.fileExistsForFileName("cobiporc-appli");
	} 


	/**
	 * Runs inside doInBackground. Offline on a first launch, it returns early and skips
	 * auto-login; offline on a later launch, it falls through to the auto-login check. Online, a
	 * download error sets erreurInit and returns, while success clears the first-launch
	 * preference.
	 */
	public void checkDownloadAppDependenciesAsync(){
		if(! MyTools.serverIsOnline()){
			Log.v("cobiporc","Serveur is not online");
			noConnexion = true;
			if(prefs.isFirstLaunch()){
				Log.v("cobiporc","firstLaunch");
				return;
			}
		}
		else
		{
			Log.v("cobiporc","Serveur is online");

			// Routed through onProgressUpdate so the dialog text changes on the UI thread.
			publishProgress("MAJ");

			SecureHTTPRequete requete = new SecureHTTPRequete( null, null);
			requete.downloadAppDependencies();

			if(requete.error()){
				erreurInit = true;
				return;
			}
			else{
				prefs.setFirstLaunch(false);
			}
		}
		//Check autoLogin
		if (autoLogin) {
			checkAutoLogin();
		}
	}

	/**
	 * Re-checks that the file exists instead of trusting the static flag, then posts "autoLogin"
	 * so mainActivity.autoLogin runs on the UI thread.
	 */
	public void checkAutoLogin(){
		if (StoreManager.fileExistsForFileName("cobiporc-appli")) {
			publishProgress("autoLogin");
		}
	}

	@Override
	protected Boolean doInBackground(Boolean... premieressai) {
		checkDownloadAppDependenciesAsync();
		// onPostExecute ignores this result and decides from the fields instead.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v("cobiporc","Initialisation de l'app");
		progressDialog.setMessage("Initialisation de l'application");
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if(values[0].equals("MAJ"))
			progressDialog.setMessage("Mise à jour de l'application");
		else if(values[0].equals("autoLogin")){
			mainActivity.autoLogin();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		progressDialog.dismiss();

		// Fills both fields and simulates a login tap only when login data exists, a first launch
		// has completed and setup did not fail.
		if(login != null && !prefs.isFirstLaunch() && !erreurInit){
			text[0].setText(login[0]);
			text[1].setText(login[1]);
			btnLogin.performClick();
		}

		// Only an offline first launch reaches this point, because later offline launches leave
		// first-launch false.
		if(noConnexion && prefs.isFirstLaunch()){
			alertDialogBuilder.setTitle("Attention"); // titre du dialogue
			alertDialogBuilder
			.setMessage("Une connexion internet est obligatoire pour le premier lancement de l'application");
			alertDialogBuilder.setNegativeButton("Fermer l'application", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton){
					System.exit(0);
				}
			});
			alertDialogBuilder.setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton)	{
					// A fresh controller is needed because an AsyncTask instance can be executed
					// only once.
					LoginViewController loginVc = new LoginViewController(c, text, btnLogin);
					loginVc.mainActivity = mainActivity;
					loginVc.execute(false);	
				}
			});
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.setCancelable(false);
			dialog.show();
		}

		// The shared builder is reconfigured here, so its title, message and buttons replace any
		// set above.
		if(erreurInit){
			alertDialogBuilder.setTitle("Attention"); // titre du dialogue
			alertDialogBuilder
			.setMessage("Une erreur est survenue pendant l'initialisation de l'application");
			alertDialogBuilder.setNegativeButton("Fermer l'application", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton){
					System.exit(0);
				}
			});
			alertDialogBuilder.setPositiveButton("Réessayer", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton)	{
					LoginViewController loginVc = new LoginViewController(c, text, btnLogin);
					loginVc.mainActivity = mainActivity;
					loginVc.execute(true);		
				}
			});
			AlertDialog dialog = alertDialogBuilder.create();
			dialog.setCancelable(false);
			dialog.show();
		}

	}
}
