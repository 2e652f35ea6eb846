/*
 * Holds the firstLaunch and autologin flags backed by the stored "prefs" file. The constructor
 * creates the file with firstLaunch true and autologin false when it is absent, then reads both
 * flags. Each setter updates its field and rewrites the file.
 */
package com.pelrara.cobiporc.app;

import org.json.JSONException;
import org.json.JSONObject;

public class Prefs {
    private boolean firstLaunch;
    private boolean autologin;
    public Prefs() {
        if(!StoreManager.fileExistsForFileName("prefs"))
            StoreManager.writeJSON("{firstLaunch=\"true\",autologin=\"false\"}","prefs");
        String json = StoreManager.readJsonFromFileName("prefs");
        try {
            // Values are stored as quoted strings, which Android's getBoolean also accepts; if
            // parsing fails, both flags keep Java's default false.
            JSONObject parser = new JSONObject(json);
            firstLaunch = parser.getBoolean("firstLaunch");
            autologin = parser.getBoolean("autologin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public boolean getAutologin() { return autologin; }

    public void setFirstLaunch(boolean value) {
        firstLaunch = value;
        ecrirePrefs();
    }

    public  void setAutologin(boolean value){
        autologin = value;
        ecrirePrefs();
    };

    public void ecrirePrefs(){
        // Both flags are written each time, so a setter keeps the other flag as this instance last
        // read or set it.
        StoreManager.writeJSON("{firstLaunch=\""+firstLaunch+"\",autologin=\""+autologin+"\"}","prefs");
    }
}
