/*
 * Holds one fuel fill-up record and does its database work: insert, update, delete, load by id,
 * and load arrays by vehicle with or without a date range. Each database method creates its own
 * DataBaseHelper and closes it before returning, and an IOException is caught and dropped. The
 * consumption methods first convert the stored quantity into the volume type that the rate type
 * selects, relative to the vehicle's volume type. They then divide distance by quantity or
 * quantity by distance, scaling the per-100 rates by 100. An intFillupId of -1 marks a record that
 * saveFillup will insert, reading back the new id afterwards.
 */
package com.jalneren.autoexpenselog.listadapters;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.autoexpenselog.CalendarUtil;
import com.jalneren.autoexpenselog.DataBaseHelper;
import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Utilities;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;

public class Fillup extends LogEntry {
    /**
     * The raw epoch date from column 1, which updateFillup writes back, so it must be set before
     * an update.
     */
    public Long lngDate;
    Context context;
    /**
     * Stays -1 until a caller or loader sets it, and updateFillup does nothing unless this is
     * above 0.
     */
    public Integer intVehicleId = -1;
    /**
     * -1 means not yet stored, and only then does saveFillup insert a row.
     */
    public Integer intFillupId = -1;
    public String date = "";
    public Double dblOdometer = 0.00;
    private Double dblFillVolume = 0.00;
    public Double dblQuantity = 0.00;
    public Double dblDistance = 0.00;
    public Double dblUnitPrice = 0.00;
    public Boolean blnPartialFill = false;
    public String description = "";

    /**
     * Does no database access, so every field keeps its default until a caller or loader sets it.
     */
    public Fillup(Context contextParent) {

        context = contextParent;

    }

    /**
     * Loads immediately, and if no row matches, the id stays as given and the other fields keep
     * their defaults.
     */
    public Fillup(Context contextParent, Integer intFillupId)
    {
        context = contextParent;
        this.intFillupId = intFillupId;

        LoadByFillupId();
    }

    /**
     * The context parameter is used here in place of the field. The vehicle's current volume type
     * is stored with the row, and the date string is converted to epoch on the way in.
     */
    public void saveFillup(Context context)
    {
        DataBaseHelper objDB = new DataBaseHelper(context);
        Vehicle vhc = new Vehicle(context, intVehicleId);

        try {
            objDB.createDataBase();
            objDB.openDataBase();

            // A record that already has an id is neither inserted nor updated here; the database
            // is only opened and closed.
            if (intFillupId == -1) {

                Integer intPartial = 0;
                if (blnPartialFill)
                {
                    intPartial = 1;
                }

                objDB.addFillup(CalendarUtil.convertStringDateToEpoch(this.date), this.dblOdometer, vhc.intVolumeType, this.dblQuantity, this.dblUnitPrice, intPartial,this.description, this.intVehicleId);
                // Reads the newest id from the same open helper straight after the insert, so the
                // two calls must stay together and in this order.
                intFillupId = objDB.getLastFillupId();
            }
            objDB.close();

        } catch (IOException e) {}
    }

    /**
     * The vehicle's volume type (0, 1 or otherwise) is the unit the quantity is stored in, and
     * intFuelVolumeType is the target; a matching pair returns the value unchanged. For example,
     * vehicle type 0 with target 1 turns 10 into 2.64172. The Vehicle is loaded from
     * this.intVehicleId, so that field must be set first.
     */
    private Double convertQuantity(Double dblQuantity, Integer intFuelVolumeType)
    {
        Vehicle vhcLog = new Vehicle(context, this.intVehicleId);

        // these are the vehicle current values
        if (vhcLog.intVolumeType == 0) {
            if (intFuelVolumeType == 2) {
                dblQuantity = dblQuantity * 0.219969;
            } else if (intFuelVolumeType == 1) {
                dblQuantity = dblQuantity * 0.264172;
            }
        } else if (vhcLog.intVolumeType ==2) {
            if (intFuelVolumeType == 0) {
                dblQuantity = dblQuantity * 4.54609;
            } else if (intFuelVolumeType == 1) {
                dblQuantity = dblQuantity * 1.20095;
            }
        } else {
            if (intFuelVolumeType == 2) {
                dblQuantity = dblQuantity * 0.832674;
            } else if (intFuelVolumeType == 0) {
                dblQuantity = dblQuantity * 3.78541;
            }
        }

        return dblQuantity;
    }

