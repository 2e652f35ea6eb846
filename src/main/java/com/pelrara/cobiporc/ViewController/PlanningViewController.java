/*
 * Parses the stored "client" JSON into planning items for two screens: regular deliveries grouped
 * by their delay key, and irregular deliveries as a flat list. Both methods go down client, then
 * planning, then their own section, reading each level as a string and parsing it again. They
 * share the static parser field, which each call overwrites. JSON errors are printed, not thrown,
 * so callers get partial or empty results.
 */
package com.pelrara.cobiporc.ViewController;

import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.PlanningItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanningViewController {

	private static JSONObject parser;

	/** Load data for planning / RegulieresFragment **/
	public static Hashtable<String, ArrayList<PlanningItem>> loadDatasRegulieres(){

		String planning = StoreManager.readJsonFromFileName("client");

		Hashtable<String, ArrayList<PlanningItem>>  listPlanning = new Hashtable<String, ArrayList<PlanningItem>>();
		try {

			parser = new JSONObject(planning);
			planning = parser.getString("planning");

			parser = new JSONObject(planning);
			planning = parser.getString("regulieres");

			parser = new JSONObject(planning);
			// Expected shape: regulieres maps each delay key to an object whose values are item
			// objects. The inner keys are not kept, only their objects are. For example,
			// {"k1":{"a":{…},"b":{…}}} yields the group "k1" holding two items, each with delai
			// "k1".
			Iterator<String> iter = parser.keys();
			while(iter.hasNext()){
				String key = iter.next();
				ArrayList<PlanningItem> listItem = new ArrayList<PlanningItem>();
				JSONObject object = parser.getJSONObject(key);
				Iterator<String> iterator = object.keys();
				while(iterator.hasNext()){
					String k = iterator.next();
					JSONObject objet = object.getJSONObject(k);
					PlanningItem item = new PlanningItem();
					item.setDelai(key);
					// optString yields an empty string for a missing field, so an incomplete item
					// is still kept.
					item.setDate(objet.optString("livraison"));
					item.setQuantite(objet.optString("quantite"));
					item.setUnite(objet.optString("unite"));
					item.setProduit(objet.optString("produit"));
					item.setCodeliv(objet.optString("depart"));
					item.setJour(objet.optString("jour"));
					listItem.add(item);
				}
				listPlanning.put(key, listItem);
			}

		} catch (JSONException e1) {
			// An error part-way keeps the groups already stored, while the group being built is
			// lost.
			e1.printStackTrace();
		}
		return listPlanning;
	}

	/** Load data for planning / IrregulieresFragment **/
	public static ArrayList<PlanningItem> loadDatasIrregulieres(){

		String planning = StoreManager.readJsonFromFileName("client");
		//JSON Array
		JSONArray lignes = new JSONArray();
		try {

			parser = new JSONObject(planning);
			planning = parser.getString("planning");

			parser = new JSONObject(planning);
			lignes = parser.getJSONArray("irregulieres");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		//Array List des PlanningItem pour l'affichage
		ArrayList<PlanningItem> listPlanning = new ArrayList<PlanningItem>();
		PlanningItem item = new PlanningItem();
		for(int i=0; i < lignes.length(); i++){
			try {
				JSONObject objet = lignes.getJSONObject(i);
				item = new PlanningItem();
				// getString throws on a missing field, so only that line is skipped and the
				// remaining lines are still read.
				item.setDate(objet.getString("livraison"));
				item.setQuantite(objet.getString("quantite"));
				item.setUnite(objet.getString("unite"));
				item.setProduit(objet.getString("produit"));
				item.setCodeliv(objet.getString("depart"));
				listPlanning.add(item);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return listPlanning;
	}

}
