/*
 * Models one order as it is kept in the "commandes" store, a JSON object whose "commandesEnCours"
 * maps order numbers to order objects and whose "toDelete" holds an array. An order is built
 * either empty, with the client's default transport and departure code, or from a stored entry,
 * and is then edited through its setters. save() writes the header and every line back under the
 * order number, generating a "CMDE_" number for an order not yet in the store. The static helpers
 * re-read the same file on each call to find an order by number, to detect another order on the
 * same date and departure code, and to reset the "modifie" flags once orders are sent.
 */
package com.pelrara.cobiporc.model;

import android.util.Log;

import com.pelrara.cobiporc.app.StoreManager;
import com.pelrara.cobiporc.tools.MyTools;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Commande implements Serializable {

    private String codeDepart;
    private String libelleDepart;
    /**
     * Must be dd/MM/yyyy text when save() runs, because save() parses it with that pattern; any
     * other text makes save() skip writing the order.
     */
    private String dateDepart;
    private String numCde;
    private String commentaire;

    private String raisonSociale;
    private String nom;
    private String adresse1;
    private String adresse2;
    private String cp;
    private String ville;
    private String zoneGeo;
    private String transport;

    /**
     * editable, canDelete, isSystem and nbLignesAnn reach the store only when save() creates the
     * entry; for an existing entry the stored values are kept.
     */
    private boolean editable;
    private boolean canDelete;
    private boolean isSystem;
    /**
     * Set true by every save() and reset to false by cleanAfterSend for orders not in its keep
     * list.
     */
    private boolean modifie;
    private int nbLignesAnn;

    public String getRaisonSociale() {
        return raisonSociale;
    }

    public void setRaisonSociale(String raisonSociale) {
        this.raisonSociale = raisonSociale;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }

    public String getCp() {
        return cp;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public String getAdresse2() {
        return adresse2;
    }

    public void setAdresse2(String adresse2) {
        this.adresse2 = adresse2;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public void setAdresse1(String adresse1) {
        this.adresse1 = adresse1;
    }

    public String getCodeDepart() {

        return codeDepart;
    }

    /**
     * The label is looked up in FPCDEPA and is "" when no code matches, null included, so setting
     * the code always overwrites any label set earlier.
     */
    public void setCodeDepart(String codeDepart) {
        this.libelleDepart = Dependances.lblCodeDepartForCode(codeDepart);
        this.codeDepart = codeDepart;
    }

    /**
     * Non-null after the no-arg constructor; the JSON constructor sets it only if every key read
     * before "lignes" parsed, otherwise it stays null.
     */
    private ArrayList<LigneCommande> lignesCommandes;

    public boolean isCanDelete() {
        return canDelete;
    }

    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public boolean modifie() {
        return modifie;
    }

    public void setModifie(boolean modifie) {
        this.modifie = modifie;
    }

    public String getLibelleDepart() {
        return libelleDepart;
    }

    public void setLibelleDepart(String libelleDepart) {
        this.libelleDepart = libelleDepart;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }

    public String getDateDepart() {
        return dateDepart;
    }

    public void setDateDepart(String dateDepart) {
        this.dateDepart = dateDepart;
    }

    public String getNumCde() {
        return numCde;
    }

    public void setNumCde(String numCde) {
        this.numCde = numCde;
    }

    public ArrayList<LigneCommande> getLignesCommandes() {
        return lignesCommandes;
    }

    public void setLignesCommandes(ArrayList<LigneCommande> lignesCommandes) {
        this.lignesCommandes = lignesCommandes;
    }

    public int getNbLignesAnn() {
        return nbLignesAnn;
    }

    public void setNbLignesAnn(int nbLignesAnn) {
        this.nbLignesAnn = nbLignesAnn;
    }

    public String getZoneGeo() {
        return zoneGeo;
    }

    public void setZoneGeo(String zoneGeo) {
        this.zoneGeo = zoneGeo;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    /**
     * A fresh order is new, editable, deletable and flagged modified, with no number. codeDepart
     * is assigned directly rather than through setCodeDepart, so libelleDepart stays null until
     * that setter is called.
     */
    public Commande() {

        isSystem = false;
        canDelete = true;
        editable = true;
        modifie = true;
        nbLignesAnn = 0;
        commentaire = "";
        // Transport et code départ par défaut du client
        Client c = new Client();
        transport = c.getCDTRAN();
        codeDepart = c.getCDDEPR();

        lignesCommandes = new ArrayList<LigneCommande>();
    }

    /**
     * Keys are read in a fixed order inside one try. The first missing or mistyped key throws a
     * JSONException, which is printed and swallowed. Fields after it, the lines included, keep
     * their Java defaults, so a partly filled order is returned instead of an error.
     */
    public Commande(JSONObject commandeEnCourObject) {

        try {
            setNumCde(commandeEnCourObject.getString("NUMCDE"));
            setDateDepart(MyTools.formaterDate(commandeEnCourObject.getString("DTDEPA")));
            setCodeDepart(commandeEnCourObject.getString("CDDEPA"));
            // Runs after setCodeDepart on purpose, so the label stored with the order replaces the
            // one looked up from FPCDEPA.
            setLibelleDepart(commandeEnCourObject.getString("LBDEPA"));

            setRaisonSociale(commandeEnCourObject.getString("CDSTJU"));
            setNom(commandeEnCourObject.getString("NMCLI"));
            setAdresse1(commandeEnCourObject.getString("AD1CLI"));
            setAdresse2(commandeEnCourObject.getString("AD2CLI"));
            setCp(commandeEnCourObject.getString("CDPCLI"));
            setVille(commandeEnCourObject.getString("VILCLI"));
            setCommentaire(commandeEnCourObject.getString("CMTRAN"));
            setSystem(MyTools.objectToBoolean(commandeEnCourObject.get("isSystem")));
            setModifie(MyTools.objectToBoolean(commandeEnCourObject.get("modifie")));
            setNbLignesAnn(commandeEnCourObject.getInt("nbLignesAnn"));
            setCanDelete(MyTools.objectToBoolean(commandeEnCourObject.get("canDelete")));
            setEditable(MyTools.objectToBoolean(commandeEnCourObject.get("editable")));

            setTransport(commandeEnCourObject.getString("CDTRAN"));


            setLignesCommandes(new ArrayList<LigneCommande>());
            JSONArray lignesJSON = commandeEnCourObject.getJSONArray("lignes");
            for (int i = 0; i < lignesJSON.length(); i++) {
                LigneCommande l = new LigneCommande(lignesJSON.getJSONObject(i), false);
                getLignesCommandes().add(l);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Regroupe les lignes de même produit / UC / gamme / type de sonde en cumulant les quantités
    public void fusionnerMemeLignes() {

        // The key joins product, UC, gamme and sonde type with dashes, nulls becoming "". For
        // example, product P, UC U, null gamme and null sonde give "P-U--". Lines with quantity 0
        // never enter the table.
        Hashtable<String, LigneCommande> newListeLignes = new Hashtable<>();
        for (LigneCommande lign : lignesCommandes) {
            if (lign.getQte() == 0)
                continue;

            String ref = MyTools.emptyIfNull(lign.getProduitCode());
            ref = ref + "-" + MyTools.emptyIfNull(lign.getUcCode());
            ref = ref + "-" + MyTools.emptyIfNull(lign.getGamme());
            ref = ref + "-" + MyTools.emptyIfNull(lign.getTypeSonde());

            // Les lignes sans référence sont écartées
            if (ref.replace(" ", "").length() >= 5) {
                if (!newListeLignes.containsKey(ref)) {
                    newListeLignes.put(ref, lign);
                } else {
                    // The first line seen for a key is the object that gets mutated, so its
                    // quantity also changes wherever that instance is still referenced. For
                    // quantities 2 and 3 it ends at 5.
                    LigneCommande l = newListeLignes.get(ref);
                    l.setQte(l.getQte() + lign.getQte());
                    newListeLignes.remove(ref);
                    newListeLignes.put(ref, l);
                }
            }
        }

        // Replaces the list. Order follows the Hashtable enumeration, not the original line order,
        // and each merged-away line instance is no longer in the list.
        lignesCommandes = Collections.list(newListeLignes.elements());
    }


    /**
     * True when any of raisonSociale, nom, adresse1, cp or ville is null or empty; adresse2 and
     * zoneGeo are not checked. For example, an empty ville alone makes save() write every address
     * field as "".
     */
    public boolean shouldUseClientAdresse() {
        return (this.raisonSociale == null || this.nom == null || this.adresse1 == null || this.cp == null || this.ville == null
                || this.raisonSociale.isEmpty() || this.nom.isEmpty() || this.adresse1.isEmpty() || this.cp.isEmpty() || this.ville.isEmpty());
    }

    /**
     * After this call shouldUseClientAdresse() returns true, so the next save() stores an empty
     * address; transport and departure fields are untouched.
     */
    public void clearAdresse() {
        this.raisonSociale = "";
        this.nom = "";
        this.adresse1 = "";
        this.adresse2 = "";
        this.cp = "";
        this.ville = "";
        this.zoneGeo = "";
    }

    /**
     * Writes the order and its lines to the store. A new order receives a generated number before
     * writing. A store that can't be read is replaced by an empty one. A date parse failure, or a
     * JSON failure while the entry is built, skips the final addCommande call, so nothing is
     * persisted.
     */
    public void save() {

        String baseCommandesString = StoreManager.readJsonFromFileName("commandes");
        JSONObject commandesEnCour = null;
        boolean newCommande;

        try {
            commandesEnCour = new JSONObject(baseCommandesString);
            // A missing "commandesEnCours" key throws here and takes the catch branch. A key
            // present but not holding an object is replaced by an empty map and written back at
            // once, so the orders under it are not kept.
            if (commandesEnCour.get("commandesEnCours") instanceof JSONObject) {
                commandesEnCour = commandesEnCour.getJSONObject("commandesEnCours") ;
            } else {
                commandesEnCour.remove("commandesEnCours");
                commandesEnCour.put("commandesEnCours", new JSONObject());
                StoreManager.writeJSON(commandesEnCour.toString(), "commandes");
                commandesEnCour = commandesEnCour.getJSONObject("commandesEnCours");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // No readable store yet (orders never downloaded): an empty one is written first.
            StoreManager.writeJSON("{\"commandesEnCours\":{},\"toDelete\":[]}", "commandes");
            // With this empty local map, every order is treated as new by the check below.
            commandesEnCour = new JSONObject();
        }

        // An order whose number is not a key, such as one never saved, is new and gets a generated
        // number.
        if (!commandesEnCour.has(this.numCde)) {
            newCommande = true;
        } else {
            newCommande = false;
        }

        this.modifie = true;

        try {
            JSONObject commandeJSONObject;

            if (newCommande) {
                commandeJSONObject = new JSONObject();
                // getUniqId re-reads the file, so the number depends on the store as last written.
                // Any numCde already set on a new order is overwritten here.
                numCde = getUniqId();
                commandeJSONObject.put("NUMCDE", numCde);
                commandeJSONObject.put("isSystem", this.isSystem);
                commandeJSONObject.put("nbLignesAnn", this.nbLignesAnn);

                commandeJSONObject.put("editable", this.editable);
                commandeJSONObject.put("canDelete", this.canDelete);

            } else {
                // The stored entry is updated in place; keys not written below, such as the flags
                // set only for new orders, keep their stored values.
                commandeJSONObject = commandesEnCour.getJSONObject(this.numCde);
            }

            commandeJSONObject.put("modifie", this.modifie);

            if (shouldUseClientAdresse()) {
                // Adresse incomplète : celle du client sera utilisée
                commandeJSONObject.put("AD1CLI", "");
                commandeJSONObject.put("AD2CLI", "");
                commandeJSONObject.put("CDPCLI", "");
                commandeJSONObject.put("VILCLI", "");
                commandeJSONObject.put("CDSTJU", "");
                commandeJSONObject.put("NMCLI", "");
            } else {
                commandeJSONObject.put("AD1CLI", this.adresse1);
                commandeJSONObject.put("AD2CLI", this.adresse2);
                commandeJSONObject.put("CDPCLI", this.cp);
                commandeJSONObject.put("VILCLI", this.ville);
                // raisonSociale holds the FPSTJUR code, as the JSON constructor and
                // CommandeEditAdress give it.
                commandeJSONObject.put("CDSTJU", this.raisonSociale);
                commandeJSONObject.put("NMCLI", this.nom);
            }

            // Date saisie en dd/MM/yyyy, stockée en yyyy-MM-dd
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            // dateDepart keeps dd/MM/yyyy, so save() can be called again; the store and the lines
            // take yyyy-MM-dd.
            Date d = sdf.parse(this.dateDepart);
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            String dtdepa = sdf.format(d);
            commandeJSONObject.put("DTDEPA", dtdepa);
            commandeJSONObject.put("CDDEPA", this.codeDepart);
            commandeJSONObject.put("LBDEPA", this.libelleDepart);
            commandeJSONObject.put("CMTRAN", this.commentaire);
            commandeJSONObject.put("CDTRAN", this.transport);


            // Les Lignes !
            JSONArray array_lignes = new JSONArray();
            // Each line is stamped with the header values before being serialized, so lines always
            // carry the order's current number, departure and yyyy-MM-dd date. A line whose
            // toJSONObject() returns null is left out without notice.
            for (int i = 0; i < lignesCommandes.size(); ++i) {

                LigneCommande l = lignesCommandes.get(i);

                // Les lignes reprennent l'entête de la commande
                l.setNumCde(this.numCde);
                l.setCodeDepart(this.codeDepart);
                l.setTypeDepart(this.libelleDepart);
                l.setDateDepart(dtdepa);
                JSONObject t = l.toJSONObject();
                if (t != null) {
                    array_lignes.put(t);
                }
            }

            commandeJSONObject.put("lignes", array_lignes);
            // This is the only point where the entry is written; an exception anywhere above
            // leaves the store without this order's changes.
            StoreManager.addCommande(numCde, commandeJSONObject);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns "CMDE_" plus the highest number of the existing "CMDE_" keys plus one, padded to 4
     * digits. With keys CMDE_0001, CMDE_0003 and X it returns CMDE_0004. An empty store gives
     * CMDE_0001. Beyond 9999 the number widens to 5 digits.
     */
    public String getUniqId() {

        String baseCommandesString = StoreManager.readJsonFromFileName("commandes");
        JSONObject commandesEnCour = null;
        try {
            commandesEnCour = new JSONObject(baseCommandesString);
            commandesEnCour = commandesEnCour.getJSONObject("commandesEnCours");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        int next = 1;

        NumberFormat df = new DecimalFormat("0000");
        String newId = "CMDE_0001";

        // Keys arrive in no set order; taking the maximum makes the result independent of that
        // order.
        Iterator<String> keys = commandesEnCour.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.startsWith("CMDE_")) {
                // Only keys starting "CMDE_" raise the counter, and the result is one past their
                // highest suffix, not the next unused gap. With CMDE_0001 and CMDE_0003, CMDE_0002
                // is never reused.
                next = Math.max(next, Integer.parseInt(key.substring(5)) + 1);
                newId = "CMDE_" + df.format(next);
            } else {
                // This branch recomputes the same value and does not change the number.
                newId = "CMDE_" + df.format(next);
            }
        }

        return newId;

    }

    /**
     * Returns null when the store cannot be parsed, holds no such order, or the matching entry is
     * not an object.
     */
    public static Commande getCommandeForNUMCDE(String numCde) {

        Commande retour = null;

        String baseCommandesString = StoreManager.readJsonFromFileName("commandes");
        JSONObject commandesEnCour = null;
        try {
            commandesEnCour = new JSONObject(baseCommandesString);
            commandesEnCour = commandesEnCour.getJSONObject("commandesEnCours");
        } catch (JSONException e) {
            e.printStackTrace();
            return retour;
        }
        // A missing number returns null here, so the scan below always finds its key.
        if (!commandesEnCour.has(numCde))
            return retour;

        Iterator<String> keys = commandesEnCour.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equals(numCde)) {
                try {
                    commandesEnCour = commandesEnCour.getJSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return retour;
                }
                break;
            }
        }

        // The constructor swallows missing keys, so an entry lacking fields yields a partly filled
        // Commande rather than null.
        retour = new Commande(commandesEnCour);
        return retour;
    }

    // Nettoyage de la base après envoi
    public static void cleanAfterSend(ArrayList<String> numCdeToKeep) {

        String baseCommandesString = StoreManager.readJsonFromFileName("commandes");
        JSONObject baseCommandes;
        try {
            baseCommandes = new JSONObject(baseCommandesString);
            JSONObject commandesEnCour = baseCommandes.getJSONObject("commandesEnCours");

            Iterator<String> keys = commandesEnCour.keys();
            JSONObject jo = new JSONObject();
            while (keys.hasNext()) {

                String key = keys.next();
                JSONObject d;
                try {
                    d = commandesEnCour.getJSONObject(key);
                    // Orders named in numCdeToKeep keep their current "modifie" value; every other
                    // order is marked as not modified.
                    if (!numCdeToKeep.contains(key)) {
                        d.remove("modifie");
                        d.put("modifie", false);
                    }
                    // An entry that is not a JSON object throws above and is never copied into jo,
                    // so the rewrite drops it from the store.
                    jo.put(key, d);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            baseCommandes.remove("commandesEnCours");
            baseCommandes.put("commandesEnCours", jo);
            // The pending deletion list is emptied whatever numCdeToKeep holds.
            baseCommandes.remove("toDelete");
            baseCommandes.put("toDelete", new JSONArray());

            Log.v("cobiporc", "clean : " + baseCommandes.toString());
            StoreManager.writeJSON(baseCommandes.toString(), "commandes");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the current lines instead of appending to them; number, date and departure fields
     * should be set first, since they are passed to every generated line.
     */
    public void addProduitsClient() {
        ArrayList<LigneCommande> lignes = LigneCommande.getLignesPreferesClients(this.numCde, this.dateDepart, this.codeDepart, this.libelleDepart);
        setLignesCommandes(lignes);
    }

    /**
     * Returns true when another stored order has the same departure date, compared as yyyy-MM-dd
     * text, and the same departure code. An entry with the same NUMCDE is skipped, but a null
     * numCDE skips none. An entry lacking a key is skipped, and an unreadable store gives false.
     */
    public static Boolean commandeExists(String numCDE, Date date_depart, String codeDepart) {

        String baseCommandesString = StoreManager.readJsonFromFileName("commandes");
        JSONObject baseCommandes = null;
        try {
            baseCommandes = new JSONObject(baseCommandesString);
            JSONObject commandesEnCour = baseCommandes.getJSONObject("commandesEnCours");

            Iterator<String> keys = commandesEnCour.keys();
            while (keys.hasNext()) {

                String key = keys.next();
                JSONObject d;
                try {
                    d = commandesEnCour.getJSONObject(key);
                    // La commande elle-même est ignorée
                    if (numCDE != null && numCDE.equals(d.getString("NUMCDE"))) {
                        continue;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    String ds = d.getString("DTDEPA");
                    String ms = sdf.format(date_depart);
                    String codeDep = d.getString("CDDEPA");

                    Boolean dateTest = (ds.equals(ms));
                    Boolean codepar = codeDep.equals(codeDepart);
                    if (dateTest && codepar) {
                        return true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }
}
