/*
 * Supplies a fixed two-row list for choosing which kind of entry to add: one row labelled for
 * fillups and one for other costs. getView inflates a row once, keeps its TextView in a ViewHolder
 * tag and relabels it by position.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalneren.autoexpenselog.Constants;
import com.jalneren.autoexpenselog.R;

public class NewEntry_Adapter extends ArrayAdapter {

	private LayoutInflater mInflater;	 
	static class ViewHolder {
		public TextView txtAddEntryListItemName;
	}
	
	public NewEntry_Adapter(Context context, Activity activity) {
		super(context, 0);
		mInflater = LayoutInflater.from(context);
	}


	/**
	 * The row count is fixed at two, independent of the ArrayAdapter's own list.
	 */
	public int getCount() {
		return 2;
	}

	public Object getItem(int i) {
		return i;
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.add_entry_list_item, null);
			holder = new ViewHolder();
			holder.txtAddEntryListItemName = (TextView) convertView.findViewById(R.id.txtAddEntryListItemName);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		
		// Any position other than Constants.ENTRY_FILLUP gets the other-costs label.
		if(position == Constants.ENTRY_FILLUP) {
			holder.txtAddEntryListItemName.setText(R.string.mainmenu_fillups);	
		} else {
			holder.txtAddEntryListItemName.setText(R.string.mainmenu_othercosts);
		}
		
		return convertView;
	}




}
