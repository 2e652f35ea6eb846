/*
 * Downloads fertility statistics from the server, caches them in local storage, and wraps them in
 * an HTML page for display. getFertiliteData reads back the object that downloadFertiliteData
 * stored. getFertiliteStatsHTML then embeds such an object as a JavaScript variable, next to chart
 * and table libraries loaded from relative paths.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.SecureHTTPRequete;
import com.pelrara.cobiporc.app.StoreManager;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FertiliteStats {

	public static boolean downloadFertiliteData() { // retrieve fertilite data and store them for later use
		
		boolean downloaded = false;
		
		SecureHTTPRequete req = new SecureHTTPRequete("", "");
		// The request carries no parameters, and only the "data" member of the response is written
		// to storage.
		String data = req.sendRequestForComponent("fertilite_stats", null);
		if(!req.error() && data != null) {
			
			JSONObject data_json;
			try {
				data_json = new JSONObject(data);
				StoreManager.writeJSON(data_json.getJSONObject("data").toString(), "fertilite_stats");
				downloaded = true;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
		
		return downloaded;
	}
	
	public static JSONObject getFertiliteData() {
		
		String json = StoreManager.readJsonFromFileName("fertilite_stats");
		
		JSONObject fertilite_stats = null;
		try {
			// Returns null when the cached text is not a valid JSON object.
			fertilite_stats = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return fertilite_stats;
	}
	
	public static String getFertiliteStatsHTML(JSONObject data_fertilite) {

		// data_fertilite must not be null; its JSON text becomes a JavaScript literal assigned to
		// fertilite_stats_data.
		String data = "var fertilite_stats_data = "+data_fertilite.toString()+";";
		
		// The data script comes after fertilite_stats.js in the head, so that script can read
		// fertilite_stats_data only from code that runs after the head has been parsed.
		// stats_container is the empty element left for the page scripts to fill.
		String html = 
				"<!DOCTYPE html>" +
				"<html>" +
					"<head>" +
						"<link rel=\"stylesheet\" type=\"text/css\" href=\"fertilite_stats/datatable_cobiporc.css\"/>" +
						"<link rel=\"stylesheet\" type=\"text/css\" href=\"fertilite_stats/fertilite_stats.css\"/>" +
						"<script type=\"text/javascript\" src=\"fertilite_stats/jquery-1.11.2.min.js\"></script>" +
						"<script type=\"text/javascript\" src=\"fertilite_stats/Highcharts-4.0.4/js/highcharts.js\"></script>" +
						"<script type=\"text/javascript\" src=\"fertilite_stats/DataTables-1.9.4/media/js/jquery.dataTables.min.js\"></script>" +
						"<script type=\"text/javascript\" src=\"fertilite_stats/fertilite_stats.js\"></script>" +
						"<script type=\"text/javascript\">"+data+"</script>"+
					"</head>" +
					"<body>"+
						"<div id=\"stats_container\"></div>"+
					"</body>"+
				"</html>";
		
		return html;
	}
}
