/*
 * Refreshes the order history in the background and shows it in an ExpandableListView. When the
 * server is online, doInBackground requests the "user" component once per process and calls
 * updateData. updateData sends pending local orders and, only if all of them went through without
 * error, downloads the order list and writes it to the "commandes" file. onPostExecute then reads
 * that file whether or not the refresh worked, builds the planned and past order lines, and
 * expands every group. It also lets the user open an editable planned order in CommanderStep1.
 * erreurChargement carries a failure from the background step to an error alert.
 */
package com.pelrara.cobiporc.ViewController;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.pelrara.cobiporc.adapter.HistoCommandeListAdapter;
import com.pelrara.cobiporc.app.CommanderStep1;
import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Client;
import com.pelrara.cobiporc.model.Commande;
import com.pelrara.cobiporc.model.LigneCommande;
import com.pelrara.cobiporc.tools.MyTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoCommandeViewController extends AsyncTask<Object, Void, Object>  {

	private String commandes;
	private ProgressDialog progressDialog;
	/**
	 * True unless the send reports that some local orders remain unsent. It is reset to true
	 * before each send.
	 */
	private Boolean allSended = true;
	/**
	 * Set only by updateData, and read in onPostExecute to decide whether to show the error alert.
	 */
	private boolean erreurChargement;
	private Context c;
	/**
	 * Static, so the "user" request runs only for the first task started in the process, not once
	 * per instance.
	 */
	private static boolean alreadyLaunched = false;
	private Dialog dialog;
	private ExpandableListView expandableListView;

	public HistoCommandeViewController(Context c, ExpandableListView expandableListView) {
		progressDialog = new ProgressDialog(c);
		erreurChargement = false;
		allSended = true;
		this.c = c;
		dialog = new Dialog(c);
		this.expandableListView = expandableListView;
	}

	public void updateData () {
		if(MyTools.serverIsOnline()) {
			SecureHTTPRequete req = new SecureHTTPRequete("", "");
			allSended = true;
			// Pending orders are sent only when a local "commandes" file exists. Otherwise
			// allSended stays true and the download goes ahead.
			if(StoreManager.fileExistsForFileName("commandes")) {
				allSended = req.sendCommandesToServer(c);
			}
			// When orders remain unsent but no error occurred, nothing is downloaded and no error
			// is flagged, so the stored file stays as it was.
			if(!req.error())
			{
				if(allSended) {
					String commandes = req.sendRequestForComponent("commandes",null);
					if(!req.error()) {
						this.commandes = commandes;
						// Overwrites the local file only after a successful download, so the
						// stored copy survives failures.
						StoreManager.writeJSON(commandes, "commandes");
					}
					else
					{
						erreurChargement = true;
					}
				}
			}
			else
			{
				erreurChargement = true;
			}
		}
	}

	public ArrayList<LigneCommande> getHistorique () {
		String json = StoreManager.readJsonFromFileName("commandes");
		JSONObject parser;
		// Empty by default. When the file can't be parsed or lacks "lastCommandes", the loop runs
		// zero times and an empty list is returned.
		JSONArray lastCommandes = new JSONArray();
		try {
			parser = new JSONObject(json);
			lastCommandes = parser.getJSONArray("lastCommandes");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		ArrayList<LigneCommande> list = new ArrayList<LigneCommande>();
		for(int i = 0; i< lastCommandes.length(); i++) {
			// A malformed entry is skipped on its own, and the rest still load.
			try {
				JSONObject object = lastCommandes.getJSONObject(i);
				// true marks history lines, while getPlanifiee passes false for planned ones.
				LigneCommande ligne = new LigneCommande(object,true);
				list.add(ligne);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(list);
		return list;
	}

	public ArrayList<LigneCommande> getPlanifiee () {
		String json = StoreManager.readJsonFromFileName("commandes");
		JSONObject parser = null;
		try {
			parser = new JSONObject(json);
			// Each member of commandesEnCours holds a "lignes" array. The lines of all members are
			// merged into one list, which is then sorted.
			parser = parser.getJSONObject("commandesEnCours");
		}
		catch (JSONException e) {
			e.printStackTrace();
			// An empty object gives an iterator with no keys, so a missing or broken file yields
			// an empty list.
			parser = new JSONObject();
		}
		Iterator<String> it = parser.keys();
		String key;
		ArrayList<LigneCommande> list = new ArrayList<LigneCommande>();
		while(it.hasNext()) {
			key = it.next();
			try {
				JSONArray lignes = parser.getJSONObject(key).getJSONArray("lignes");

				for(int i = 0; i< lignes.length(); i++) {
					LigneCommande ligne = new LigneCommande(lignes.getJSONObject(i),false);
					list.add(ligne);
				}
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(list);
		return list;
	}
	/**
	 * Looks up the label for a unit code, first in the client data, then by scanning "FPUNICO" for
	 * an entry whose "UNICON" matches and returning its "LBUNIC". Returns an empty string when
	 * neither source has the code.
	 */
	public String getLibelleUC(String uccode)
	{
		Client c = new Client();
		String clientUC = c.getLibelleUC(uccode);
		if(clientUC == null) {
			JSONArray parser = StoreManager.readArrayFromfilename("FPUNICO");
			for(int i = 0; i< parser.length();i++)
			{
				String LBUNIC = null,UNICON = null;
				try {
					JSONObject object = parser.getJSONObject(i);
					UNICON= object.getString("UNICON");
					LBUNIC = object.getString("LBUNIC");

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// An entry missing "UNICON" never matches. A matching entry missing "LBUNIC"
				// returns null.
				if(UNICON != null && UNICON.equals(uccode)) {clientUC = LBUNIC; return clientUC;}
			}
			return "";
		}
		return clientUC;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage("Mise à jour des commandes");
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		progressDialog.dismiss();
		// The alert is shown, but the lists below are still built from whatever the file holds.
		if(erreurChargement) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c);
			builder.setTitle("Erreur");
			if(erreurChargement) builder.setMessage("Une erreur est survenue pendant la récupération des commandes.\nVeuillez réessayer dans quelques instants.\nSi le problème persiste, contactez Yxia.");
			builder.setCancelable(true);
			builder.setNeutralButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		// Planned lines are passed first, and clicks are acted on only in group 0.
		final HistoCommandeListAdapter adapter = new HistoCommandeListAdapter(c, getPlanifiee(),getHistorique());
		expandableListView.setAdapter(adapter);
		// Every group starts expanded. This runs before the expand listener is set, so the
		// start-up expansion shows no toast.
		for(int i=0; i < adapter.getGroupCount(); i++)
			expandableListView.expandGroup(i);
		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if(groupPosition == 0) {
					LigneCommande ligne = (LigneCommande) expandableListView.getExpandableListAdapter().getChild(groupPosition, childPosition);
					// Finds the full order by its number. Only editable orders open, passed to
					// CommanderStep1 as the "COMMANDE" extra.
					Commande commande = Commande.getCommandeForNUMCDE(ligne.getNumCde());
					if(commande.isEditable()) {
						Intent i = new Intent(c,CommanderStep1.class);
						i.putExtra("COMMANDE", commande);
						c.startActivity(i);
					}
				}
				// Returning false leaves the click unconsumed, so default handling still runs.
				return false;
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){

			@Override
			public void onGroupExpand(int groupPosition) {
				// Only a user expanding an empty group later triggers this toast.
				if(adapter.getGroup(groupPosition).isEmpty()) {
					Toast toast = Toast.makeText(c, "La liste est vide", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
	}


	@Override
	protected Object doInBackground(Object[] params) {
		if(MyTools.serverIsOnline()) {
			// The flag is checked and set without synchronisation, only on the background thread
			// of each task.
			if(!alreadyLaunched) {
				Log.v("cobiporc","Téléchargement infos clientes");
				new SecureHTTPRequete(null, null).sendRequestForComponent("user", null);
				alreadyLaunched = true;
			}
		   updateData();
		}
		return null;
	}
}
