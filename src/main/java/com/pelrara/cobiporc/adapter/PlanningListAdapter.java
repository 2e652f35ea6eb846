/*
 * Feeds an expandable list with exactly two groups. Group 0 holds every regular delivery,
 * flattened from a table keyed by delay with the keys sorted. Group 1 holds the irregular
 * deliveries as given. Group headers are fixed texts chosen by position, and each child is one
 * TextView whose text is built from the PlanningItem.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.model.PlanningItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

/**
 * Adapter du planning : groupe 0 les livraisons régulières (tous les éléments de la table, avec
 * leur délai et leur jour), groupe 1 les livraisons irrégulières.
 */
public class PlanningListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private ArrayList<ArrayList<PlanningItem>> groupes;

	public PlanningListAdapter(Context c, Hashtable<String, ArrayList<PlanningItem>> regulieres, ArrayList<PlanningItem> irregulieres) {
		mInflater = LayoutInflater.from(c);
		ArrayList<String> delais = new ArrayList<String>(regulieres.keySet());
		// The keys are Strings, so they sort in text order: "10" comes before "9".
		Collections.sort(delais);
		ArrayList<PlanningItem> listRegulieres = new ArrayList<PlanningItem>();
		// Items under one key keep their list order and are appended after those of smaller keys.
		for (String delai : delais)
			listRegulieres.addAll(regulieres.get(delai));
		groupes = new ArrayList<ArrayList<PlanningItem>>();
		groupes.add(listRegulieres);
		groupes.add(irregulieres);
	}

	@Override
	public int getGroupCount() {
		return groupes.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupes.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupes.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groupes.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is only the index within its group, so both groups produce the same ids;
		// hasStableIds reports false.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.planning_group, parent, false));
		// Any position other than 0 gets the irregular heading.
		v.setText(groupPosition == 0 ? "Livraisons régulières" : "Livraisons irrégulières");
		return v;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		TextView v = (TextView) (convertView != null ? convertView : mInflater.inflate(R.layout.planning_item, parent, false));
		PlanningItem item = (PlanningItem) getChild(groupPosition, childPosition);
		// For example, date 12/03/2027, quantity 40, unit T, product ALIM and codeliv 07 give
		// "12/03/2027 : 40 T ALIM (départ 07)".
		String texte = item.getDate() + " : " + item.getQuantite() + " " + item.getUnite() + " " + item.getProduit()
				+ " (départ " + item.getCodeliv() + ")";
		if (groupPosition == 0)
			texte = item.getDelai() + " - " + item.getJour() + "\n" + texte;
		v.setText(texte);
		return v;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so tapping a delivery does nothing.
		return false;
	}
}
