/*
 * Models a product read from JSON with upper-case keys, and builds the client's order lines from
 * stored data. getProduitClient reads two stored JSON sources: the "produits" array of the stored
 * client and the insemination-type table. It finds the table row whose type equals the client's,
 * then turns every product into a zero-quantity order line tagged with that type and its label.
 */
package com.pelrara.cobiporc.model;

import com.pelrara.cobiporc.app.StoreManager;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Produit implements Serializable {

    private String gamreg;

    private String cdpros;
    private String lbpros;
    private String unicon;
    private String lbunic;
    private String tygene;


    public String getGamreg() {
        return gamreg;
    }

    public void setGamreg(String gamreg) {
        this.gamreg = gamreg;
    }


    public String getCdpros() {
        return cdpros;
    }

    public void setCdpros(String cdpros) {
        this.cdpros = cdpros;
    }

    public String getLbpros() {
        return lbpros;
    }

    public void setLbpros(String lbpros) {
        this.lbpros = lbpros;
    }

    public String getUnicon() {
        return unicon;
    }

    public void setUnicon(String unicon) {
        this.unicon = unicon;
    }

    public String getLbunic() {
        return lbunic;
    }

    public void setLbunic(String lbunic) {
        this.lbunic = lbunic;
    }

    public String getTygene() {
        return tygene;
    }

    public void setTygene(String tygene) {
        this.tygene = tygene;
    }

    /**
     * The keys are read in order and the first missing or non-string key stops the rest, e.g. with
     * no "LBPROS" only cdpros is set and the other five stay null; the exception is only printed.
     */
    public Produit(JSONObject jsonObject)
    {
        try {
                this.setCdpros(jsonObject.getString("CDPROS"));
                this.setLbpros(jsonObject.getString("LBPROS"));
                this.setUnicon(jsonObject.getString("UNICON"));
                this.setLbunic(jsonObject.getString("LBUNIC"));
                this.setGamreg(jsonObject.getString("GAMREG"));
                this.setTygene(jsonObject.getString("TYGENE"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when the stored client has no products; an entry that fails to parse
     * is left out and does not stop the others.
     */
    public static ArrayList<LigneCommande> getProduitClient()
    {
        String json = StoreManager.readJsonFromFileName("client");

        JSONArray produitsArray = null;
        JSONArray insArray = StoreManager.readArrayFromfilename("FPTYINS");


        // Supplies the insemination type that is compared against each TYINSE value below.
        Client client = new Client();

        try {
            produitsArray = new JSONObject(json).getJSONArray("produits");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject object = new JSONObject();
        ArrayList<LigneCommande> produits = new ArrayList<LigneCommande>();
        // Both stay null when no row matches, and every order line then gets null for its probe
        // type and label.
        String lbins=null,tyins=null;
        // Find the insemination type of the client
        for(int  i=0; i<insArray.length(); i++)
        {
            try {
                object = insArray.getJSONObject(i);
                if(object.getString("TYINSE").equals(client.getTYINS()))
                {
                    lbins = object.getString("LBINSE");
                    tyins = object.getString("TYINSE");
                    // Stops at the first matching row, so later rows with the same type are
                    // ignored.
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        for(int  i=0; i<produitsArray.length(); i++)
        {
            try {
                object = produitsArray.getJSONObject(i);

                LigneCommande lc = new LigneCommande();
                lc.setProduitLibelle(object.getString("LBPROS"));
                lc.setUcLibelle(object.getString("LBUNIC"));
                lc.setUcCode(object.getString("UNICON"));
                lc.setProduitCode(object.getString("CDPROS"));
                lc.setGamme(object.getString("GAMREG"));

                lc.setTypeSonde(tyins);
                lc.setSondeLibelle(lbins);
                // Every line starts with quantity 0 and the same probe type and label, found once
                // above.
                lc.setQte(0);
                produits.add(lc);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return produits;
    }
}
