/*
 * Checks whether an order can still be placed for a delivery date. It returns an empty string when
 * the order is allowed, or else a message for the user.
 */
package com.pelrara.cobiporc.ViewController;

import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.model.Dependances;
import com.pelrara.cobiporc.tools.MyTools;

import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandeViewController {
	
	public static String checkDateValide(Date date, int codeDepart, String transport) {
		String result = "";
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the lookup receives 0 for Sunday
		// through 6 for Saturday.
		int rgjour = cal.get(Calendar.DAY_OF_WEEK);
		String heure = Dependances.derniereTourneeDuJour(rgjour-1,codeDepart,transport);
		// A null time means no tour serves that weekday for this departure and transport.
		if(heure == null) {
			result = "Aucune tournée disponible pour la livraison";
		}
		else {
			// An order is refused only when the delivery is today and the last tour's cut-off time
			// has already passed. Future dates always pass.
			if(MyTools.isToday(date) && MyTools.timePast(heure)) {
				String json = StoreManager.readJsonFromFileName("COBIPORC");
				// If "Phone" can't be read, no number is shown.
				String tel = "";
				try {
					JSONObject parser = new JSONObject(json);
					tel = parser.getString("Phone");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				result = "La date de livraison est trop proche, merci de contacter la télévente au " + tel + " pour realiser cette commande.L'heure maximale de saisie pour cette tournée est " + heure;
			}
		}
		return result;
	}

}
