/*
 * Supplies the five rows of the side drawer menu, each matched to one of the Utilities.FRAGMENT_
 * constants, with an icon, a label and a highlight for the row in mPosition. getTitle gives the
 * label for a fragment index apart from the rows, and returns an empty string for an index that
 * matches no constant.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Utilities;

public class SideDrawer_Adapter extends ArrayAdapter{

	private LayoutInflater mInflater;
	/**
	 * Index of the highlighted row, set from outside; as an int field it starts at 0. getView
	 * reads it on each call, so the list must be redrawn after a change before the highlight
	 * moves.
	 */
	public int mPosition;

	private Context context;

	private Activity activity;


	public SideDrawer_Adapter(Context context) {
		super(context, 0);
	}


	public String getTitle(int index) {
		if(index == Utilities.FRAGMENT_VEHICLES) {
			return getContext().getString(R.string.mainmenu_vehicles);
		} else if (index == Utilities.FRAGMENT_ENTRIES) {
			return getContext().getString(R.string.mainmenu_fillups);
		} else if (index == Utilities.FRAGMENT_REPORTS) {
			return getContext().getString(R.string.mainmenu_reports);
		} else if (index == Utilities.FRAGMENT_CHARTS) {
			return getContext().getString(R.string.mainmenu_charts);
		} else if (index == Utilities.FRAGMENT_ABOUT) {
			return getContext().getString(R.string.about);
		} else {
			return "";
		}

	}

	@Override
	public int getCount() {
		// Fixed at five rows, one for each branch in getView.
		return 5;
	}

	public Object getItem(int i) {
		return i;
	}

	public long getItemId(int i) {
		return i;
	}


	/**
	 * Inflates a new row on every call without reusing convertView, then sets icon, label and
	 * background from the branch whose constant equals the index; an index that matches none keeps
	 * the layout's defaults.
	 */
	public View getView(int index, View convertView, ViewGroup parent) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item, null);

		ImageView imgLogo = (ImageView) v.findViewById(R.id.imgLogo);
		TextView txtName = (TextView) v.findViewById(R.id.txtName);

		if(index == Utilities.FRAGMENT_VEHICLES) {
			imgLogo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.vehicles));
			txtName.setText(getContext().getString(R.string.mainmenu_vehicles));
			// Light gray marks the row equal to mPosition; every other row is set to white.
			if(index == mPosition) {
				v.setBackgroundColor(Color.LTGRAY);
			} else {
				v.setBackgroundColor(Color.WHITE);
			}
		} else if (index == Utilities.FRAGMENT_ENTRIES) {
			imgLogo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.clipboard));
			// getTitle returns the fillups string for this index, but the row label uses the
			// summary string.
			txtName.setText(getContext().getString(R.string.mainmenu_summary));
			if(index == mPosition) {
				v.setBackgroundColor(Color.LTGRAY);
			} else {
				v.setBackgroundColor(Color.WHITE);
			}
		} else if (index == Utilities.FRAGMENT_REPORTS) {
			imgLogo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.reports));
			txtName.setText(getContext().getString(R.string.mainmenu_reports));
			if(index == mPosition) {
				v.setBackgroundColor(Color.LTGRAY);
			} else {
				v.setBackgroundColor(Color.WHITE);
			}
		} else if (index == Utilities.FRAGMENT_CHARTS) {
			imgLogo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.charts));
			txtName.setText(getContext().getString(R.string.mainmenu_charts));
			if(index == mPosition) {
				v.setBackgroundColor(Color.LTGRAY);
			} else {
				v.setBackgroundColor(Color.WHITE);
			}
		} else if (index == Utilities.FRAGMENT_ABOUT) {
			imgLogo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.about));
			txtName.setText(getContext().getString(R.string.about));
			if(index == mPosition) {
				v.setBackgroundColor(Color.LTGRAY);
			} else {
				v.setBackgroundColor(Color.WHITE);
			}
		}

		return v;
	}



}
