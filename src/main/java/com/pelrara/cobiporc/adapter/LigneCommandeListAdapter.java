package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.model.LigneCommande;

import java.util.ArrayList;

/**
 * Adapter pour une liste de ligne de commande
 *
 */
public class LigneCommandeListAdapter extends BaseAdapter {

	private Context c;
	private LayoutInflater mInflater;
	/**
	 * The list is held by reference, so changes to it are what the adapter shows.
	 */
	private ArrayList<LigneCommande> ligneCommandes;
	
	/**
	 * Constructeur de l'adapter
	 * @param c Context
	 * @param l Liste des LigneCommande
	 */
	public LigneCommandeListAdapter(Context c, ArrayList<LigneCommande> l) {
	    this.c = c;
	    this.mInflater = LayoutInflater.from(c);
	    this.ligneCommandes = l;
	}
	
	/**
	 * Retourne le nombre d'élément dans la liste
	 */
	@Override
	public int getCount() {
		return ligneCommandes.size();
	}

	/**
	 * Retourne l'élément à la position
	 */
	@Override
	public Object getItem(int position) {
		return ligneCommandes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Retourne la vue de l'élément
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 // Reuses convertView when given.
		 View layoutItem;
		 if (convertView == null) 
			 layoutItem = mInflater.inflate(R.layout.produitlistitem, parent, false);
		 else
			 layoutItem = convertView;
		
		 TextView produit = (TextView) layoutItem.findViewById(R.id.textProduit);
	     TextView unite = (TextView) layoutItem.findViewById(R.id.textUnite);
	     TextView quantite = (TextView) layoutItem.findViewById(R.id.textQuantite);
		


	     produit.setText(ligneCommandes.get(position).getProduitLibelle());
	     unite.setText(ligneCommandes.get(position).getUcLibelle());
	     // Concatenating with "" turns the quantity into a String, so setText shows it as text and
	     // never takes it as a resource id.
	     quantite.setText(""+ligneCommandes.get(position).getQte());
	     
	     return layoutItem;
	}


}
