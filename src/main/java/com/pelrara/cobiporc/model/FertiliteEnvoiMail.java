/*
 * Queues unique requests, each made of a periode and a display_mode, in a local JSON file and
 * uploads them to the server. addFertiliteEntry loads the stored array, skips the new request if
 * an equal one is already queued, and rewrites the file. equals and hashCode both depend on the
 * two fields, so contains() can detect duplicates. sendData posts the whole stored array in one
 * request, deletes the file only on result "success", and hands the parsed response back to the
 * caller.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.tools.MyTools;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FertiliteEnvoiMail {

	private String periode;
	private String display_mode;
	
	public FertiliteEnvoiMail() {
		
	}
	
	public FertiliteEnvoiMail(String _periode, String _display_mode) {
		
		periode = _periode;
		display_mode = _display_mode;
	}
	
	public JSONObject toJsonObject() {
		
		JSONObject json_obj = new JSONObject();
		try {
			json_obj.put("periode", periode);
			json_obj.put("display_mode", display_mode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json_obj;
	}
	
	// static method to create fertilite entry for Json input
	public static FertiliteEnvoiMail fromJsonObject(JSONObject json_obj) {
		
		// A missing key leaves the remaining fields null, and the object is returned anyway.
		FertiliteEnvoiMail entree = new FertiliteEnvoiMail();
		try {
			entree.periode = json_obj.getString("periode");
			entree.display_mode = json_obj.getString("display_mode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entree;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean same = false;
        // Two requests are equal only when both periode and display_mode match exactly, using
        // case-sensitive String.equals.
        if (obj instanceof FertiliteEnvoiMail) {
        	FertiliteEnvoiMail other = (FertiliteEnvoiMail) obj;
            same = (other.display_mode.equals(display_mode) && other.periode.equals(periode));
        }
        return same;
	}
	
	@Override
	public int hashCode() {
		// Joining the fields with a dash keeps hashCode consistent with equals, because equal
		// objects build the same string; for example, display_mode "table" and periode "12" both
		// give "table-12".
		return (display_mode+"-"+periode).hashCode();
	}
	
	public static void addFertiliteEntry(FertiliteEnvoiMail envoi_mail) {
		
		ArrayList<FertiliteEnvoiMail> envois_mail = new ArrayList<FertiliteEnvoiMail>();
		// load the stored data
		if(StoreManager.fileExistsForFileName("fertilite_envois_mail")) {
			String json_str = StoreManager.readJsonFromFileName("fertilite_envois_mail");
			try {
				JSONArray envois_mail_json = new JSONArray(json_str);
				for(int i=0; i < envois_mail_json.length(); ++i)
					envois_mail.add(FertiliteEnvoiMail.fromJsonObject(envois_mail_json.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// contains relies on equals, so adding a pair that is already queued leaves the stored
		// content unchanged.
		if(!envois_mail.contains(envoi_mail))
			// add the new entry
			envois_mail.add(envoi_mail);
		
		// update storage
		JSONArray envois_mail_json = new JSONArray();
		for(FertiliteEnvoiMail _envoi_mail : envois_mail)
			envois_mail_json.put(_envoi_mail.toJsonObject());
		
		String json_str_envoi_mail = envois_mail_json.toString();
		StoreManager.writeJSON(json_str_envoi_mail, "fertilite_envois_mail");
	}
	
	/**
	 * Returns null when nothing is queued, the server is offline, the request reports an error, or
	 * the response has no parsable string result. Otherwise it returns the parsed response, even
	 * when result is not "success".
	 */
	public static JSONObject sendData() { // returns the server response
		
		if(StoreManager.fileExistsForFileName("fertilite_envois_mail") && MyTools.serverIsOnline()) {
			
			String json_str = StoreManager.readJsonFromFileName("fertilite_envois_mail");
			
			SecureHTTPRequete req = new SecureHTTPRequete("", "");
			String response = req.sendRequestForComponent("fertilite_envoi_mail", new ArrayList<NameValuePair>() {
				{
					add(new BasicNameValuePair("data", json_str));
				}
			});
			if(!req.error() && response != null) {
				JSONObject response_json;
				try {
					response_json = new JSONObject(response);
					String result = response_json.getString("result");
					// Only a success clears the queue; any other result leaves the file for
					// another attempt while the caller still receives the response.
					if(result.equals("success"))
						StoreManager.removeFile("fertilite_envois_mail");
					
					return response_json;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
}