    /**
     * The factor depends only on the type passed, so 100 becomes 62.1371 with type 0 and 160.934
     * with any other type.
     */
    private Double convertDistances(Double dblDistance, Integer intFuelDistanceType)
    {
        Double dblDistanceUsed = 0.0;
        if (intFuelDistanceType == 0) // conversion to miles
        {
            dblDistanceUsed = dblDistance * 0.621371;
        } else // to convert to kilometers
        {
            dblDistanceUsed = dblDistance * 1.60934;
        }
        return dblDistanceUsed;
    }


    public String getConsumptionRate(Integer intConsumptionRateType, Double dblDistance, Integer intFuelDistanceType)
    {

        //get the consumption rate first. Round just in case
        Double dblCalc = 0.00;
        Double dblQuantity = this.dblQuantity;
        String strUnit = "";
        try {
            // An index outside consumption_array is caught, the label stays empty, and the number
            // is still returned.
            strUnit = " " + context.getResources().getStringArray(R.array.consumption_array)[intConsumptionRateType];
        } catch (Exception exceptionLoading){

        };

        // The first group of rate types converts the quantity to volume type 0, the second group
        // to type 2, and all remaining types to type 1.
        if (intConsumptionRateType == 3 || intConsumptionRateType == 0  || intConsumptionRateType == 6 || intConsumptionRateType == 4 || intConsumptionRateType == 5 || intConsumptionRateType == 7)
        {

            dblQuantity = convertQuantity(this.dblQuantity, 0);

        } else if (intConsumptionRateType == 17 || intConsumptionRateType == 2 || intConsumptionRateType == 14 || intConsumptionRateType == 16 || intConsumptionRateType == 13 || intConsumptionRateType == 15){

            dblQuantity = convertQuantity(this.dblQuantity, 2);

        } else {
            dblQuantity = convertQuantity(this.dblQuantity, 1);
        }



        // Rate types 1, 2, 3, 7, 12 and 17 are distance per quantity; 0, 6, 9, 11, 14 and 16 are
        // quantity per 100 distance; the rest are quantity per distance. Distance is converted when
        // the rate's distance unit differs from the vehicle's. E.g. rate type 0 with no conversion,
        // 40 over 500 gives (40 / 500) * 100 = 8.000.
        if (intConsumptionRateType == 3 || intConsumptionRateType == 17 || intConsumptionRateType == 12 || intConsumptionRateType == 7 || intConsumptionRateType == 2 || intConsumptionRateType == 1) {

            // For rate types 3, 17 and 12, distance is converted only when the fuel distance type
            // is 1. For example, rate 3 with a distance of 100 and a quantity of 10 gives 160.934
            // / 10 = 16.0934.
            if ((intConsumptionRateType == 3 || intConsumptionRateType == 17 || intConsumptionRateType == 12) && intFuelDistanceType == 1 )
            {
                dblCalc = convertDistances(dblDistance, intFuelDistanceType) / dblQuantity;
            } else if ((intConsumptionRateType == 7 || intConsumptionRateType == 2 || intConsumptionRateType == 1) && intFuelDistanceType == 0)
            {
                dblCalc = convertDistances(dblDistance, intFuelDistanceType) / dblQuantity;
            } else
            {
                // no conversions
                dblCalc = dblDistance / dblQuantity;
            }

        } else if (intConsumptionRateType == 0 || intConsumptionRateType == 6 || intConsumptionRateType == 14 || intConsumptionRateType == 11 || intConsumptionRateType == 9 || intConsumptionRateType == 16) {

            // For rate types 0, 14 and 9, distance is converted only when the distance type is 1.
            // For example, 8 over a distance of 100 gives 8 / 160.934 * 100, which is about 4.971.
            if ((intConsumptionRateType == 0 || intConsumptionRateType == 14 || intConsumptionRateType == 9) && intFuelDistanceType == 1)
            {
                dblCalc = ((dblQuantity / convertDistances(dblDistance, intFuelDistanceType)) * 100);
            } else if ((intConsumptionRateType == 6 || intConsumptionRateType == 11 || intConsumptionRateType == 16) && intFuelDistanceType == 0)
            {
                dblCalc = ((dblQuantity / convertDistances(dblDistance, intFuelDistanceType)) * 100);
            } else
            {
                // no conversions
                dblCalc = (dblQuantity / dblDistance) * 100;
            }


        } else if ((intConsumptionRateType == 4 || intConsumptionRateType == 8 || intConsumptionRateType == 13) && intFuelDistanceType == 1
                || (intConsumptionRateType == 5 || intConsumptionRateType == 10 || intConsumptionRateType == 15) && intFuelDistanceType == 0) {

            // Rate types 4, 8 and 13 are converted when the distance type is 1, and 5, 10 and 15
            // when it is 0. Every other pairing, including any type not named above, falls through
            // to the plain division.
            dblCalc = dblQuantity / convertDistances(dblDistance, intFuelDistanceType);
        } else {

            dblCalc = dblQuantity / dblDistance;
        }

        // The division is done in doubles, so a zero divisor gives Infinity or NaN instead of
        // throwing. NaN fails this test and yields an empty string, and so does any result of -1
        // or below.
        if (dblCalc > -1) {
            // return a reformatted number to 3 decimal places
            DecimalFormat dfFmt = new DecimalFormat("0.000");
            return dfFmt.format(dblCalc) + strUnit;
        } else {
            return "";
        }
    }


