/*
 * Shows legal-status rows in a spinner: the closed view and each drop-down row reuse
 * ArrayAdapter's TextView but show the label, and getPosition turns a stored code back into the
 * row to select.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each row is a map: "CDSTJU" holds the code matched by getPosition, "LBSTJU" the label shown.
 */
public class StatusJuridiqueAdapter extends ArrayAdapter<Hashtable<String, String>> {

	public StatusJuridiqueAdapter(Context context, int textViewResourceId, ArrayList<Hashtable<String, String>> stjus) {
		super(context, textViewResourceId, stjus);
	}

	/**
	 * Each row must hold a CDSTJU value, because it is the receiver of equals.
	 */
	public int getPosition(String cdstju) {
		for (int i = 0; i < getCount(); i++) {
			if (getItem(i).get("CDSTJU").equals(cdstju)) return i;
		}
		// When no row matches, including when the code is null, row 0 is returned, so the first
		// status gets selected.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass fills the view with the Hashtable's toString(); the next line replaces
		// that with the label.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(getItem(position).get("LBSTJU"));
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView v = (TextView) super.getDropDownView(position, convertView, parent);
		v.setText(getItem(position).get("LBSTJU"));
		return v;
	}
}
