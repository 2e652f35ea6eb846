/*
 * Reads the reference tables downloaded into StoreManager files and named by dependenciesFiles():
 * departure codes, a calendar of unavailable dates, delivery rounds, legal statuses, packaging
 * units and cities. Each lookup reads its file again on every call and scans it linearly,
 * returning the first match or a fallback value such as "", null or false. Other methods report
 * whether those files exist and how many entries each holds, which is how readiness is judged.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.tools.MyTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dependances {

    /**
     * The files that are downloaded at start-up and that dependanceInstalle and countDependencies
     * check.
     */
    public static String[] dependenciesFiles(){

        return new String[]{
                "FPCDEPA",
                "FPCALEN",
                "FPTOURN",
                "FPSTJUR",
                "FPUNICO",
                "FPTYINS",
                "FPGAMUC",
                "FPTIAUC",
                "FPGAMME",
                "FPVILLE"
        };
    }


    /**
     * Returns the LBDEPA of the first FPCDEPA entry whose CDDEPA equals code exactly, or "" when
     * none does; Commande.setCodeDepart relies on this.
     */
    public static String lblCodeDepartForCode(String code){

        JSONArray codesDepart = StoreManager.readArrayFromfilename("FPCDEPA");
        JSONObject  jsonObject = new JSONObject();

        String CDDEPA = null;
        String LBDEPA = null;
        for (int i = 0; i < codesDepart.length(); i++){
            try {
                jsonObject = codesDepart.getJSONObject(i);
                CDDEPA = jsonObject.getString("CDDEPA");
                LBDEPA = jsonObject.getString("LBDEPA");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(CDDEPA.equals(code)){
                return LBDEPA;
            }
        }
        return "";
    }

    /**
     * Keeps file order. The first entry that fails to parse stops the loop, so only the entries
     * before it are returned.
     */
    public static ArrayList<Hashtable<String,String>> getCodesDepart(){
        ArrayList<Hashtable<String,String>> result = new ArrayList<>();
        JSONArray codesDepart = StoreManager.readArrayFromfilename("FPCDEPA");

        try {
            for (int i = 0; i < codesDepart.length(); i++) {

                JSONObject jsonObject = codesDepart.getJSONObject(i);
                Hashtable<String,String> depart = new Hashtable<>();
                depart.put("CDDEPA",jsonObject.getString("CDDEPA"));
                depart.put("LBDEPA",jsonObject.getString("LBDEPA"));
                result.add(depart);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // Une date présente dans le calendrier n'est pas disponible
    public static boolean dateAvailable(String date){

        // An empty or absent calendar leaves every date available.
        JSONArray calendarPeriods = StoreManager.readArrayFromfilename("FPCALEN");

        String DTSUR8 = null;
        for (int period = 0; period < calendarPeriods.length(); period++){
            try {
                JSONObject jsonObject = calendarPeriods.getJSONObject(period);
                DTSUR8 = jsonObject.getString("DTSUR8");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The match is exact text, so the date must be in the same format as the stored DTSUR8
            // values.
            if(DTSUR8.equals(date)){
                return false;
            }
        }

        return true;
    }


    // Heure limite de la tournée correspondant au jour, au départ, au transport et à la zone du client
    public static String derniereTourneeDuJour(int rgjour,int cddepa , String cdtran){

        Client client = new Client();

        // A client with no zone is compared as "", which matches only rounds whose zone or
        // department code is also "".
        String znGeoClient = client.getZNGEOG();
        znGeoClient = MyTools.emptyIfNull(znGeoClient);

        String result = null;
        JSONArray tournees = StoreManager.readArrayFromfilename("FPTOURN");
        for (int i = 0; i < tournees.length(); i++) {
            try {
                JSONObject tournee = tournees.getJSONObject(i);

                int CDDEPA = tournee.getInt("CDDEPA");
                int RGJOUR = tournee.getInt("RGJOUR");
                String CDTRAN = tournee.getString("CDTRAN");
                String zngeog = tournee.getString("ZNGEOG");
                String cddept = tournee.getString("CDDEPT");

                // A round applies when either its zone or its department code equals the client's
                // zone.
                Boolean zngeog_valide = ((zngeog.equals(znGeoClient)) || (cddept.equals(znGeoClient)));
                // The first round matching day rank, departure code, transport and zone gives its
                // HRCDMA. An entry missing any of these keys is skipped, and the result is null
                // when nothing matches.
                if(CDDEPA == cddepa && RGJOUR == rgjour && CDTRAN.equals(cdtran) && zngeog_valide){
                    result = tournee.getString("HRCDMA");
                    return result;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    public static ArrayList<Hashtable<String,String>> getSTJUR(){

        JSONArray stjurArray = StoreManager.readArrayFromfilename("FPSTJUR");

        ArrayList<Hashtable<String,String>> result = new ArrayList<>();

        // Indexing starts at 1, so the first FPSTJUR entry is never returned; lbstjuForCode and
        // getCDSTJUforLBSTJU start at 0 and do consider it.
        for(int i = 1; i < stjurArray.length(); i++){
            try {
                JSONObject obj = stjurArray.getJSONObject(i);
                Hashtable<String,String> stju = new Hashtable<>();
                stju.put("CDSTJU",obj.getString("CDSTJU"));
                stju.put("LBSTJU",obj.getString("LBSTJU"));
                result.add(stju);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    public static ArrayList<Hashtable<String,String>> getVille(){

        JSONArray villes = StoreManager.readArrayFromfilename("FPVILLE");

        ArrayList<Hashtable<String,String>> result = new ArrayList<>();

        // Starts at index 1 like getSTJUR, so the first FPVILLE entry is left out. An entry
        // missing any of the three keys is skipped alone.
        for(int i = 1; i < villes.length(); i++){
            try {
                JSONObject obj = villes.getJSONObject(i);
                Hashtable<String,String> vil = new Hashtable<>();
                vil.put("LBVILL",obj.getString("LBVILL"));
                vil.put("CPVILL",obj.getString("CPVILL"));
                vil.put("ZNGEOG",obj.getString("ZNGEOG"));
                result.add(vil);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }


    /**
     * Case-sensitive exact match on the city label, also from index 1; it returns "" when no city
     * matches.
     */
    public static String getCPforVille(String Ville){

        JSONArray villes = StoreManager.readArrayFromfilename("FPVILLE");

        for(int i = 1; i < villes.length(); i++){

            try {
                JSONObject obj = villes.getJSONObject(i);
                String lbvill = obj.getString("LBVILL");
                if ( lbvill.equals(Ville)){
                    return obj.getString("CPVILL");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }


    /**
     * Returns null, not "", when no unit code matches, unlike most lookups in this class.
     */
    public static String getUCLibelleForUCcode(String uccode){

        String ucs = StoreManager.readJsonFromFileName("FPUNICO");
        JSONArray ucarray = null;
        try {
            ucarray = new JSONArray(ucs);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        for(int index = 0; index < ucarray.length(); index++){
            try {
                JSONObject obj  = ucarray.getJSONObject(index);
                String unicon = obj.getString("UNICON");
                if(unicon.equals(uccode)){
                    return obj.getString("LBUNIC");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }


    public static String getUniconforProduit(){

        return "";

    }

    // Nombre d'éléments du fichier de dépendance, 0 s'il est absent
    public static int countDependencies(String dependenceName){

        if(StoreManager.fileExistsForFileName(dependenceName)) {
            JSONArray jsonArray = StoreManager.readArrayFromfilename(dependenceName);
            if (jsonArray != null) {
                return jsonArray.length();
            }
        }

        return 0;
    }

    /**
     * A missing file maps to 0, but an existing file whose read returns null gets no key at all,
     * so callers must handle absent keys.
     */
    public static HashMap<String, Integer> countDependencies(){

        HashMap<String, Integer> datas = new HashMap<>();
        String[] filenames = dependenciesFiles();
        for (int i = 0; i < filenames.length; i++){

            if(StoreManager.fileExistsForFileName(filenames[i])) {
                JSONArray jsonArray = StoreManager.readArrayFromfilename(filenames[i]);
                if (jsonArray != null) {
                    datas.put(filenames[i], jsonArray.length());
                }
            } else {
                datas.put(filenames[i], 0);
            }
        }
        return datas;
    }


    /**
     * A parse failure or one entry without CDSTJU or LBSTJU aborts the whole search and returns
     * "", even if a later entry would match.
     */
    public static String lbstjuForCode(String cdstju){

        String ssTJU = StoreManager.readJsonFromFileName("FPSTJUR");
        try {
            JSONArray ssTJUArray = new JSONArray(ssTJU);

            for (int i = 0; i < ssTJUArray.length(); i++) {
                JSONObject obj = ssTJUArray.getJSONObject(i);
                if (obj.getString("CDSTJU").equals(cdstju)) {
                    return obj.getString("LBSTJU");
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }



    /**
     * Returns null when no label matches.
     */
    public static String getCDSTJUforLBSTJU(String LBSTJU) {

        String ssTJU = StoreManager.readJsonFromFileName("FPSTJUR");
        JSONArray ssTJUArray = null;
        try {
            ssTJUArray = new JSONArray(ssTJU);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Unlike lbstjuForCode, a bad entry is skipped and the search goes on with the next one.
        for(int i=0; i< ssTJUArray.length(); i++) {

            try {
                JSONObject obj = ssTJUArray.getJSONObject(i);
                if (obj.getString("LBSTJU").equals(LBSTJU)) {
                    return obj.getString("CDSTJU");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;

    }

    /**
     * Checks only that each listed file exists, not what it holds, so an empty file counts as
     * installed. The first missing file returns false.
     */
    public static boolean dependanceInstalle() {

        for (int i = 0; i < dependenciesFiles().length; i++) {
                if(! StoreManager.fileExistsForFileName(dependenciesFiles()[i])){
                    return false;
                }
        }
        return true;
    }

}
