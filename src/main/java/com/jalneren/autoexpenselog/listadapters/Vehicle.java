/*
 * Holds one vehicle's database row and wraps the DataBaseHelper calls that load, insert and delete
 * vehicles. Each method opens its own helper, runs one query or change and closes it, so no
 * connection is kept between calls. An intVehicleId of -1 marks a vehicle not yet stored;
 * saveVehicle inserts only then and reads back the new id.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.autoexpenselog.DataBaseHelper;

import java.io.IOException;

//--------------------------------------------------------------------------------- class Vehicle
public class Vehicle{

	public Integer intVehicleId = -1;
	public String year = "";
	public String make = "";
	public String model = "";
	public String description = "";
	/**
	 * Distance and volume codes index the unit-name arrays read in Fillup_Adapter; all three type
	 * codes stay -1 until loaded.
	 */
	public Integer intDistanceType = -1;
	public Integer intVolumeType = -1;
	public Integer intConsumptionType = -1;

	Context context;

	//if instantiate default empty vehicle
	public Vehicle() {

	}

	public Vehicle(Context context, Integer intVehicleId){
		this.context = context;
		DataBaseHelper objDB;
		Cursor objDR;
		objDB = new DataBaseHelper(context);
		// An IOException from createDataBase is swallowed, leaving the default field values.
		try{ 	            
			objDB.createDataBase();
			objDB.openDataBase();
			objDR = objDB.getVehicle(intVehicleId);
			// When no row matches, the fields keep their defaults.
			if(objDR.getCount() > 0){
				objDR.moveToFirst();
				year = objDR.getString(1);
				make = objDR.getString(2);
				model = objDR.getString(3);
				description = objDR.getString(4);
				intDistanceType = objDR.getInt(5);
				intVolumeType = objDR.getInt(6);
				intConsumptionType = objDR.getInt(7);
			}

			objDR.close();
			objDB.close();
		}catch(IOException ioe){
		}
	}

	public void loadByVehicleId(Context context, Integer intVehicleId){

		DataBaseHelper objDB;
		Cursor objDR;
		objDB = new DataBaseHelper(context);


		objDB.openDataBase();
		objDR = objDB.getVehicle(intVehicleId);

		if(objDR.getCount() > 0){
			objDR.moveToFirst();
			// Unlike the constructor, this also copies column 0 into intVehicleId.
			this.intVehicleId = objDR.getInt(0);
			year = objDR.getString(1);
			make = objDR.getString(2);
			model = objDR.getString(3);
			description = objDR.getString(4);
			intDistanceType = objDR.getInt(5);
			intVolumeType = objDR.getInt(6);
			intConsumptionType = objDR.getInt(7);
		}

		objDR.close();
		objDB.close();

	}


	public void saveVehicle(Context context) {
		DataBaseHelper objDB;
		objDB = new DataBaseHelper(context);
		try{ 	            
			objDB.createDataBase();
			objDB.openDataBase();

			// A vehicle that already has an id is not written again, so the call then changes
			// nothing.
			if(intVehicleId == -1) {
				objDB.addVehicle(year, make, model, description, intDistanceType, intVolumeType, intConsumptionType);
				intVehicleId = objDB.getLastVehicleId();
			}

			objDB.close();
		}catch(IOException ioe){
		}		
	}




	/**
	 * Deletes by the intId argument, not by this object's own id.
	 */
	public void deleteVehicle(Context context, Integer intId) {
		DataBaseHelper objDB;

		objDB = new DataBaseHelper(context);
		try{ 	            
			objDB.createDataBase();
			objDB.openDataBase();

			objDB.deleteVehicle(intId); // Delete Vehicles row based on id	

			objDB.close();
		}catch(IOException ioe){
		}		
	}	 


	public void deleteAllVehicles(Context context) {
		DataBaseHelper objDB;
		objDB = new DataBaseHelper(context);
		try{ 	            
			objDB.createDataBase();
			objDB.openDataBase();
			objDB.deleteAllVehicles(); 
			objDB.close();
		}catch(IOException ioe){
		}		
	}

}
