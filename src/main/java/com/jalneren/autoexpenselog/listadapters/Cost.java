/*
 * Holds one cost record and moves it between memory and the database through DataBaseHelper. Each
 * database method builds and opens its own helper and closes it before returning, and an
 * IOException is swallowed, leaving the object or result unchanged. An id of -1 marks a cost not
 * yet stored: saveCost inserts only in that case and then takes the new id. Lists by vehicle
 * create each Cost from its id, which runs LoadByCostId once per row.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.autoexpenselog.DataBaseHelper;
import com.jalneren.autoexpenselog.Utilities;

import java.io.IOException;
import java.util.Date;

public class Cost extends LogEntry {

    /**
     * Fields start at -1, empty text or zero, so an unloaded or unsaved cost has defined values;
     * lngDate has no default and stays null until loaded.
     */
    public Integer intVehicleId = -1;
    public Integer intCostId = -1;
    public String date = "";
    public String strTitle = "";
    public Double dblCost = 0.0;
    public Double dblOdometer = 0.0;
    public String strNote = "";
    public Integer intCostType = -1;
    public Integer intRecurringCostId = -1;
    public Long lngDate;

    Context context;

    /**
     * Cost type numbers 0 to 7. The calendar list uses intCostType as an index into a string
     * array, so these values also act as positions in it.
     */
    public static Integer ACCESSORIES = 0;
    public static Integer FINES = 1;
    public static Integer INSURANCE = 2;
    public static Integer LICENSE = 3;
    public static Integer MAINTENANCE = 4;
    public static Integer PARKING = 5;
    public static Integer REGISTRATION = 6;
    public static Integer OTHER = 7;

    public Cost(Context mContext) {
        this.context = mContext;
    }

    /**
     * Runs the database load at once. If no row has this id, the other fields keep their defaults.
     */
    public Cost(Context mContext, Integer intCostId){
        //creates the object and loads costid
        this.context = mContext;
        this.intCostId = intCostId;
        this.LoadByCostId();
    }

    public Date getEarliestCostDate(Integer intVehicleId) {
        Date dtDate = new Date();
        DataBaseHelper objDB = new DataBaseHelper(context);
        objDB.openDataBase();
        dtDate = Utilities.convertEpochToDate(objDB.getEarliestEpochDateCostVehicleId(intVehicleId));
        objDB.close();
        return dtDate;
    }

    public void saveCost(Context context) {

        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();

            // Only unsaved costs are written; a cost that already has an id passes through with no
            // change to its row. Long.valueOf needs date to hold epoch digits, and its
            // NumberFormatException is not caught here, so it reaches the caller.
            if (intCostId == -1) {
                //this is an insert, PK should be -1
                objDB.addCost(strTitle, Long.valueOf(date), dblOdometer, dblCost, intCostType, -1, intVehicleId, strNote);

                //if successful, there should now be a costID (the highest costid in the table)
                intCostId = objDB.getLastCostId();
            }

            objDB.close();

        } catch (IOException exc) {

        }
    }

    public void LoadByCostId() {
        //load cost by cost id
        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();

            Cursor dr = objDB.getCostByCostId(this.intCostId);

            //move to first record.
            if (dr.getCount() > 0) {
                dr.moveToFirst();

                intCostId = dr.getInt(0);
                strTitle = dr.getString(1);
                // Column 2 is read both as text and as a number, so date holds the epoch digits
                // that saveCost and the CSV export expect.
                date = dr.getString(2);
                lngDate = dr.getLong(2);
                dblOdometer = dr.getDouble(3);
                dblCost = dr.getDouble(4);
                intCostType = dr.getInt(5);
                intRecurringCostId = dr.getInt(6);
                intVehicleId = dr.getInt(7);
                strNote = dr.getString(8);
            }

            dr.close();
            objDB.close();

        } catch (IOException exc) {

        }
    }

    public Cost[] LoadByVehicleId(Context context, Integer intVehicleId) {
        this.context = context;

        //load the costs for this record
        //each item will go into obj array
        DataBaseHelper objDB = new DataBaseHelper(context);
        Cost[] objCosts = null;

        try {
            objDB.createDataBase();
            objDB.openDataBase();

            // This helper stays open while each new Cost below opens another helper for its own
            // load.
            Cursor dr = objDB.getCostByVehicleId(intVehicleId);

            //create new array
            objCosts = new Cost[dr.getCount()];

            //move to first record.
            if (dr.getCount() > 0) {
                dr.moveToFirst();

                //for each item, create a new costID and load from it.
                for (int i = 0; i < objCosts.length; i++) {
                    objCosts[i] = new Cost(context, dr.getInt(0));
                    dr.moveToNext();
                }
            }

            dr.close();
            objDB.close();

        } catch (IOException exc) {

        }

        return objCosts;
    }



        public Cost[] LoadByVehicleId(Context context, Integer intVehicleId, Date dtRangeStart, Date dtRangeEnd) {
        this.context = context;

        //load the costs for this record
        //each item will go into obj array
        DataBaseHelper objDB = new DataBaseHelper(context);
        Cost[] objCosts = null;

        try {
            objDB.createDataBase();
            objDB.openDataBase();

            // This overload catches every exception, not only IOException, so a failure returns
            // null or an array with empty slots.
            Cursor dr = objDB.getCostByVehicleId(intVehicleId,dtRangeStart,dtRangeEnd);

            //create new array
            objCosts = new Cost[dr.getCount()];

            //move to first record.
            if (dr.getCount() > 0) {
                dr.moveToFirst();

                //for each item, create a new costID and load from it.
                for (int i = 0; i < objCosts.length; i++) {
                    objCosts[i] = new Cost(context, dr.getInt(0));
                    dr.moveToNext();
                }
            }

            dr.close();
            objDB.close();

        } catch (Exception exc) {

        }

        return objCosts;
    }

    public void deleteCost(Context context, Integer intCostId) {
        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            objDB.deleteCost(intCostId);
            objDB.close();
        } catch (IOException exc) {

        }
    }

    public void deleteCostByVehicleId(Context context,Integer intVehicleId) {
        //delete all costs by vehicle id
        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            objDB.deleteCostByVehicleId(intVehicleId);
            objDB.close();
        } catch (IOException exc) {

        }
    }
}
