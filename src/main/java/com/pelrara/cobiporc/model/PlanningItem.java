/*
 * Holds one planning row as seven text fields with getters and setters and no checks. toString
 * joins quantity, unit, product, date, day and delivery code with single spaces, leaving out
 * delai.
 */
package com.pelrara.cobiporc.model;

public class PlanningItem {

    private String date;
    private String codeliv;
    private String produit;
    private String unite;
    private String jour;
    private String delai;
    private String quantite;





    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }


    public String getCodeliv() {
        return codeliv;
    }

    public void setCodeliv(String codeliv) {
        this.codeliv = codeliv;
    }


    public String getProduit() {
        return produit;
    }

    public void setProduit(String produit) {
        this.produit = produit;
    }

    public String getUnite() {
        return unite;
    }

    public void setUnite(String unite) {
        this.unite = unite;
    }

    public String getJour() {
        return jour;
    }

    public String getDelai() {
        return delai;
    }

    public String getQuantite() {
        return quantite;
    }

    public void setQuantite(String quantite) {
        this.quantite = quantite;
    }

    public void setDelai(String delai) {
        this.delai = delai;
    }

    public void setJour(String jour) {
        this.jour = jour;
    }

    /**
     * Any unset field prints as "null"; e.g. quantite "5", unite "doses", produit "P" and the rest
     * unset gives "5 doses P null null null".
     */
    public String toString(){

        return this.quantite+" "+unite+" "+produit+" "+date+" "+jour+" "+codeliv;
    }


}
