/*
 * Loads the news list off the UI thread and shows it in a ListView. A progress dialog opens in
 * onPreExecute. doInBackground downloads the news when the server is reachable, or else reuses the
 * stored "actus" file. onPostExecute closes the dialog and binds an adapter. The actus field
 * carries the result from the background step to the UI step.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.adapter.ActusListAdapter;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Actus;
import com.pelrara.cobiporc.tools.MyTools;

import java.util.ArrayList;

public class ActualiteViewController extends AsyncTask{
	
	private ProgressDialog progressDialog;
	private Context c;
	private ListView listView;
	/**
	 * Stays null when nothing could be loaded, and then the list view is left untouched.
	 */
	private ArrayList<Actus> actus;
	
	public ActualiteViewController(Context c, ListView listView) {
		this.c = c;
		this.listView = listView;
		progressDialog = new ProgressDialog(c);
	}
	
	protected void onPreExecute() {
	    super.onPreExecute();
	    progressDialog.setMessage("Récupération des actualités");
	    progressDialog.show();
	
	}
	
	protected Object doInBackground(Object[] params) {
		if(MyTools.serverIsOnline()) {
			// The list is read only after a successful download, so a failed download leaves actus
			// null.
			if(Actus.downloadAllActus()) {
				actus = Actus.getAllActus();
			}
		}
		else {
			if(StoreManager.fileExistsForFileName("actus")) {
				actus = Actus.getAllActus();
			}
		}
		return null;
	}

	protected void onPostExecute(Object result) {
	    super.onPostExecute(result);
	    progressDialog.dismiss();
	    if(actus != null) {
		    ActusListAdapter adapter = new ActusListAdapter(c, R.layout.actus_group, actus);
		    listView.setAdapter(adapter);
	    }
	}

}
