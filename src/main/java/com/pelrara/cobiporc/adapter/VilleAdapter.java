/*
 * Suggests towns for an autocomplete field from a fixed list of rows. The Filter builds the
 * matching rows off the UI thread, then swaps them into suggestions and notifies. getCount,
 * getItem and getView read only suggestions, so the base ArrayAdapter's own storage, left empty by
 * the constructor, is never used.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Town suggestions: the rows whose LBVILL starts with the typed text, whatever the case. Each row
 * is a map holding LBVILL, CPVILL and ZNGEOG.
 */
public class VilleAdapter extends ArrayAdapter<Hashtable<String, String>> {

	private ArrayList<Hashtable<String, String>> villes;
	/**
	 * Starts empty, so no row shows before the first filtering.
	 */
	private ArrayList<Hashtable<String, String>> suggestions = new ArrayList<Hashtable<String, String>>();

	public VilleAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> villes) {
		super(context, textViewResourceId);
		this.villes = villes;
	}

	@Override
	public int getCount() {
		return suggestions.size();
	}

	@Override
	public Hashtable<String, String> getItem(int position) {
		return suggestions.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).get("LBVILL"));
		return v;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				ArrayList<Hashtable<String, String>> list = new ArrayList<Hashtable<String, String>>();
				// A null constraint becomes the empty prefix, which matches every row. Input is
				// trimmed and lowercased, so " REN" matches "Rennes".
				String debut = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				for (Hashtable<String, String> ville : villes) {
					// Every row must hold LBVILL, or filtering fails on that row.
					if (ville.get("LBVILL").toLowerCase().startsWith(debut))
						list.add(ville);
				}
				FilterResults results = new FilterResults();
				results.values = list;
				results.count = list.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// The list reference is replaced whole, never edited, so a filtering in progress
				// never sees a half-updated list.
				suggestions = (ArrayList<Hashtable<String, String>>) results.values;
				notifyDataSetChanged();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				// When a suggestion is picked, the field receives its LBVILL label rather than the
				// map's toString.
				return ((Hashtable<String, String>) resultValue).get("LBVILL");
			}
		};
	}
}
