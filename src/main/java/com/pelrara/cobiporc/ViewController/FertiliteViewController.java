/*
 * Refreshes the fertility statistics page in the background and renders it in a WebView. When the
 * server is reachable, it first sends any stored rate entries and then any stored mail requests,
 * each only if its file exists, and then downloads fresh statistics. Offline, it reuses the stored
 * "fertilite_stats" file. Progress messages published along the way replace the dialog text. The
 * JSON result is turned into HTML and loaded with JavaScript enabled.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.FertiliteEntreeSaisieTaux;
import com.pelrara.cobiporc.model.FertiliteEnvoiMail;
import com.pelrara.cobiporc.model.FertiliteStats;
import com.pelrara.cobiporc.tools.MyTools;

import org.json.JSONObject;

public class FertiliteViewController extends AsyncTask<Object, String, JSONObject> {

	private ProgressDialog progressDialog;
	private Context c;
	private WebView fertiliteGraphWebView;

	public FertiliteViewController(Context c, WebView fertiliteGraphWebView) {
		this.c = c;
		this.fertiliteGraphWebView = fertiliteGraphWebView;
		progressDialog = new ProgressDialog(c);
	}
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setMessage("Connexion au serveur");
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... messages) {
        // Shows the first published message, so each stage replaces the previous text.
        progressDialog.setMessage(messages[0]);
    }

    @Override
    protected JSONObject doInBackground(Object... params) {
        // Starts as an empty object, so a failed download or a missing file returns an empty
        // object instead of null.
        JSONObject fertilite_data = new JSONObject();
        if(MyTools.serverIsOnline()) {
            if(StoreManager.fileExistsForFileName("fertilite_entrees_saisie_taux")) {
                publishProgress("Envoi des données de fertilité saisies...");
                // Pending entries are pushed before the download, so the downloaded statistics can
                // include them.
                FertiliteEntreeSaisieTaux.sendData();
            }

            if(StoreManager.fileExistsForFileName("fertilite_envois_mail")) {
                publishProgress("Envoi des mails de statistiques...");
                FertiliteEnvoiMail.sendData();
            }

            publishProgress("Récupération des données de fertilité...");
            // The stored data is read only after a successful download.
            if(FertiliteStats.downloadFertiliteData()) {
                fertilite_data = FertiliteStats.getFertiliteData();
            }
        } else {
            if(StoreManager.fileExistsForFileName("fertilite_stats")) {
                fertilite_data = FertiliteStats.getFertiliteData();
            }
        }
		return fertilite_data;
	}

	protected void onPostExecute(JSONObject fertilite_data) {
	    super.onPostExecute(fertilite_data);
	    progressDialog.dismiss();

	    if(fertilite_data != null) {
            String fertiliteStatsHTML = FertiliteStats.getFertiliteStatsHTML(fertilite_data);

            fertiliteGraphWebView.getSettings().setJavaScriptEnabled(true);
            fertiliteGraphWebView.loadDataWithBaseURL("file:///android_asset/", fertiliteStatsHTML, "text/html", "UTF-8", null);
	    }
	}
}
