/*
 * Read-only view of the client record in the "client" file, parsed into one JSONObject when each
 * instance is created. Each accessor reads keys from that object, some from nested objects such as
 * "geog", "reglement", "more", "notification" and "tygene". Most accessors catch a missing key,
 * print it and return their starting value, usually null or empty text. getListeTypeIA also reads
 * the separate "FPTYINS" file and matches it against the client's insemination type.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.StoreManager;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Client {

	/**
	 * Field initializers run before the constructor body, so the file is read anew for each
	 * Client. parser stays an empty object when the text does not parse.
	 */
	private String json = StoreManager.readJsonFromFileName("client");
	private JSONObject parser = new JSONObject();

	public Client() {
		try {
			parser = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the two address lines with CRLF, e.g. "L1" and "L2" give "L1\r\nL2". If the second
	 * line is empty, the first is returned alone. If the first is empty, the second is returned as
	 * is.
	 */
	public String adresseDuClient() {
		String ad1 = null;
		String ad2 = null;
		try {
			ad1 = parser.getString("AD1CLI");
			ad2 = parser.getString("AD2CLI");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!ad1.equals("")) {
			if (ad2.equals("")) {
				ad2 = ad1;
			} else {
				ad2 = ad1 + "\r\n" + ad2;
			}
		}

		return ad2;
	}

	/**
	 * Lists the non-empty numbers in the order TELELV, TELCLI, TPICLI, each followed by the system
	 * line separator. If all three are empty, the result is "".
	 */
	public String numerosTelephoneDuClient() {
		String telELV = null;
		String telCLI = null;
		String tpiCLI = null;
		ArrayList<String> list = new ArrayList<String>();

		try {
			telELV = parser.getString("TELELV");
			telCLI = parser.getString("TELCLI");
			tpiCLI = parser.getString("TPICLI");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (!telELV.equals("")) {
			list.add(telELV);
		}
		if (!telCLI.equals("")) {
			list.add(telCLI);
		}
		if (!tpiCLI.equals("")) {
			list.add(tpiCLI);
		}

		String result = "";
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i) != null) {
				result = result + list.get(i) + System.getProperty("line.separator");
			}
		}

		return result;
	}

	public String codePostalDuClient() {
		String cp = null;
		try {
			cp = parser.getString("CDPCLI");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cp;
	}

	/**
	 * Joins top-level ZNGEOG and LBZNGE from "geog" with "| ". A value not read appears as the
	 * text null.
	 */
	public String zoneGeoClient() {
		String zngeog = null;
		String lbznge = null;
		JSONObject geog = null;
		try {
			geog = parser.getJSONObject("geog");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			zngeog = parser.getString("ZNGEOG");
			lbznge = geog.getString("LBZNGE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return (zngeog + "| " + lbznge);
	}

	public String getZNGEOG() {
		String zngeog = null;
		try {
			zngeog = parser.getString("ZNGEOG");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return zngeog;
	}

	public String getCDTRAN() {
		String cdtran = null;
		try {
			cdtran = parser.getString("CDTRAN");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return cdtran;
	}

	public String getCDDEPR() {
		String cddepr = null;
		try {
			cddepr = parser.getString("CDDEPR");
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return cddepr;
	}

	public String villeDuClient() {
		String ville = null;
		try {
			ville = parser.getString("VILCLI");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ville;
	}

	public String fullName() {
		String raison = null;
		try {
			raison = parser.getString("__fullName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return raison;
	}

	public String modeReglementDuClient() {

		String mode = null;
		JSONObject reglement = null;
		try {
			reglement = parser.getJSONObject("reglement");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			mode = reglement.getString("LBREGL");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mode;
	}

	/**
	 * Linear search of the "uc" array for the entry whose UNICON equals uc, returning its LBUNIC.
	 * No match returns null.
	 */
	public String getLibelleUC(String uc) {
		JSONArray ucs = null;
		try {
			ucs = parser.getJSONArray("uc");
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		for (int i = 0; i < ucs.length(); i++) {
			String UNICON = null;
			String LBUNIC = null;
			try {
				JSONObject object = ucs.getJSONObject(i);
				UNICON = object.getString("UNICON");
				LBUNIC = object.getString("LBUNIC");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (UNICON != null && UNICON.equals(uc)) {
				return LBUNIC;
			}
		}
		return null;
	}

	public String getTYINS() {
		String TYINS = null;
		try {
			TYINS = parser.getString("TYINSE");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return TYINS;
	}

	public String getNMCLI() {
		String NMCLI = null;
		try {
			NMCLI = parser.getString("NMCLI");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return NMCLI;
	}

	public String getCDSTJU() {
		String CDSTJU = null;
		try {
			CDSTJU = parser.getString("CDSTJU");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return CDSTJU;
	}

	// structure HashT
	// produits => PRODUIT ( déjà wrapper ) (ARRAY)
	// unite_conditionnement => hash [ CDPROS => [ UNICON => [ UNICON => "UNICON ",
	// LBUNICON=>"LBUNICON"] ] ]
	public Hashtable<String, Object> getListeProduits(Boolean isPas) {

		// codes records product codes already seen, so a repeated code reuses its unit map and
		// each code keeps one entry per distinct UNICON. For example, products P1/A, P1/B and P1/A
		// give lstUC P1 -> {A, B}.
		ArrayList<String> codes = new ArrayList<String>();

		ArrayList<Produit> lstProduits = new ArrayList<Produit>();
		Hashtable<String, Hashtable<String, Hashtable<String, String>>> lstUC = new Hashtable<String, Hashtable<String, Hashtable<String, String>>>();
		try {
			// isPas selects "produits_pas" instead of "produits". An error part-way keeps the
			// products read so far.
			JSONArray prods = parser.getJSONArray("produits" + (isPas ? "_pas" : ""));
			for (int i = 0; i < prods.length(); i++) {

				Produit produit = new Produit(prods.getJSONObject(i));
				lstProduits.add(produit);
				String code = produit.getCdpros();
				String unicon = produit.getUnicon();

				Hashtable<String, Hashtable<String, String>> ht_ucs;
				if (codes.contains(code)) {
					ht_ucs = lstUC.get(code);
				} else {
					ht_ucs = new Hashtable<String, Hashtable<String, String>>();
				}

				if (!ht_ucs.containsKey(unicon)) {
					Hashtable<String, String> dictUnic = new Hashtable<String, String>();
					dictUnic.put("UNICON", unicon);
					dictUnic.put("LBUNICON", produit.getLbunic());
					ht_ucs.put(unicon, dictUnic);
				}
				// Stores the unit map under its code whether it is new or reused.
				lstUC.remove(code);
				lstUC.put(code, ht_ucs);
				codes.add(code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Hashtable<String, Object> infos = new Hashtable<String, Object>();
		infos.put("produits", lstProduits);
		infos.put("unite_conditionnement", lstUC);

		return infos;
	}

	/**
	 * Keeps only the FPTYINS entries whose TYINSE equals the client's own TYINSE, copying TYINSE
	 * and LBINSE.
	 */
	public ArrayList<Hashtable<String, String>> getListeTypeIA() {
		ArrayList<Hashtable<String, String>> iasClient = new ArrayList<Hashtable<String, String>>();
		JSONArray lstIA = StoreManager.readArrayFromfilename("FPTYINS");
		try {
			String iaClient = parser.getString("TYINSE");
			for (int i = 0; i < lstIA.length(); i++) {
				JSONObject iaObject = (JSONObject) lstIA.get(i);
				String tyinse = iaObject.getString("TYINSE");
				if (tyinse.equals(iaClient)) {
					Hashtable<String, String> ia = new Hashtable<String, String>();
					ia.put("TYINSE", iaObject.getString("TYINSE"));
					ia.put("LBINSE", iaObject.getString("LBINSE"));
					iasClient.add(ia);

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return iasClient;
	}

	/**
	 * Returns the trimmed value of key under "more", or empty text when either is missing.
	 */
	public String getAnnexe(String key) {
		String s = "";
		try {
			JSONObject more = parser.getJSONObject("more");
			String annexe = more.getString(key);
			s = annexe.trim();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	/**
	 * Mode "SMS" selects the SMS wording. Any other mode uses the email wording with the same
	 * notification value.
	 */
	public String getValidationMessage() {
		String s = "";
		try {
			JSONObject notificationObj = parser.getJSONObject("notification");

			String mode = notificationObj.getString("mode");
			String notification = notificationObj.getString("notification");

			if (mode.equals("SMS")) {
				s = "Vous allez recevoir un accusé de réception par SMS au numéro : " + notification;
			} else {
				s = "Vous allez recevoir un accusé de réception par EMAIL à l'adresse : " + notification;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return s;
	}

	public JSONArray getProduits(String type) throws JSONException {
		return parser.getJSONArray(type);
	}

	/**
	 * True when "produits_pas" has at least one entry. False when it is empty or missing.
	 */
	public Boolean isProducteurPas() {
		Boolean b = false;
		try {
			JSONArray prods = this.getProduits("produits_pas");
			b = prods.length() > 0;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return b;
	}

	/**
	 * isPas picks the "pas" or "non_pas" array under "tygene". An error part-way keeps the pairs
	 * read so far.
	 */
	public ArrayList<Hashtable<String, String>> getTYGENE(Boolean isPas) {
		ArrayList<Hashtable<String, String>> tygenes = new ArrayList<Hashtable<String, String>>();
		try {
			JSONObject object = parser.getJSONObject("tygene");
			JSONArray arrayTYGENE = object.getJSONArray((isPas ? "pas" : "non_pas"));
			for (int i = 0; i < arrayTYGENE.length(); i++) {
				JSONObject tygenObj = arrayTYGENE.getJSONObject(i);
				Hashtable<String, String> tygene = new Hashtable<String, String>();
				tygene.put("TYGENE", tygenObj.getString("TYGENE"));
				tygene.put("NMTYGE", tygenObj.getString("NMTYGE"));
				tygenes.add(tygene);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tygenes;
	}
}
