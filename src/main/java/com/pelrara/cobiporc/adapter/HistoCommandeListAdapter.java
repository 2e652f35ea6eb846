/*
 * Expandable list with two fixed groups: group 0 holds planned order lines and group 1 holds
 * history lines. The constructor precomputes a background colour for every child, so that
 * consecutive lines of the same order share a colour and each change of order number switches
 * between white and light grey. getChildView applies that colour through the row's layered
 * background. Only children of group 0 are selectable, and each group's header uses its own
 * layout.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.model.LigneCommande;
import com.pelrara.cobiporc.tools.MyTools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter pour l'historique des commandes
 * Hérite de BaseExpandableListAdapter
 *
 */
public class HistoCommandeListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context context;
	
	/**
	 * Keys 0 and 1 match the group positions used by every getter.
	 */
	private HashMap<Integer, ArrayList<LigneCommande>> groupe;
	/**
	 * Parallel to groupe: colors.get(g).get(c) is the background of child c in group g. These
	 * lists are sized at construction, so the line lists must not grow afterwards.
	 */
	private HashMap<Integer,ArrayList<Integer>> colors;
	
	/**
	 * Constructeur de l'adapter
	 * @param c Context de l'activity
	 * @param listPlanifiee Liste des élément de la commande en cour
	 * @param listHisto Liste des élément de l'historique de la commande
	 */
	public HistoCommandeListAdapter(Context c, ArrayList<LigneCommande> listPlanifiee, ArrayList<LigneCommande> listHisto){
		this.context = c;
		mInflater = LayoutInflater.from(c);
		
		groupe = new HashMap<Integer, ArrayList<LigneCommande>>();
		groupe.put(0, listPlanifiee);
		groupe.put(1, listHisto);
		
		ArrayList<LigneCommande> lignes;
		LigneCommande ligne;
		int cpt, i, j;
		Integer col;
		ArrayList<Integer> listColors;
		String oldNum;
		
		colors = new HashMap<Integer, ArrayList<Integer>>();
		// Runs twice, because groupe always holds exactly two entries.
		for(i = 0; i < groupe.size(); i++){
			// The counter restarts for each group, so the first order in a group gets count 1 and
			// a white background.
			cpt = 0;
			oldNum = "";
			lignes = groupe.get(i);
			listColors = new ArrayList<Integer>();
			
			for(j = 0; j < lignes.size() ; j++){
				ligne = lignes.get(j);
				// The count rises only when the order number differs from the previous line. For
				// example, orders A, A, B, C, C give counts 1, 1, 2, 3, 3 and colours white,
				// white, grey, white, white. A number that reappears after another one counts as a
				// new block.
				if( ! ligne.getNumCde().equals(oldNum) ) {
					cpt ++;
					oldNum = ligne.getNumCde();
				}
				col = (cpt % 2 == 0 ? Color.rgb(230, 230, 230) : Color.WHITE);
				listColors.add(col);
			}
			
			colors.put(i, listColors);
		}
	}
	
	
	
	@Override
	public int getGroupCount() {
		// Fixed at two, matching the two lists stored by the constructor.
		return 2;
	}

	/**
	 * Retourne le nombre de childs pour un groupe
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return groupe.get(groupPosition).size();
	}

	@Override
	public ArrayList<LigneCommande> getGroup(int groupPosition) {
		return groupe.get(groupPosition);
	}

	/**
	 * Retourne l'élément du child
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupe.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are positions within a group, so they repeat across groups; hasStableIds therefore
		// reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Retourne la vue du groupe
	 * Utilise deux vues différentes pour les deux groupes (commande planifiée, historique)
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		RelativeLayout layoutItem;
		// Reusing convertView works because getGroupType returns the group position out of two
		// types, so a recycled view always comes from the same group's layout.
		if (convertView == null) {
			if(groupPosition == 0) {
				layoutItem = (RelativeLayout) mInflater.inflate(R.layout.histocommande_group_planifiee, parent, false);
			}
			else {
				layoutItem = (RelativeLayout) mInflater.inflate(R.layout.histocommande_group_histo, parent, false);
			}
		}
		else {
			layoutItem = (RelativeLayout) convertView;
		}
		
		// No data is bound, so the header is just the static layout.
		return layoutItem;
	}
	
	/**
	 * Retourne la vue du child
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		View layoutItem;
		if (convertView == null) {
			layoutItem = mInflater.inflate(R.layout.histocommande_list_item_histo, parent, false);
		} 
		else {
			layoutItem = convertView;
		}
		
		LigneCommande item = (LigneCommande) getChild(groupPosition, childPosition);
		
		TextView date = (TextView) layoutItem.findViewById(R.id.historique_commande_date);
		TextView code_liv = (TextView) layoutItem.findViewById(R.id.historique_commande_code_liv);
		TextView produit = (TextView) layoutItem.findViewById(R.id.historique_commande_produit);
		TextView quantite = (TextView) layoutItem.findViewById(R.id.historique_commande_quantite);
		TextView unite = (TextView) layoutItem.findViewById(R.id.historique_commande_unite);
		
		date.setText( MyTools.formaterDate(item.getDateDepart()));
		code_liv.setText(item.getTypeDepart());
		produit.setText(item.getProduitLibelle());
		quantite.setText("("+item.getQte()+")");
		unite.setText(item.getUcLibelle());
		
		// Requires the item layout's background to be a LayerDrawable holding a GradientDrawable
		// with id backHisto. The colour is set on every bind, so recycled rows get their own
		// colour.
		LayerDrawable layerDrawable = (LayerDrawable) layoutItem.getBackground();
		GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.backHisto);
		shape.setColor(colors.get(groupPosition).get(childPosition));
		
		return layoutItem;
	}

	/**
	 * Définit si le child est selectionnable
	 * Oui si groupe 0 (planifiée) ou non si groupe 1 (histo)
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Only planned lines respond to selection, while history lines are display-only.
		return (groupPosition == 0);
	}

	@Override
	public int getGroupTypeCount() {
		return 2;
	}

	@Override
	public int getGroupType(int groupPosition) {
		return groupPosition;
	}
	
}
