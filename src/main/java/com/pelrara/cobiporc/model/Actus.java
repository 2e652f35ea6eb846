/*
 * Downloads news items from a web service by POST and stores the raw text in the "actus" file. It
 * then replaces each entry's "image" URL with the local path from ServiceHandler.saveImage, or
 * with empty text when there is no URL or no path. getAllActus reads that file back into Actus
 * objects.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.ServiceHandler;
import com.pelrara.cobiporc.app.StoreManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Actus implements Serializable {

	private String titre;
	private String link;
	private String date;
	private String content;
	private String cheminImage;

	public String getCheminImage() {
		return cheminImage;
	}

	public void setCheminImage(String cheminImage) {
		this.cheminImage = cheminImage;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitre() {
		return titre;
	}

	public void setTitre(String titre) {
		this.titre = titre;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns false only when the service call gives null. Image errors after the text is stored
	 * are only printed.
	 */
	public static boolean downloadAllActus() {
		ServiceHandler sh = new ServiceHandler();
		String data = sh.makeServiceCall("http://www.coop-porcine.example/actus.php", ServiceHandler.POST);

		if (data == null) {
			return false;
		} else {
			StoreManager.writeJSON(data, "actus");
			downloadImage();
			return true;
		}
	}

	/**
	 * Entry i's image is saved with index i, and the array is written back once at the end. A JSON
	 * error at any entry ends the loop, and nothing is written.
	 */
	public static void downloadImage() {

		String json = StoreManager.readJsonFromFileName("actus");
		JSONArray actus = null;

		try {
			actus = new JSONArray(json);

			for (int i = 0; i < actus.length(); i++) {
				JSONObject object = actus.getJSONObject(i);
				// le path de l'image est dans le champs image du json
				// on le récupère
				String imageUrl = object.getString("image");

				String path = null;
				if (!imageUrl.isEmpty()) {
					// download and write to disk
					path = ServiceHandler.saveImage(imageUrl, i);
				}
				// remove old image
				object.remove("image");

				if (path != null && !path.isEmpty()) {
					// add image path
					object.put("image", path);
				} else {
					// put empty
					object.put("image", "");
				}
				actus.put(i, object);
			}

			StoreManager.writeJSON(actus.toString(), "actus");

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Starting from an empty array makes an unreadable file give an empty list. Entries missing
	 * any of the five keys are skipped.
	 */
	public static ArrayList<Actus> getAllActus() {

		String json = StoreManager.readJsonFromFileName("actus");
		JSONArray actus = new JSONArray();
		try {
			actus = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		ArrayList<Actus> lstActus = new ArrayList<Actus>();

		for (int i = 0; i < actus.length(); i++) {
			try {
				JSONObject object = actus.getJSONObject(i);
				Actus actu = new Actus();

				actu.titre = object.getString("title");
				actu.content = object.getString("description");
				actu.date = object.getString("pubDate");
				actu.link = object.getString("link");
				actu.cheminImage = object.getString("image");

				lstActus.add(actu);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return lstActus;
	}
}