    /**
     * Uses the same quantity conversion as getConsumptionRate but never converts distance, and it
     * returns the raw double with no rounding or sign check. Only types 0, 6, 14 and 11 are per
     * 100 here, so 9 and 16 fall into the plain quantity-per-distance case.
     */
    public Double getConsumptionRateValue(Integer intConsumptionRateType, Double dblDistance)
    {
        //get the consumption rate first. Round just in case
        Double dblCalc = 0.00;
        Double dblQuantity = this.dblQuantity;

        if (intConsumptionRateType == 3 || intConsumptionRateType == 0  || intConsumptionRateType == 6 || intConsumptionRateType == 4 || intConsumptionRateType == 5 || intConsumptionRateType == 7)
        {
            dblQuantity = convertQuantity(this.dblQuantity, 0);

        } else if (intConsumptionRateType == 17 || intConsumptionRateType == 2 || intConsumptionRateType == 14 || intConsumptionRateType == 16 || intConsumptionRateType == 13 || intConsumptionRateType == 15){

            dblQuantity = convertQuantity(this.dblQuantity, 2);

        } else {

            dblQuantity = convertQuantity(this.dblQuantity, 1);
        }

        if (intConsumptionRateType == 3 || intConsumptionRateType == 17 || intConsumptionRateType == 12 || intConsumptionRateType == 7 || intConsumptionRateType == 2 || intConsumptionRateType == 1) {
            return dblDistance / dblQuantity;
        } else if (intConsumptionRateType == 0 || intConsumptionRateType == 6 || intConsumptionRateType == 14 || intConsumptionRateType == 11) {
            return (dblQuantity / dblDistance) * 100;
        } else {
            return dblQuantity / dblDistance;
        }

    }

    /**
     * Writes lngDate, not the date string, and stores the vehicle's current volume type. The row
     * is chosen by intFillupId, which is not checked here.
     */
    public void updateFillup()
    {
        if (this.intVehicleId > 0) {
            try {

                DataBaseHelper objDB = new DataBaseHelper(context);
                objDB.createDataBase();
                objDB.openDataBase();

                Integer intPartial = 0;
                if (blnPartialFill) {
                    intPartial = 1;
                }
                //save the fill up details to db
                objDB.updateFillup(this.intFillupId, this.lngDate, this.dblOdometer, new Vehicle(context, this.intVehicleId).intVolumeType, this.dblQuantity, this.dblUnitPrice, intPartial, this.description);
                objDB.close();

            } catch (IOException e) {
            }
        }

    }

