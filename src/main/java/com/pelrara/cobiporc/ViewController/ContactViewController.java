/*
 * Supplies contact details for display, read from JSON files stored locally. The sales
 * representative's name, phone and email come from the "commercial" object of the "client" file,
 * which is parsed once in the constructor. The company address, city, phone and website come from
 * the "COBIPORC" file, which is read and parsed again on each call. Each getter returns null when
 * its field can't be read, printing the stack trace instead of throwing.
 */
package com.pelrara.cobiporc.ViewController;

import com.pelrara.cobiporc.app.StoreManager;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactViewController {
	/**
	 * Empty if the client file is missing, is not valid JSON or has no "commercial" object.
	 */
	private JSONObject parser;
	public ContactViewController() {
		String json = StoreManager.readJsonFromFileName("client");
		try {
			parser = new JSONObject(json);
			// Replaces the object with its "commercial" member, so later getters see only that
			// member's keys.
			parser = parser.getJSONObject("commercial");
		} catch (JSONException e) {
			e.printStackTrace();
			// A failed parse leaves an empty object, so each representative getter returns null
			// instead of failing on a null field.
			parser = new JSONObject();
		}
	}

	public String commercial() {
		String commercial = null;
		try {
			commercial = parser.getString("NMPERS");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commercial;
	}
	
	public String numeroCommercial() {
		String numero = null;
		try {
			numero = parser.getString("TELPER");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return numero;
	}
	
	public String emailCommercial() {
		String email = null;
		try {
			email = parser.getString("AD1PER");
			} catch (JSONException e) {
				e.printStackTrace();
		}
		return email;
	}
	
	public String commandeVille() {
		String json = StoreManager.readJsonFromFileName("COBIPORC");
		String adresse = null;
		try {
			JSONObject parser = new JSONObject(json);
			// Joins the postal code and the city with one space. If either key is missing, the
			// whole result is null.
			adresse = parser.getString("CodePostal") + " " + parser.getString("Ville");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adresse;
	}
	
	public String commandeAdresse() {
		String json = StoreManager.readJsonFromFileName("COBIPORC");
		String adresse = null;
		try {
			JSONObject parser = new JSONObject(json);
			adresse = parser.getString("Adresse");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return adresse;
	}
	
	public String commandePhone() {
		String json = StoreManager.readJsonFromFileName("COBIPORC");
		String phone = null;
		try {
			JSONObject parser = new JSONObject(json);
			phone = parser.getString("Phone");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return phone;
	}
	
	public String commandeSite() {
		String json = StoreManager.readJsonFromFileName("COBIPORC");
		String site = null;
		try {
			JSONObject parser = new JSONObject(json);
			// SiteWeb is a nested object, and the returned value is its "text" member.
			parser = parser.getJSONObject("SiteWeb");
			site = parser.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return site;
	}
}
