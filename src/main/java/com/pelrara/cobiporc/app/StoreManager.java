/*
 * Keeps the app's data as JSON text files, one per key, stored as key plus ".json" under one fixed
 * directory. Writing replaces a whole file. Reading returns its text, which callers parse into a
 * JSONArray or JSONObject. Each order helper reads the whole "commandes" file, edits
 * "commandesEnCours" (and "toDelete" on deletion), then writes the whole file back.
 */
package com.pelrara.cobiporc.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("resource")
public class StoreManager {

	public final static String PATH = "/data/data/com.pelrara.cobiporc/";

	/**
	 * Writes the text with the platform default charset from getBytes. Errors are printed and
	 * swallowed, so callers get no sign that a write failed.
	 */
	public static void writeJSON(String jsonObject, String filename) {

		File f = new File(PATH + filename + ".json");
		if (f.exists()) {
			f.delete();
		}

		FileOutputStream fileOutputStream = null;

		try {
			fileOutputStream = new FileOutputStream(f.getAbsolutePath());
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		byte[] buffer;
		try {
			buffer = jsonObject.getBytes();
			fileOutputStream.write(buffer);
			fileOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Every line read gets a trailing newline, so a file holding "[1]" with no final newline comes
	 * back as "[1]\n".
	 */
	public static String readJsonFromFileName(String filename) {

		File f = new File(PATH + filename + ".json");

		if (f.exists()) {
			FileReader fr = null;
			try {
				fr = new FileReader(f);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			BufferedReader br = new BufferedReader(fr);
			StringBuilder sb = new StringBuilder();

			String line = null;
			try {
				line = br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
			}

			while (line != null) {
				sb.append(line).append("\n");
				try {
					line = br.readLine();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String result = sb.toString();

			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}
		// A missing file reads as empty text, which the JSON parsers reject like any invalid file.
		return "";
	}

	public static boolean fileExistsForFileName(String filename) {
		File f = new File(PATH + filename + ".json");
		return f.exists();
	}

	public static boolean removeFile(String filename) {
		File f = new File(PATH + filename + ".json");
		return f.delete();
	}

	/**
	 * Returns null when the text is not a JSON array, which includes a missing file read as empty
	 * text.
	 */
	public static JSONArray readArrayFromfilename(String filename) {

		JSONArray array = null;
		String json = readJsonFromFileName(filename);
		try {
			array = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return array;
	}

	// commandesEnCours, NUMCDE, [champs cmde ...]
	public static void addCommande(String numcde, JSONObject newCommande) {
		// Stores newCommande under key numcde, replacing any order with the same number. If
		// "commandesEnCours" is missing, the exception is printed and the parsed file is written
		// back unchanged.
		String commande = readJsonFromFileName("commandes");
		JSONObject commandes = null;
		try {
			commandes = new JSONObject(commande);
			JSONObject commandeEnCours = commandes.getJSONObject("commandesEnCours");
			commandeEnCours.put(numcde, newCommande);
			commandes.remove("commandesEnCours");
			commandes.put("commandesEnCours", commandeEnCours);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		writeJSON(commandes.toString(), "commandes");
	}

	// commandesEnCours, NUMCDE, [champs cmde ...]
	public static void deleteCommande(String numcde) {

		String commande = readJsonFromFileName("commandes");
		JSONObject commandes = null;

		// A number containing "CMDE" is only removed locally. Any other number is also queued in
		// "toDelete".
		Boolean addDeleteEntry = true;
		if (numcde.contains("CMDE")) {
			addDeleteEntry = false;
		}

		try {
			commandes = new JSONObject(commande);
			JSONObject commandesEnCours = commandes.getJSONObject("commandesEnCours");
			JSONObject commandeToDel = commandesEnCours.getJSONObject(numcde);
			commandesEnCours.remove(numcde);
			commandes.remove("commandesEnCours");
			commandes.put("commandesEnCours", commandesEnCours);

			if (addDeleteEntry) {
				JSONArray toDelete = commandes.getJSONArray("toDelete");
				// Index length appends at the end. The queued value is the order's own "NUMCDE"
				// field, not the key numcde.
				toDelete.put(toDelete.length(), commandeToDel.getString("NUMCDE"));
				commandes.remove("toDelete");
				commandes.put("toDelete", toDelete);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		writeJSON(commandes.toString(), "commandes");
	}

	/**
	 * Points each entry's "image" at a local file named by its index, e.g. index 2 gets PATH +
	 * "/logoActu/2.png". Entries that fail to read, such as one without "image", are dropped from
	 * the rewritten array.
	 */
	public static void saveImageToJson() {
		String json = readJsonFromFileName("actus");
		JSONArray actus = null;
		try {
			actus = new JSONArray(json);
		} catch (JSONException e) {
			e.printStackTrace();
			// An unparsable file is left untouched.
			return;
		}

		ArrayList<JSONObject> list = new ArrayList<JSONObject>();

		for (int i = 0; i < actus.length(); i++) {
			JSONObject actu;
			try {
				actu = actus.getJSONObject(i);
				Boolean check = actu.getString("image") != null;
				if (check) {
					actu.remove("image");

					actu.put("image", PATH + "/logoActu/" + i + ".png");
				}
				list.add(actu);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		JSONArray actus1 = new JSONArray(list);
		writeJSON(actus1.toString(), "actus");

	}

}