    /**
     * Column layout: 0 id, 1 date, 2 odometer, 3 fill volume, 4 quantity, 5 distance, 6 unit
     * price, 7 partial flag, 8 description. Column 1 is read both as a string and as a long, so
     * date holds the raw stored value and not the formatted text the array loaders produce.
     * intVehicleId is not read from the row.
     */
    public void LoadByFillupId() {

        DataBaseHelper objDB = new DataBaseHelper(context);
        Cursor objDR;

        try {
            objDB.createDataBase();
            objDB.openDataBase();

            objDR = objDB.getFillupByFillupId(this.intFillupId);

            if (objDR.getCount() > 0) {
                objDR.moveToFirst();
                this.intFillupId = objDR.getInt(0);
                this.date = objDR.getString(1);
                this.lngDate = objDR.getLong(1);
                this.dblOdometer = objDR.getDouble(2);
                this.dblFillVolume = objDR.getDouble(3);
                this.dblQuantity = objDR.getDouble(4);
                this.dblDistance = objDR.getDouble(5);
                this.dblUnitPrice = objDR.getDouble(6);
                // Only the stored value 1 means a partial fill, and any other value reads as
                // false.
                if (objDR.getInt(7) == 1) {
                    this.blnPartialFill = true;
                } else {
                    this.blnPartialFill = false;
                }

                this.description = objDR.getString(8);
            }

            objDR.close();
            objDB.close();

        } catch (IOException e) {
        }
    }

    /**
     * The initial new Date() is replaced by the converted value from the database, and unlike the
     * save, update and delete methods this one does not call createDataBase first.
     */
    public java.util.Date getEarliestFillDate(Integer intVehicleId)
    {
        java.util.Date earliestDate = new java.util.Date();
        DataBaseHelper objDB = new DataBaseHelper(context);
        objDB.openDataBase();
        earliestDate = Utilities.convertEpochToDate(objDB.getEarliestEpochDateFillVehicleId(intVehicleId));
        objDB.close();

        return earliestDate;
    }

    /**
     * Returns the rows in cursor order, or an empty array when none match. Column 3 is skipped, so
     * each loaded element keeps the default fill volume.
     */
    public Fillup[] LoadByVehicleIdByDate(Integer intVehicleId, java.util.Date startDate, java.util.Date endDate) {

        DataBaseHelper objDB = new DataBaseHelper(context);
        DataBaseHelper objDB2 = new DataBaseHelper(context);
        Cursor objDR;

        objDB.openDataBase();
        objDR = objDB.getFillupByVehicleIdByDate(intVehicleId, startDate, endDate);

        int numRows = objDR.getCount();
        Fillup[] fillups = new Fillup[numRows];

        if (objDR.getCount() > 0) {


            objDR.moveToFirst();
            for (int _i = 0; _i < numRows; _i++) {
                fillups[_i] = new Fillup(context);

                fillups[_i].intVehicleId = intVehicleId;
                fillups[_i].intFillupId = objDR.getInt(0);
                fillups[_i].date = Utilities.convertEpochToFormattedDate(objDR.getLong(1));
                fillups[_i].lngDate = objDR.getLong(1);
                fillups[_i].dblOdometer = objDR.getDouble(2);
                fillups[_i].dblQuantity = objDR.getDouble(4);
                fillups[_i].dblDistance = objDR.getDouble(5);
                fillups[_i].dblUnitPrice = objDR.getDouble(6);

                if (objDR.getInt(7) == 1) {
                    fillups[_i].blnPartialFill = true;
                } else {
                    fillups[_i].blnPartialFill = false;
                }

                fillups[_i].description = objDR.getString(8);
                objDR.moveToNext();

            }
        }
        objDR.close();
        objDB.close();


        return fillups;
    }


