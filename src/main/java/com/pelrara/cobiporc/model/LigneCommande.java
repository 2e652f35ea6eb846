/*
 * Holds one order line, with order number, departure, product, quantity, packaging unit and
 * related codes, and converts it to and from the server's uppercase JSON keys. Lines are built
 * from a server JSON object, from a client's preferred products in getLignesPreferesClients, or by
 * copying another line through set. toJSONObject writes them back out. checkUCGamme and
 * checkUCSonde validate the unit code against allowed pairs stored locally, and compareTo orders
 * lines by departure date with the latest first.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.StoreManager;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LigneCommande implements Serializable, Comparable<LigneCommande> {

	private String codeDepart;
	private String dateDepart;
	private String gamme;

	private String numCde;

	private String produitCode;
	private String produitLibelle;
	private int qte;

	/**
	 * sondeLibelle is filled only through its setter or set(); neither the JSON constructor nor
	 * toJSONObject uses it.
	 */
	private String sondeLibelle;

	private String typeDepart;
	private String typeGenetique;
	private String typeProduit;
	private String typeSonde;
	private String ucCode;
	private String ucLibelle;
	private String justification;
	private String codePersonnel;

	/**
	 * qteGratuite and prix are kept as strings, exactly as read from QTGRUC and FLPRU.
	 */
	private String qteGratuite;
	private String service;
	private String prix;

	public String getSondeLibelle() {
		return sondeLibelle;
	}

	public void setSondeLibelle(String sondeLibelle) {
		this.sondeLibelle = sondeLibelle;
	}

	public String getNumCde() {
		return numCde;
	}

	public void setNumCde(String numCde) {
		this.numCde = numCde;
	}

	public String getDateDepart() {
		return dateDepart;
	}

	public void setDateDepart(String dateDepart) {
		this.dateDepart = dateDepart;
	}

	public String getCodeDepart() {
		return codeDepart;
	}

	public void setCodeDepart(String codeDepart) {
		this.codeDepart = codeDepart;
	}

	public String getTypeDepart() {
		return typeDepart;
	}

	public void setTypeDepart(String typeDepart) {
		this.typeDepart = typeDepart;
	}

	public String getProduitLibelle() {
		return produitLibelle;
	}

	public void setProduitLibelle(String produitLibelle) {
		this.produitLibelle = produitLibelle;
	}

	public String getProduitCode() {
		return produitCode;
	}

	public void setProduitCode(String produitCode) {
		this.produitCode = produitCode;
	}

	public int getQte() {
		return qte;
	}

	public void setQte(int qte) {
		this.qte = qte;
	}

	public String getUcCode() {
		return ucCode;
	}

	public void setUcCode(String ucCode) {
		this.ucCode = ucCode;
	}

	public String getUcLibelle() {
		return ucLibelle;
	}

	public void setUcLibelle(String ucLibelle) {
		this.ucLibelle = ucLibelle;
	}

	public String getGamme() {
		return gamme;
	}

	public void setGamme(String gamme) {
		this.gamme = gamme;
	}

	public String getTypeSonde() {
		return typeSonde;
	}

	public void setTypeSonde(String typeSonde) {
		this.typeSonde = typeSonde;
	}

	public String getQteGratuite() {
		return qteGratuite;
	}

	public void setQteGratuite(String qteGratuite) {
		this.qteGratuite = qteGratuite;
	}

	public String getPrix() {
		return prix;
	}

	public void setPrix(String prix) {
		this.prix = prix;
	}

	public String getTypeProduit() {
		return typeProduit;
	}

	public void setTypeProduit(String typeProduit) {
		this.typeProduit = typeProduit;
	}

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getJustification() {
		return justification;
	}

	public void setJustification(String justification) {
		this.justification = justification;
	}

	public String getCodePersonnel() {
		return codePersonnel;
	}

	public void setCodePersonnel(String codePersonnel) {
		this.codePersonnel = codePersonnel;
	}

	public String getTypeGenetique() {
		return typeGenetique;
	}

	public void setTypeGenetique(String typeGenetique) {
		this.typeGenetique = typeGenetique;
	}

	/**
	 * Starts justification, codePersonnel, qteGratuite, service and prix as empty strings; every
	 * other String field stays null until it is set.
	 */
	public LigneCommande() {
		super();
		justification = "";
		codePersonnel = "";
		qteGratuite = "";
		service = "";
		prix = "";
	}

	/**
	 * isHistorique must not be null, since it is unboxed at the branch below. On a JSONException
	 * the fields read so far are kept and the rest stay null, with none of the empty-string
	 * defaults of the no-arg constructor.
	 */
	public LigneCommande(JSONObject jsonObject, Boolean isHistorique) {
		super();
		try {
			setNumCde(jsonObject.getString("NUMCDE"));
			setDateDepart(jsonObject.getString("DTDEPA"));
			setTypeDepart(jsonObject.getString("LBDEPA"));
			// CODE_PROD carries the product label here, and toJSONObject writes produitLibelle
			// back under the same key, so the two stay symmetric.
			setProduitLibelle(jsonObject.getString("CODE_PROD"));
			setQte(jsonObject.getInt("QTEUNI"));
			// When LBUNIC is absent, the label is looked up from the UNICON code through
			// Dependances.
			if (jsonObject.has("LBUNIC"))
				setUcLibelle(jsonObject.getString("LBUNIC"));
			else
				setUcLibelle(Dependances.getUCLibelleForUCcode(jsonObject.getString("UNICON")));

			// History lines keep only the common fields read above, so their codes, price, service
			// and personnel fields stay null.
			if (!isHistorique) {
				setCodeDepart(jsonObject.getString("CDDEPA"));
				setProduitCode(jsonObject.getString("CDPROS"));
				setTypeGenetique(jsonObject.getString("TYGENE"));
				setUcCode(jsonObject.getString("UNICON"));
				setGamme(jsonObject.getString("GAMREG"));
				setTypeSonde(jsonObject.getString("TYINSE"));
				setQteGratuite(jsonObject.getString("QTGRUC"));
				setPrix(jsonObject.getString("FLPRU"));
				setTypeProduit(jsonObject.getString("type"));
				setService(jsonObject.getString("CDSERV"));
				setJustification(jsonObject.getString("CDJUST"));
				setCodePersonnel(jsonObject.getString("CODPER"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public String toString() {
		// Joins the fields with single spaces, and null fields print as "null"; typeGenetique and
		// sondeLibelle are left out.
		return numCde + " " + dateDepart + " " + codeDepart + " " + typeDepart + " " + produitLibelle + " " + produitCode + " " + qte + " " + ucCode + " " + ucLibelle + " " + gamme + " " + typeSonde + " " + qteGratuite + " " + prix + " " + typeProduit + " " + service + " " + justification + " " + codePersonnel;
	}

	/**
	 * Copies every field of l, sondeLibelle included, into this existing object by reference, so
	 * holders of this instance see l's values.
	 */
	public void set(LigneCommande l) {
		numCde = l.numCde;
		dateDepart = l.dateDepart;
		codeDepart = l.codeDepart;
		typeDepart = l.typeDepart;
		produitLibelle = l.produitLibelle;
		produitCode = l.produitCode;
		typeGenetique = l.typeGenetique;
		qte = l.qte;
		ucCode = l.ucCode;
		ucLibelle = l.ucLibelle;
		gamme = l.gamme;
		typeSonde = l.typeSonde;
		sondeLibelle = l.sondeLibelle;
		qteGratuite = l.qteGratuite;
		prix = l.prix;
		typeProduit = l.typeProduit;
		service = l.service;
		justification = l.justification;
		codePersonnel = l.codePersonnel;
	}

	public JSONObject toJSONObject() {

		JSONObject ligne = new JSONObject();

		try {

			ligne.put("CODE_PROD", getProduitLibelle());
			ligne.put("CDPROS", getProduitCode());
			// QTEUNI is written as a string; org.json's getInt, used in the JSON constructor, also
			// accepts numeric strings, so the value reads back as an int.
			ligne.put("QTEUNI", "" + getQte());
			ligne.put("UNICON", getUcCode());
			ligne.put("GAMREG", getGamme());
			ligne.put("TYINSE", getTypeSonde());
			ligne.put("QTGRUC", getQteGratuite());
			ligne.put("FLPRU", getPrix());
			ligne.put("type", getTypeProduit());
			ligne.put("CDSERV", getService());
			ligne.put("CDJUST", getJustification());
			ligne.put("CODPER", getCodePersonnel());
			// TYGENE is always sent empty, whatever typeGenetique holds.
			ligne.put("TYGENE", "");
			ligne.put("CDDEPA", getCodeDepart());
			ligne.put("DTDEPA", getDateDepart());
			ligne.put("LBDEPA", getTypeDepart());
			ligne.put("NUMCDE", getNumCde());

		} catch (JSONException e) {
			e.printStackTrace();
			// A failed put makes the method return null instead of a partial object.
			ligne = null;
		}

		return ligne;
	}

	public boolean checkUCGamme() {

		try {
			// Scans the stored FPGAMUC array for an entry whose GAMREG and UNICON equal this
			// line's gamme and ucCode. Because equals is called on the stored values, a null gamme
			// or ucCode simply fails to match. A JSON error during the scan also returns false.
			JSONArray ucGammes = StoreManager.readArrayFromfilename("FPGAMUC");

			for (int i = 0; i < ucGammes.length(); i++) {
				JSONObject ucGamme = (JSONObject) ucGammes.get(i);
				String gamReg = ucGamme.getString("GAMREG");
				String unicon = ucGamme.getString("UNICON");

				if (gamReg.equals(gamme) && unicon.equals(ucCode))
					return true;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	public boolean checkUCSonde() {

		try {
			// Makes the same check as checkUCGamme, against FPTIAUC, pairing TYINSE with typeSonde
			// instead of GAMREG with gamme.
			JSONArray ucSondes = StoreManager.readArrayFromfilename("FPTIAUC");
			for (int i = 0; i < ucSondes.length(); i++) {
				JSONObject ucSonde = (JSONObject) ucSondes.get(i);
				String tyinse = ucSonde.getString("TYINSE");
				String unicon = ucSonde.getString("UNICON");

				if (tyinse.equals(typeSonde) && unicon.equals(ucCode))
					return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Builds one zero-quantity line per product of the client's "produits" array and then of
	 * "produits_pas", all sharing the given order and departure fields. The first group is tagged
	 * typeProduit "produits_non_pas" and the second "produits_pas". A JSONException stops the scan
	 * and returns the lines built so far.
	 */
	public static ArrayList<LigneCommande> getLignesPreferesClients(String numCde, String dateDepart, String codeDepart, String libelleDepart) {

		ArrayList<LigneCommande> lignes = new ArrayList<LigneCommande>();
		try {

			String keys[] = new String[] { "produits", "produits_pas" };

			Client client = new Client();

			for (String key : keys) {
				JSONArray produits = client.getProduits(key);
				String type;
				if (key.equals("produits"))
					type = "produits_non_pas";
				else
					type = "produits_pas";

				if (produits.length() > 0) { // if not empty

					for (int i = 0; i < produits.length(); i++) {
						JSONObject prod = produits.getJSONObject(i);

						LigneCommande ligne = new LigneCommande();

						ligne.numCde = numCde;
						ligne.dateDepart = dateDepart;
						ligne.codeDepart = codeDepart;
						ligne.typeDepart = libelleDepart;

						ligne.produitCode = prod.getString("CDPROS");
						ligne.produitLibelle = prod.getString("LBPROS");
						ligne.qte = 0;
						ligne.ucCode = prod.getString("UNICON");
						ligne.ucLibelle = prod.getString("LBUNIC");
						// typeSonde comes from the client, not from the product entry, so every
						// line built here shares it.
						ligne.typeSonde = client.getTYINS();
						ligne.gamme = prod.getString("GAMREG");
						ligne.typeGenetique = prod.getString("TYGENE");
						ligne.qteGratuite = "";
						ligne.prix = "";
						ligne.typeProduit = type;
						ligne.service = "";
						ligne.justification = "";
						ligne.codePersonnel = "";

						lignes.add(ligne);

					}
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return lignes;
	}

	@Override
	public int compareTo(LigneCommande ligneCommande) {

		// Departure dates must parse as yyyy-MM-dd.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Date date1;
		int compareTo = 0;
		try {
			date1 = df.parse(getDateDepart());

			// The other line's date is compared with this one's, which reverses natural order so
			// that sorting puts the latest departure first. For example, if this line departs
			// earlier, the result is positive and it sorts after the other. If either date fails
			// to parse, the result stays 0, so the two lines compare as equal.
			compareTo = df.parse(ligneCommande.getDateDepart()).compareTo(date1);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return compareTo;
	}
}
