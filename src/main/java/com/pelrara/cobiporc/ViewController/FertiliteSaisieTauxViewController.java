/*
 * Records one fertility-rate entry and tries to send it in the background, then tells the user
 * whether sending worked. doInBackground passes the first entry to addFertiliteEntry before
 * calling sendData. The Boolean that sendData returns picks the alert text. OK triggers refresh on
 * the context cast to Fertilite, so the context must be that activity.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.pelrara.cobiporc.app.Fertilite;
import com.pelrara.cobiporc.model.FertiliteEntreeSaisieTaux;

public class FertiliteSaisieTauxViewController extends AsyncTask<FertiliteEntreeSaisieTaux, String, Boolean>{

	private ProgressDialog progressDialog;
    private Context c;

    public FertiliteSaisieTauxViewController(Context c) {
        this.c = c;
        progressDialog = new ProgressDialog(c);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Envoi des données de fertilité");
        progressDialog.show();
    }
    
    @Override
    protected void onProgressUpdate(String... messages) {
        super.onProgressUpdate(messages);
        progressDialog.setMessage(messages[0]);
    }

    @Override
    protected Boolean doInBackground(FertiliteEntreeSaisieTaux... entrees) {
        // Only the first argument is used, so execute must be given at least one entry.
        FertiliteEntreeSaisieTaux.addFertiliteEntry(entrees[0]);

        return FertiliteEntreeSaisieTaux.sendData();
    }

    @Override
    protected void onPostExecute(Boolean data_sent) {
        super.onPostExecute(data_sent);
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("Yxia - Fertilité");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog,int id)
            {        	
                ((Fertilite)c).refresh();
            }
        });
        
        // A true result shows the saved message. False shows the failure text, which tells the
        // user the data waits on the phone.
        if(data_sent) {
            builder.setMessage("Les données ont bien été enregistrées.");
        } else {
            builder.setMessage("L'envoi des données saisies a échoué. Les données sont stockées localement et seront envoyées à la prochaine connexion au serveur.");
        }
        
        AlertDialog alert = builder.create();
        alert.show();

        // Dismissed after the alert appears, so the user always sees one of the two dialogs.
        progressDialog.dismiss();
    }

}
