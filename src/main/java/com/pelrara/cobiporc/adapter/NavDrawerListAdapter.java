/*
 * Shows the side-menu entries in a ListView, one row per NavDrawerItem, filling an icon and a
 * title in the drawer_list_item layout. It keeps the caller's list and reads it on every call, so
 * rows reflect that list at the time they are drawn.
 */
package com.pelrara.cobiporc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrara.cobiporc.R;
import com.pelrara.cobiporc.model.NavDrawerItem;

import java.util.ArrayList;

/**
 * Adapter du menu latéral : une ligne par entrée, son icône et son titre.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * The caller's list, held by reference and not copied.
	 */
	private ArrayList<NavDrawerItem> navDrawerItems;

	public NavDrawerListAdapter(Context c, ArrayList<NavDrawerItem> navDrawerItems) {
		this.mInflater = LayoutInflater.from(c);
		this.navDrawerItems = navDrawerItems;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row index, so it changes if entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layoutItem = convertView;
		// A recycled row is reused as it is, and a new row is inflated only when none is offered.
		// Passing false for attachToRoot leaves the ListView to add the row itself.
		if (layoutItem == null)
			layoutItem = mInflater.inflate(R.layout.drawer_list_item, parent, false);

		ImageView icon = (ImageView) layoutItem.findViewById(R.id.icon);
		TextView title = (TextView) layoutItem.findViewById(R.id.title);
		icon.setImageResource(navDrawerItems.get(position).getIcon());
		title.setText(navDrawerItems.get(position).getTitle());
		return layoutItem;
	}
}
