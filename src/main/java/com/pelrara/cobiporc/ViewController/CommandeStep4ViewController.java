/*
 * Sends the orders stored on the phone to the server in the background, then shows the outcome in
 * a TextView. The progress dialog opens before the send and closes before the text is written. The
 * message field is the only state passed from doInBackground to onPostExecute, so the text shown
 * is whatever the background step left there.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.model.Client;
import com.pelrara.cobiporc.tools.MyTools;

public class CommandeStep4ViewController extends AsyncTask{

	private ProgressDialog progressDialog;
	private TextView infoCommande;
	private Context c;
	/**
	 * Default text, used again when the request reports an error.
	 */
	private static final String ENREGISTREE = "Votre commande a été enregistrée sur votre téléphone, elle sera envoyé la prochaine fois que vous actualiserez vos commandes en ayant une connexion internet";
	private String message = ENREGISTREE;
	
	public CommandeStep4ViewController(Context c, TextView t) {
		progressDialog = new ProgressDialog(c);
		this.c = c;
		infoCommande = t;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// message keeps the notice that the order waits on the phone when offline, on an error, or
		// when not every order was sent.
		if(MyTools.serverIsOnline()) {
			SecureHTTPRequete requete = new SecureHTTPRequete("", "");
			// A false result with no error leaves message at its default, since some orders are
			// still waiting.
			Boolean allSended = requete.sendCommandesToServer(c);
			if(!requete.error()) {
				if(allSended) {
					// Only a fully successful send replaces the notice with the client's
					// validation message.
					message = (new Client()).getValidationMessage();
				}
			}
			else {
				message = ENREGISTREE;
			}
		}
		return null;
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Envoi des commandes");
        progressDialog.show();
        // The user can't dismiss the dialog while the orders are being sent.
        progressDialog.setCancelable(false);
    
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        progressDialog.dismiss();
        infoCommande.setText(message);
    }
	

}
