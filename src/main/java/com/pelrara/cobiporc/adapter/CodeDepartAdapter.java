/*
 * Spinner-style adapter over a list of Hashtables that use the key CDDEPA for lookup and the key
 * LBDEPA for displayed text. Both the selected view and the dropdown rows come from the parent's
 * getView with the text replaced by LBDEPA, and count and items come from the list given to the
 * constructor.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

public class CodeDepartAdapter extends ArrayAdapter {

	private Context context;
	private ArrayList<Hashtable<String, String>> codesDepart;
	
	/**
	 * Constructeur
	 * @param _context
	 * @param textViewResourceId
	 * @param _codesDepart
	 */
	public CodeDepartAdapter(Context _context, int textViewResourceId, ArrayList<Hashtable<String, String>> _codesDepart) {
		super(_context, textViewResourceId);
		context = _context;
		codesDepart = _codesDepart;
	}
	
	/**
	 * Returns the index of the first entry whose CDDEPA equals cdp. When nothing matches it
	 * returns 0, which selects the first entry exactly as a real match at index 0 would.
	 */
	public int getPosition(String cdp){
		for(int i = 0 ; i < codesDepart.size() ; i ++){
			if (codesDepart.get(i).get("CDDEPA").equals(cdp)) return i;
		}
		return 0;
	}
	
	@Override
	public TextView getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter.getView requires the resource to be a TextView and fills it from getItem's
		// toString; that text is then replaced by the label.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(codesDepart.get(position).get("LBDEPA"));
		return v;
	}
	       
	@Override
	public TextView getDropDownView(int position, View convertView, ViewGroup parent) {
		// Calls super.getView, not getDropDownView, so dropdown rows use the same resource as the
		// selected view.
		TextView v = (TextView) super.getView(position, convertView, parent);
		v.setText(codesDepart.get(position).get("LBDEPA"));
		return v;
	}
	
	@Override
	public int getCount() {
		return codesDepart.size();
	}

	@Override
	public Object getItem(int position) {
		return codesDepart.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}
	

}