    /**
     * Uses the same column mapping as LoadByVehicleIdByDate but takes its rows from
     * getFillupByVehicleId with the date range.
     */
    public Fillup[] LoadByVehicleId(Integer intVehicleId, java.util.Date startDate, java.util.Date endDate) {

        DataBaseHelper objDB = new DataBaseHelper(context);
        DataBaseHelper objDB2 = new DataBaseHelper(context);
        Cursor objDR;

        objDB.openDataBase();
        objDR = objDB.getFillupByVehicleId(intVehicleId, startDate, endDate);

        int numRows = objDR.getCount();
        Fillup[] fillups = new Fillup[numRows];

        if (objDR.getCount() > 0) {


            objDR.moveToFirst();
            for (int _i = 0; _i < numRows; _i++) {
                fillups[_i] = new Fillup(context);

                fillups[_i].intVehicleId = intVehicleId;
                fillups[_i].intFillupId = objDR.getInt(0);
                fillups[_i].date = Utilities.convertEpochToFormattedDate(objDR.getLong(1));
                fillups[_i].lngDate = objDR.getLong(1);
                fillups[_i].dblOdometer = objDR.getDouble(2);
                fillups[_i].dblQuantity = objDR.getDouble(4);
                fillups[_i].dblDistance = objDR.getDouble(5);
                fillups[_i].dblUnitPrice = objDR.getDouble(6);

                if (objDR.getInt(7) == 1) {
                    fillups[_i].blnPartialFill = true;
                } else {
                    fillups[_i].blnPartialFill = false;
                }

                fillups[_i].description = objDR.getString(8);
                objDR.moveToNext();

            }
        }
        objDR.close();
        objDB.close();


        return fillups;
    }

    /**
     * Loads every fill-up for the vehicle with no date filter, using the same column mapping and
     * cursor order.
     */
    public Fillup[] LoadByVehicleId(Integer intVehicleId) {

        DataBaseHelper objDB = new DataBaseHelper(context);
        DataBaseHelper objDB2 = new DataBaseHelper(context);
        Cursor objDR;

        objDB.openDataBase();
        objDR = objDB.getFillupByVehicleId(intVehicleId);

        int numRows = objDR.getCount();
        Fillup[] fillups = new Fillup[numRows];

        if (objDR.getCount() > 0) {


            objDR.moveToFirst();
            for (int _i = 0; _i < numRows; _i++) {
                fillups[_i] = new Fillup(context);

                fillups[_i].intVehicleId = intVehicleId;
                fillups[_i].intFillupId = objDR.getInt(0);
                fillups[_i].date = Utilities.convertEpochToFormattedDate(objDR.getLong(1));
                fillups[_i].lngDate = objDR.getLong(1);
                fillups[_i].dblOdometer = objDR.getDouble(2);
                fillups[_i].dblQuantity = objDR.getDouble(4);
                fillups[_i].dblDistance = objDR.getDouble(5);
                fillups[_i].dblUnitPrice = objDR.getDouble(6);

                if (objDR.getInt(7) == 1) {
                    fillups[_i].blnPartialFill = true;
                } else {
                    fillups[_i].blnPartialFill = false;
                }

                fillups[_i].description = objDR.getString(8);
                objDR.moveToNext();

            }
        }
        objDR.close();
        objDB.close();


        return fillups;
    }


    /**
     * Works only from its arguments and ignores this object's fields, so any instance can delete
     * any fill-up by id.
     */
    public void deleteFillUp(Context context, Integer fillupId) {
        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            objDB.deleteFillup(fillupId);
            objDB.close();
        } catch (IOException e2) {

        }
    }

    /**
     * Removes all fill-ups for the given vehicle in one call.
     */
    public void deleteFillUpByVehicleId(Context context, Integer vehicleId) {
        DataBaseHelper objDB = new DataBaseHelper(context);

        try {
            objDB.createDataBase();
            objDB.openDataBase();
            objDB.deleteFillupByVehicleId(vehicleId);
            objDB.close();
        } catch (IOException e2) {

        }
    }
}
