/*
 * Records two counts (nb_truies_inseminees and nb_truies_pleines) with a measurement date and an
 * entry timestamp, queues them in a local JSON file, and uploads that queue to the server.
 * addFertiliteEntry reads the stored JSON array, rebuilds the objects through fromJsonObject,
 * appends the new one and rewrites the whole array through toJsonObject. sendData later posts the
 * raw stored array in one request and deletes the file only when the server answers with result
 * "success". Until an upload succeeds, entries keep accumulating across calls.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.tools.MyTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FertiliteEntreeSaisieTaux {

	private int nb_truies_inseminees;
	private int nb_truies_pleines;
	/**
	 * date_mesure holds the parsed measurement day, while date_saisie is set to the moment of
	 * construction.
	 */
	private Calendar date_mesure;
	private Calendar date_saisie;
	
	/**
	 * Leaves both dates null; fromJsonObject fills every field itself.
	 */
	public FertiliteEntreeSaisieTaux() {
		
	}
	
	public FertiliteEntreeSaisieTaux(int _nb_truies_inseminees, int _nb_truies_pleines, String _date_mesure) {
		
		nb_truies_inseminees = _nb_truies_inseminees;
		nb_truies_pleines = _nb_truies_pleines;
		date_mesure = Calendar.getInstance();
		// _date_mesure must use dd/MM/yyyy; if parsing fails the exception is only printed and
		// date_mesure keeps the current time set just above.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		try {
			date_mesure.setTime(sdf.parse(_date_mesure));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		date_saisie = Calendar.getInstance();
	}
	
	public JSONObject toJsonObject() {
		JSONObject json_obj = new JSONObject();
		try {
			json_obj.put("nb_truies_inseminees", nb_truies_inseminees);
			json_obj.put("nb_truies_pleines", nb_truies_pleines);
			// Dates are stored as milliseconds since the epoch, so fromJsonObject can rebuild them
			// with new Date(long).
			json_obj.put("date_mesure", date_mesure.getTime().getTime());
			json_obj.put("date_saisie", date_saisie.getTime().getTime());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_obj;
	}
	
	// static method to create fertilite entry for Json input
	public static FertiliteEntreeSaisieTaux fromJsonObject(JSONObject json_obj) {
		FertiliteEntreeSaisieTaux entree = new FertiliteEntreeSaisieTaux();
		try {
			// On a missing or mistyped key the remaining fields keep their defaults (0 or null),
			// and the partly filled object is still returned.
			entree.nb_truies_inseminees = json_obj.getInt("nb_truies_inseminees");
			entree.nb_truies_pleines = json_obj.getInt("nb_truies_pleines");
			entree.date_mesure = Calendar.getInstance();
			entree.date_mesure.setTime(new Date(json_obj.getLong("date_mesure")));
			entree.date_saisie = Calendar.getInstance();
			entree.date_saisie.setTime(new Date(json_obj.getLong("date_saisie")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entree;
	}
	
	public static void addFertiliteEntry(FertiliteEntreeSaisieTaux entree) {
		
		ArrayList<FertiliteEntreeSaisieTaux> saisies = new ArrayList<FertiliteEntreeSaisieTaux>();
		// load the stored data
		if(StoreManager.fileExistsForFileName("fertilite_entrees_saisie_taux")) {
			String json_str = StoreManager.readJsonFromFileName("fertilite_entrees_saisie_taux");
			try {
				// If the stored text cannot be parsed, or one element fails, the list keeps only
				// what was read before the exception, and the rewrite below stores just that plus
				// the new entry.
				JSONArray saisies_json = new JSONArray(json_str);
				for(int i=0; i < saisies_json.length(); ++i)
					saisies.add(FertiliteEntreeSaisieTaux.fromJsonObject(saisies_json.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// add the new entry
		saisies.add(entree);
		
		// update storage
		JSONArray saisies_json = new JSONArray();
		for(FertiliteEntreeSaisieTaux saisie_entree : saisies)
			saisies_json.put(saisie_entree.toJsonObject());
		
		// The file is overwritten with the full merged array; no duplicate check is made here.
		String json_str_saisie_entree = saisies_json.toString();
		StoreManager.writeJSON(json_str_saisie_entree, "fertilite_entrees_saisie_taux");
	}
	
	public static boolean sendData() {
		
		// Nothing is sent when no queue file exists or the server is offline, and both cases
		// return false.
		if(StoreManager.fileExistsForFileName("fertilite_entrees_saisie_taux") && MyTools.serverIsOnline()) {
			
			String json_str = StoreManager.readJsonFromFileName("fertilite_entrees_saisie_taux");
			
			SecureHTTPRequete req = new SecureHTTPRequete("", "");
			// The anonymous ArrayList subclass adds the single "data" parameter in its
			// initializer, which needs json_str to be effectively final.
			String response = req.sendRequestForComponent("fertilite_saisie_taux", new ArrayList<NameValuePair>() {
				{
					add(new BasicNameValuePair("data", json_str));
				}
			});
			if(!req.error() && response != null) {
				JSONObject response_json;
				try {
					response_json = new JSONObject(response);
					String result = response_json.getString("result");
					// The queue is deleted only on an explicit success, so an error, a null or
					// unparsable response, or any other result keeps the entries for a later call.
					if(result.equals("success")) {
						StoreManager.removeFile("fertilite_entrees_saisie_taux");
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		
		return false;
	}
}
