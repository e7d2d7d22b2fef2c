/*
 * The constructor runs one query through DataBaseHelper, builds a Vehicle for each row and closes
 * the cursor and database, leaving the result in the public vehicles array.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.autoexpenselog.DataBaseHelper;

//Loads all vehicles from the database into the vehicles array.

public class Cars {

    private DataBaseHelper objDB;
    Cursor objDR;

    public Vehicle[] vehicles;
    int numRows;

    public Cars(Context context) {

        // Any exception is swallowed, so a failed query leaves vehicles null rather than empty;
        // callers must check for null.
        try {

            objDB = new DataBaseHelper(context);

            objDB.openDataBase();
            objDR = objDB.getAllVehicles();

            numRows = objDR.getCount();

            // The array is sized from the row count, so an empty table yields an empty array, and
            // its slots follow cursor order.
            vehicles = new Vehicle[numRows];

            if (objDR.getCount() > 0) {
                objDR.moveToFirst();

                //VehicleID, Year, Make, Model, Description, DistanceType, VolumeType, ConsumptionType
                for (int i = 0; i < numRows; i++) {
                    vehicles[i] = new Vehicle();

                    vehicles[i].intVehicleId = objDR.getInt(0);
                    vehicles[i].year = objDR.getString(1);
                    vehicles[i].make = objDR.getString(2);
                    vehicles[i].model = objDR.getString(3);
                    vehicles[i].description = objDR.getString(4);
                    vehicles[i].intDistanceType = objDR.getInt(5);
                    vehicles[i].intVolumeType = objDR.getInt(6);
                    vehicles[i].intConsumptionType = objDR.getInt(7);

                    objDR.moveToNext();
                }
            }

            //Close Reader
            objDR.close();

            //Close DB.
            objDB.close();

        }
        catch(Exception exc) {
            //do nothing
        }

    }

    //END OF CLASS
}
