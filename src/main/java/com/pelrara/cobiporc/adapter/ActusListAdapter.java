/*
 * Adapts a list of Actus to rows showing a logo, a title and a date. The parent ArrayAdapter is
 * built without data, so the count, items and positions are all read from the list passed to the
 * constructor. Each getView call inflates a fresh row, ignoring convertView, and decodes the image
 * file again.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.model.Actus;

import java.io.File;
import java.util.ArrayList;

public class ActusListAdapter extends ArrayAdapter {

	private Context context;
	private int ressourceId;
	private ArrayList<Actus> actus;
	
	/**
	 * super receives no objects, so the overrides below are what bind the adapter to listActus.
	 */
	public ActusListAdapter(Context c, int textViewResourceId,ArrayList<Actus> listActus) {
		super(c,textViewResourceId);
		context = c;
		actus = listActus;
		ressourceId = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 LayoutInflater inflater = (LayoutInflater) context
			      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			   
				View rowView = inflater.inflate(ressourceId, parent, false);
				
				ImageView logo = (ImageView) rowView.findViewById(R.id.logoActu);
				TextView titre = (TextView) rowView.findViewById(R.id.titreActu);
				TextView date = (TextView) rowView.findViewById(R.id.dateActu);
				
				Actus actu = actus.get(position);
				// A logo is set only when the path is non-empty and the file exists; otherwise the
				// layout's own image stays.
				if(!actu.getCheminImage().isEmpty()){
					File imgFile = new  File(actu.getCheminImage());
					if(imgFile.exists()){
						Bitmap bm = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
						logo.setImageBitmap(bm);
					}
				}
				titre.setText(actu.getTitre());
				date.setText(actu.getDate());
				return rowView;

	}
	
	
	@Override
	public int getCount() {
		return actus.size();
	}

	@Override
	public Object getItem(int position) {
		return actus.get(position);
	}

	@Override
	public int getPosition(Object objet) { return actus.indexOf(objet); }

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions.
		return position;
	}
	

}
