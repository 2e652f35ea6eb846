/*
 * Adds a statistics-mail request through addFertiliteEntry, then calls sendData, all off the UI
 * thread, and reports the outcome in an alert. The JSON reply from sendData chooses the message.
 * Pressing OK calls refresh on the context cast to Fertilite, so this task must be built with a
 * Fertilite activity as its context.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pelrara.cobiporc.app.Fertilite;
import com.pelrara.cobiporc.model.FertiliteEnvoiMail;

import org.json.JSONException;
import org.json.JSONObject;

public class FertiliteMailStatsViewController extends AsyncTask<FertiliteEnvoiMail, String, JSONObject>{

	private ProgressDialog progressDialog;
    private Context c;

    public FertiliteMailStatsViewController(Context c) {
        this.c = c;
        progressDialog = new ProgressDialog(c);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Envoi du mail de statistiques...");
        progressDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(String... messages) {
        super.onProgressUpdate(messages);
        // Replaces the dialog text with the first published message.
        progressDialog.setMessage(messages[0]);
    }

    @Override
    protected JSONObject doInBackground(FertiliteEnvoiMail... entrees) {
        // Only the first argument is used, so execute must be given at least one entry.
        FertiliteEnvoiMail.addFertiliteEntry(entrees[0]);

        return FertiliteEnvoiMail.sendData();
    }

    @Override
    protected void onPostExecute(JSONObject json_response) {
        super.onPostExecute(json_response);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Yxia - Fertilité");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {        	
                ((Fertilite)c).refresh();
            }
        });
        
        try {
            // Success needs a non-null reply whose "result" is "success". The "mailto" value is
            // then shown as the recipient.
            if(json_response != null && json_response.getString("result").equals("success")) {
                builder.setMessage("Le mail a bien été envoyé à l'adresse " + json_response.getString("mailto"));
            } else {
                builder.setMessage("L'envoi du mail a échoué. Celui-ci sera envoyé à la prochaine connexion au serveur.");
            }
        } catch (JSONException e) {
	      	e.printStackTrace();
        }
        
        AlertDialog alert = builder.create();
        alert.show();

        // The progress dialog closes only after the alert has been shown, so one dialog replaces
        // the other.
        progressDialog.dismiss();
    }
	
}
