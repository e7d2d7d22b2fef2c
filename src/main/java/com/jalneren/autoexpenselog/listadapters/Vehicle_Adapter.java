/*
 * Lists every stored vehicle and puts a check mark on the one recorded as current. The constructor
 * copies all cursor rows into the public vehicles array in cursor order and closes the database,
 * so later database changes appear only in a newly built adapter. getView reuses recycled rows
 * through a ViewHolder tag and fills them from that array.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalneren.autoexpenselog.DataBaseHelper;
import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Utilities;

public class Vehicle_Adapter extends ArrayAdapter {

	public Vehicle[] vehicles;
	Cursor objDR;
	private DataBaseHelper objDB;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	/**
	 * Fixed at construction to the cursor's row count and returned by getCount.
	 */
	int numRows;   
	
	static class ViewHolder {
        public TextView txtVehicleListItemName;
        public TextView txtVehicleId;
        public ImageView imgCheckMark;
    }

	public Vehicle_Adapter(Context context, Activity activity) {
		super(context, 0);
		objDB = new DataBaseHelper(context);
		objDB.openDataBase();
		objDR = objDB.getAllVehicles();
		numRows = objDR.getCount();
		vehicles = new Vehicle[numRows];

		if(objDR.getCount() > 0) {
			objDR.moveToFirst();
			// Each pass copies one row and advances, so array index j matches the j-th cursor row.
			for (int j = 0; j < numRows; j++) {
				vehicles[j] = new Vehicle();
				vehicles[j].intVehicleId = objDR.getInt(0);
				vehicles[j].year = objDR.getString(1);
				vehicles[j].make = objDR.getString(2);
				vehicles[j].model = objDR.getString(3);
				vehicles[j].description = objDR.getString(4);
				vehicles[j].intDistanceType = objDR.getInt(5);
				vehicles[j].intVolumeType = objDR.getInt(6);
				vehicles[j].intConsumptionType = objDR.getInt(7);
				objDR.moveToNext();
			}
		}
		objDR.close();
		objDB.close();
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.activity = activity;
	}

	public int getCount() {
		return numRows;
	}

	public Object getItem(int position) {
		return vehicles[position];
	}

	/**
	 * Returns the database vehicle id, so a clicked item yields that id instead of its position.
	 */
	public long getItemId(int position) {
		return vehicles[position].intVehicleId;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		
		
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.vehicle_list_item, null);
			holder = new ViewHolder();
			holder.imgCheckMark = (ImageView) convertView.findViewById(R.id.imgCheckMark);
			holder.txtVehicleId = (TextView) convertView.findViewById(R.id.txtVehicleId);
			holder.txtVehicleListItemName = (TextView) convertView.findViewById(R.id.txtVehicleListItemName);
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();
		// Reads the stored current vehicle id on every row draw, so the mark follows a change once
		// the list is redrawn.
		if(vehicles[position].intVehicleId == Utilities.getCurrentVehicleId(context)){
			holder.imgCheckMark.setVisibility(View.VISIBLE);
		} else{
			holder.imgCheckMark.setVisibility(View.GONE);
		}

		holder.txtVehicleId.setText(vehicles[position].intVehicleId.toString());
		// The label joins year, make and model with single spaces; the description is not shown.
		holder.txtVehicleListItemName.setText(vehicles[position].year + " " + vehicles[position].make + " " + vehicles[position].model);
		
		return convertView;
	}


}
