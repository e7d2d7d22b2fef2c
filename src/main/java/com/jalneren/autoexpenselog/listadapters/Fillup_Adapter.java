/*
 * Builds an in-memory list of one vehicle's fillups from the database and renders each one as a
 * list row. The constructor reads every cursor row once into the fillups array, newest first, then
 * closes the cursor and the database, so getCount, getItem and getView work only on that array and
 * numRows. getView loads the row's Vehicle for its unit and consumption settings, and works out
 * cost, distance since the previous fillup and consumption rate from neighbouring array entries.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalneren.autoexpenselog.DataBaseHelper;
import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Utilities;

import java.text.DecimalFormat;

/**
 * Item data comes from the fillups array, not from the ArrayAdapter's own list, which stays empty
 * because the super constructor is given no objects.
 */
public class Fillup_Adapter extends ArrayAdapter {

	Cursor objDR;
	private DataBaseHelper objDB;
	Fillup[] fillups;
	private LayoutInflater mInflater;
	private Context context;
	private Activity activity;
	/**
	 * Fixed at construction; getCount returns it, and the last index, numRows-1, holds the oldest
	 * fillup.
	 */
	int numRows;   
	 
	static class ViewHolder {
		public TextView txtFillupId;
		public TextView txtFillupDate;
		public TextView txtFillupQuantity;
		public TextView txtFillupOdometer;
		public TextView txtFillupPrice;
		public TextView txtFillupUnitPrice;
		public TextView txtFillupConsumptionRate;
		public TextView txtFillupDistance;
	}		
	
	public Fillup_Adapter(Context context, Activity activity, Integer intVehicleId) {
		super(context, 0);
		objDB = new DataBaseHelper(context);
		objDB.openDataBase();
		objDR = objDB.getFillupByVehicleId(intVehicleId);
		numRows = objDR.getCount();
		
		this.activity = activity;
		this.context = context;
		
		fillups = new Fillup[numRows];
		
		if(objDR.getCount() > 0) {
			objDR.moveToFirst();
			// fill the array in reverse so the newest fillup comes first
			for (int j = numRows-1; j >= 0; j--) {
				fillups[j] = new Fillup(this.context);
				fillups[j].intVehicleId = intVehicleId;
				fillups[j].intFillupId = objDR.getInt(0);
				fillups[j].date = Utilities.convertEpochToFormattedDate(objDR.getLong(1));
				fillups[j].dblOdometer = objDR.getDouble(2);
				fillups[j].dblQuantity = objDR.getDouble(4);
				fillups[j].dblDistance = objDR.getDouble(5);
				fillups[j].dblUnitPrice = objDR.getDouble(6);
				// Column 7 holds the partial-fill flag, and only the value 1 counts as partial.
				if(objDR.getInt(7)==1)
					fillups[j].blnPartialFill = true;
				else
					fillups[j].blnPartialFill = false;
				fillups[j].description = objDR.getString(8);
				objDR.moveToNext();
			}
		}
		// Everything the rows need has been copied into the array, so both can be closed before
		// any row is drawn.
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
	    return fillups[position];
	}
	 
	/**
	 * Returns the database fillup id, so item clicks report that id rather than the position.
	 */
	public long getItemId(int position) {
	    return fillups[position].intFillupId;
	}
	 
	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	 
	    // Inflates and caches the row's views only for a fresh row; a recycled row reuses the
	    // ViewHolder stored in its tag.
	    if (convertView == null) {
	        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fillup_list_item, null);
	        holder = new ViewHolder();
	        holder.txtFillupId = (TextView) convertView.findViewById(R.id.txtFillupId);
	        holder.txtFillupDate = (TextView) convertView.findViewById(R.id.txtFillupDate);
	        holder.txtFillupQuantity = (TextView) convertView.findViewById(R.id.txtFillupQuantity);
	        holder.txtFillupOdometer = (TextView) convertView.findViewById(R.id.txtFillupOdometer);
	        holder.txtFillupPrice = (TextView) convertView.findViewById(R.id.txtFillupPrice);
	        holder.txtFillupUnitPrice = (TextView) convertView.findViewById(R.id.txtFillupUnitPrice);
	        holder.txtFillupConsumptionRate = (TextView) convertView.findViewById(R.id.txtFillupConsumptionRate);
	        
	         
	        convertView.setTag(holder);
	    } 
	     
	    holder = (ViewHolder) convertView.getTag();
	    DecimalFormat df = new DecimalFormat("0.00"); //2 decimal places
	    // Queries the database for this fillup's vehicle on each call to get its volume, distance
	    // and consumption settings.
	    Vehicle vehicle = new Vehicle(context, fillups[position].intVehicleId);
	     
	    holder.txtFillupId.setText(fillups[position].intFillupId.toString());
	    holder.txtFillupDate.setText(fillups[position].date);
	    
	    //set quantity field
	    String strUnit = "";
	    // If the vehicle row was not loaded, its types stay -1, the array lookup throws, and the
	    // quantity is shown without a unit.
	    try{
	    	strUnit = " " + context.getResources().getStringArray(R.array.volume_array)[vehicle.intVolumeType];    	
	    }catch(Exception e){
	    	
	    }
    	holder.txtFillupQuantity.setText(df.format(fillups[position].dblQuantity) + strUnit);
	    
    	//set odometer field
    	strUnit = "";
    	try{
    		strUnit = " " + context.getResources().getStringArray(R.array.distances_array)[vehicle.intDistanceType];
	    }catch(Exception e){
	    	
	    }
	    holder.txtFillupOdometer.setText(df.format(fillups[position].dblOdometer) + strUnit);
	    
	    //set fill cost field
	    
	    Double totalPrice = fillups[position].dblUnitPrice * fillups[position].dblQuantity;
	    String strCurrencySymbol = Utilities.getUserCurrency(getContext());
	    holder.txtFillupPrice.setText(strCurrencySymbol + df.format(totalPrice));
	    
	    //set unit price field
	    df = new DecimalFormat("0.000"); //3 decimal places for unit price
	    holder.txtFillupUnitPrice.setText(strCurrencySymbol + df.format(fillups[position].dblUnitPrice));
	    
	    //set distance field 
	    Double dblDistance = -1.0;
	    TextView txtDistance = (TextView) convertView.findViewById(R.id.txtFillupDistance);
	    // The next array entry is the previous fillup, so odometer 1500.0 here and 1200.0 there
	    // gives "+300.00" followed by the distance unit still held in strUnit from the odometer
	    // field.
	    if(position<(numRows-1)){
		    dblDistance = (fillups[position].dblOdometer - fillups[position+1].dblOdometer);
		    df = new DecimalFormat("0.00"); //2 decimal places
		    txtDistance.setText("+" + df.format(dblDistance) + strUnit);
	    }else{
	    	txtDistance.setText("");
	    }
	    
	    //set consumption rate field if applicable, otherwise hide
	    if(position!=(numRows-1) && fillups[position].blnPartialFill != true) {
	    	holder.txtFillupConsumptionRate.setVisibility(View.VISIBLE);
	    } else {
	    	holder.txtFillupConsumptionRate.setVisibility(View.GONE);
	    }
    	
	    // The text is set even when the field is hidden, and the oldest row passes -1.0 as its
	    // distance.
	    holder.txtFillupConsumptionRate.setText(fillups[position].getConsumptionRate(vehicle.intConsumptionType, dblDistance, vehicle.intDistanceType));
	    
	    return convertView;
	}
	
}
