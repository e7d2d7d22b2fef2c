/*
 * Stores a vehicle log in SQLite: on first use it copies a prebuilt database file from the app's
 * assets into the app's data directory, then opens it and offers insert, update, delete and query
 * methods for vehicles, fill-ups, costs and recurring costs. Callers must run createDataBase and
 * then openDataBase before any data method, because every data method works through the myDataBase
 * field that openDataBase sets. onCreate and onUpgrade are empty, so the tables come only from the
 * copied file. Methods that return a Cursor hand back an open cursor for the caller to close, or
 * null if the query threw. Deleting a vehicle first deletes its fill-ups, costs and recurring
 * costs.
 */
package com.jalneren.autoexpenselog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class DataBaseHelper extends SQLiteOpenHelper{
 
	//The Android's default system path of your application database.
	private static String DB_PATH = "/data/data/com.jalneren.autoexpenselog/";
	 
	/**
	 * The same name serves as the helper's database file name and as the asset file copied by
	 * copyDataBase, so both must match.
	 */
	private static String DB_NAME = "autolog.db3";
 
	/**
	 * Set only by openDataBase; until then it is null and every data method fails with a
	 * NullPointerException.
	 */
	private SQLiteDatabase myDataBase; 
 
	/**
	 * Kept so that copyDataBase can reach the asset manager.
	 */
	private final Context myContext;
	

	public DataBaseHelper(Context context) {
		// Version 1 with empty onCreate and onUpgrade means the helper only ever creates an empty
		// file; raising the version would run no migration.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
	}	

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{
 
		// The copy happens only when no readable file exists yet, so user data written after the
		// first run is not overwritten on later launches.
		boolean dbExist = checkDataBase();
 
		if(dbExist) {
			//do nothing - database already exist
		}else{
			//By calling this method an empty database will be created into the default system path
			//of your application so we are gonna be able to overwrite that database with our database.
        	this.getReadableDatabase();
 
        	try {
    			// Overwrites the empty file that getReadableDatabase just created with the bundled
    			// asset.
    			copyDataBase();
    		} catch (IOException e) {
    			// A partial copy is removed so that the next call copies again.
    			new File(DB_PATH + DB_NAME).delete();
    			// The exception is rethrown after the cleanup so that the caller still learns the
    			// database is unusable.
    			throw e;
        	}
		}
 
	}
 
	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
 
		SQLiteDatabase checkDB = null;
 
		try{
			String myPath = DB_PATH + DB_NAME;
			// OPEN_READWRITE without the create flag makes a missing file throw SQLiteException
			// instead of creating it, and that exception is how absence is detected.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
		}catch(SQLiteException e){
			//database doesn't exist yet.
		}
 
		// The probe connection is closed at once so that it is not left open next to the one that
		// openDataBase opens later.
		if(checkDB != null){
			checkDB.close();
		}
 
		return checkDB != null ? true : false;
	}
 
	/**
	 * Copies your database from your local assets-folder to the just created empty database in the
	 * system folder, from where it can be accessed and handled.
	 * This is done by transfering bytestream.
	 * */
	private void copyDataBase() throws IOException{
 
		//Open your local database as the input stream
		InputStream myInput = myContext.getAssets().open(DB_NAME);
 
		// Path to the just created empty database
		String outFileName = DB_PATH + DB_NAME;
 
		//Open the empty database as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);
 
		//transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the length
		// bytes actually read into the 1024-byte buffer.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}
 
		//Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
 
	}
 
	/**
	 * Throws SQLException if the file is missing, so createDataBase must have run first.
	 */
	public void openDataBase() throws SQLException{
 
		//Open the database
        String myPath = DB_PATH + DB_NAME;
    	// This connection is separate from the helper's own getReadableDatabase connection; all
    	// data methods below use only this one.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
 
	}
 
	/**
	 * Closes both connections: the direct one from openDataBase, then, through super.close, the
	 * helper's own connection opened in createDataBase.
	 */
	@Override
	public synchronized void close() {
 
    	    if(myDataBase != null)
    		    myDataBase.close();
 
    	    super.close();
 
	}
	
	/**
	 * Left empty because the schema comes from the copied asset, not from SQL run here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
        
         //------------------------------------------------
   
    public void addVehicle(String year, String make, String model, String description, Integer distanceTypeCode, 
            Integer volumeTypeCode, Integer consumptionTypeCode)
    {
        // Codes are stored as their decimal text; calling toString on a null code throws before
        // anything is inserted.
        ContentValues cvalue = new ContentValues();
        cvalue.put("Year", year);
        cvalue.put("Make", make);
        cvalue.put("Model", model);
        cvalue.put("Description", description);
        cvalue.put("Distance_Type_Code", distanceTypeCode.toString());
        cvalue.put("Volume_Type_Code", volumeTypeCode.toString());
        cvalue.put("Consumption_Type_Code", consumptionTypeCode.toString());

        // The row id returned by insert is discarded; the new id can be read back through
        // getLastVehicleId, which takes the largest Vehicle_Id.
        myDataBase.insert("Vehicle", null, cvalue);
    }
    
    public void updateVehicle(Integer vehicleId, String year, String make, String model, String description, 
    Integer distanceTypeCode,Integer volumeTypeCode, Integer consumptionTypeCode)
    {
        ContentValues cvalue = new ContentValues();
        cvalue.put("Year", year);
        cvalue.put("Make", make);
        cvalue.put("Model", model);
        cvalue.put("Description", description);
        cvalue.put("Distance_Type_Code", distanceTypeCode.toString());
        cvalue.put("Volume_Type_Code", volumeTypeCode.toString());
        cvalue.put("Consumption_Type_Code", consumptionTypeCode.toString());

        // The id is bound as a parameter; if no row matches, nothing changes and no error is
        // raised.
        myDataBase.update("Vehicle", cvalue, "Vehicle_Id =?", new String[]{vehicleId.toString()});
    }
    
    public void deleteVehicle(Integer vehicleId)
    {   
        // Child rows go first so that no fill-up, cost or recurring cost is left referring to the
        // removed vehicle.
        this.deleteFillupByVehicleId(vehicleId);
        this.deleteCostByVehicleId(vehicleId);
        this.deleteRecurringCostByVehicleId(vehicleId);

        String sql = "DELETE FROM Vehicle WHERE Vehicle_Id = " + vehicleId.toString();
        myDataBase.execSQL(sql);
    }

    public void deleteAllVehicles()
    {
        // Same order as deleteVehicle: child tables are emptied before the Vehicle table.
        this.deleteAllFillups();
        this.deleteAllCosts();
        this.deleteAllRecurringCosts();
        
        String sql = "DELETE FROM Vehicle";
        myDataBase.execSQL(sql);
    }
    
    public Integer getLastVehicleId()
    {
        // -1 survives only if the query or the read throws, because MAX returns one row even when
        // the table is empty.
        Integer id = -1;
        try
        {
            // Example: with Vehicle_Id values 3 and 7 in the table, the result is 7.
            String sql = "SELECT MAX(Vehicle_Id) FROM Vehicle";
            Cursor cursor = myDataBase.rawQuery(sql, new String[] {});
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            
        }
        
        return id;
    }
    
    public Integer getLastCostId()
    {
        // Same scheme as getLastVehicleId, applied to the Cost table.
        Integer id = -1;
        try
        {
            String sql = "SELECT MAX(Cost_Id) FROM Cost";
            Cursor cursor = myDataBase.rawQuery(sql, new String[] {});
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            
        }
        
        return id;
    }
    
    public Integer getLastFillupId()
    {
        // Same scheme as getLastVehicleId, applied to the Fillup table.
        Integer id = -1;
        try
        {
            String sql = "SELECT MAX(Fillup_Id) FROM Fillup";
            Cursor cursor = myDataBase.rawQuery(sql, new String[] {});
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                id = cursor.getInt(0);
            }
        }
        catch(Exception e)
        {
            
        }
        
        return id;
    }
    
    public Cursor getAllVehicles()
    {
        Cursor cursor = null;
        try
        {
            // Column positions 0 to 7 follow this list, so callers that read by index depend on
            // this order.
            String sql = "SELECT Vehicle_Id, Year, Make, Model, Description, Distance_Type_Code, " + 
            "Volume_Type_Code, Consumption_Type_Code FROM Vehicle";

            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }

    public Cursor getVehicle(Integer vehicleId)
    {
        // The id is concatenated as a number; the cursor holds at most the rows with that id, in
        // the same column order as getAllVehicles.
        String sql = "SELECT Vehicle_Id, Year, Make, Model, Description, Distance_Type_Code, " + 
        "Volume_Type_Code, Consumption_Type_Code FROM Vehicle WHERE Vehicle_Id = " + vehicleId.toString();

        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {

        }
        
        return cursor;
    }
    
    //------------------------------------------------
    
    public void addFillup(Long date, Double odometer, Integer fillVolume, Double fuelQuantity,  
        Double unitPrice, Integer partialFill, String description, Integer vehicleId)
    {
        // Date is stored as text of the long that is passed in; getEntriesByDate compares it with
        // Date.getTime values, that is, epoch milliseconds.
        ContentValues cvalue = new ContentValues();
        cvalue.put("Date", date.toString());
        cvalue.put("Odometer", odometer.toString());
        cvalue.put("Fill_Volume", fillVolume.toString());
        cvalue.put("Fuel_Quantity", fuelQuantity.toString());
        cvalue.put("Unit_Price", unitPrice.toString());
        cvalue.put("Partial_Fill", partialFill.toString());
        cvalue.put("Description", description);
        cvalue.put("Vehicle_Id", vehicleId.toString());

        myDataBase.insert("Fillup", null, cvalue);
    }
    
    public void updateFillup(Integer fillupId, Long date, Double odometer, Integer fillVolume, 
        Double fuelQuantity, Double unitPrice, Integer partialFill, String description)
    {
        ContentValues cvalue = new ContentValues();
        cvalue.put("Date", date.toString());
        cvalue.put("Odometer", odometer.toString());
        cvalue.put("Fill_Volume", fillVolume.toString());
        cvalue.put("Fuel_Quantity", fuelQuantity.toString());
        cvalue.put("Unit_Price", unitPrice.toString());
        cvalue.put("Partial_Fill", partialFill.toString());
        cvalue.put("Description", description);

        // Vehicle_Id is not among the updated columns, so a fill-up stays attached to the vehicle
        // it was added to.
        myDataBase.update("Fillup", cvalue, "Fillup_Id =?", new String[]{fillupId.toString()});
    }
    
    public void deleteFillup(Integer fillupId)
    {
        String sql = "DELETE FROM Fillup WHERE Fillup_Id = " + fillupId.toString();
        myDataBase.execSQL(sql);
    }
    
    public void deleteFillupByVehicleId(Integer vehicleId)
    {
        String sql = "DELETE FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString();
        myDataBase.execSQL(sql);
    }
    
    public void deleteAllFillups()
    {
        String sql = "DELETE FROM Fillup";
        myDataBase.execSQL(sql);
    }
    
    public Cursor getRecentFillupsByVehicleId(Integer vehicleId)
    {
        // Ascending odometer order with LIMIT 5 yields the five fill-ups with the lowest odometer
        // readings for the vehicle.
        String sql = "SELECT Fillup_Id, Date, Odometer, Fill_Volume, Fuel_Quantity, Distance_Since_Fill, " +
        "Unit_Price, Partial_Fill, Description " +
        "FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString() + " ORDER BY Odometer LIMIT 5";
          
        // The query text is logged only when Utilities.isTest is true.
        if(Utilities.isTest())
            Log.v("getRecentFillupsByVehicleId", sql);
            
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public Cursor getFillupsByVehicleIdDesc(Integer vehicleId)
    {
        // Descending order with LIMIT 10 yields the ten fill-ups with the highest odometer
        // readings, highest first.
        String sql = "SELECT Fillup_Id, Date, Odometer, Fill_Volume, Fuel_Quantity, Distance_Since_Fill, " +
        "Unit_Price, Partial_Fill, Description " +
        "FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString() + " ORDER BY Odometer DESC LIMIT 10";
        
        if(Utilities.isTest())
            Log.v("getFillupsByVehicleIdDesc", sql);
            
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public Cursor getEntriesByDate(Date date, Integer vehicleId)
    {
        Date start_date, end_date;
        
        start_date = Utilities.startOfDate(date);
        // The window starts one second before the value returned by startOfDate, so that moment
        // itself lies inside the inclusive BETWEEN.
        start_date = Utilities.addSeconds(start_date, -1);
        // end_date is derived from the already shifted start_date, so both bounds carry the same
        // one-second shift.
        end_date = Utilities.addDays(start_date, 1); 
        end_date = Utilities.addSeconds(end_date, -1);
        
        Log.v("Start Date", Utilities.formatDate(start_date));
        Log.v("End Date", Utilities.formatDate(end_date));
        
        // The first column is a constant tag, 0 for fill-up rows and 1 for cost rows, that tells
        // callers which table a row came from; placeholder {2} is not used because Date and
        // Odometer are written in directly.
        String sql_template = "SELECT {0}, {1}, Date, Odometer, {3}, {4}, " +
        "{5}, {6}, {7}, {8} " +
        "FROM {9} WHERE Vehicle_Id = {10} AND Date BETWEEN {11} AND {12}";
      
        String sql1 = sql_template;
        // Replacing "{1}" does not touch "{10}", because in "{10}" a 0 follows the 1 instead of
        // the closing brace.
        sql1 = sql1.replace("{0}", "0");
        sql1 = sql1.replace("{1}", "Fillup_Id");
        sql1 = sql1.replace("{3}", "Fill_Volume");
        sql1 = sql1.replace("{4}", "Fuel_Quantity");
        sql1 = sql1.replace("{5}", "Distance_Since_Fill");
        sql1 = sql1.replace("{6}", "Unit_Price");
        sql1 = sql1.replace("{7}", "Partial_Fill");
        sql1 = sql1.replace("{8}", "Description");
        sql1 = sql1.replace("{9}", "Fillup");
        sql1 = sql1.replace("{10}", vehicleId.toString());
        sql1 = sql1.replace("{11}", "" + start_date.getTime() + "");
        sql1 = sql1.replace("{12}", "" + end_date.getTime() + "");
        
        // Both SELECTs yield ten columns, which UNION requires, but the columns after the id
        // differ in meaning between tags, so callers must read each row by its tag.
        sql_template = "SELECT {0}, {1}, Title, Date, Odometer, {3}, " +
        "{4}, {5}, {6}, {7} " +
        "FROM {8} WHERE Vehicle_Id = {9} AND Date BETWEEN {10} AND {11} ORDER BY Date ASC";
        
        String sql2 = sql_template;
        // Tag 1 marks cost rows.
        sql2 = sql2.replace("{0}", "1");
        sql2 = sql2.replace("{1}", "Cost_Id");
        sql2 = sql2.replace("{3}", "Price");
        sql2 = sql2.replace("{4}", "Cost_Type_Code");
        sql2 = sql2.replace("{5}", "Recurring_Cost_Id");
        sql2 = sql2.replace("{6}", "Vehicle_Id");
        sql2 = sql2.replace("{7}", "Note");
        sql2 = sql2.replace("{8}", "Cost");
        sql2 = sql2.replace("{9}", vehicleId.toString());
        sql2 = sql2.replace("{10}", "" + start_date.getTime() + "");
        sql2 = sql2.replace("{11}", "" + end_date.getTime() + "");
            
        // UNION drops exact duplicate rows, and the ORDER BY at the end of the second SELECT sorts
        // the whole combined result, not only the cost rows.
        String sql = sql1 + " UNION " + sql2;
        
        if(Utilities.isTest())
            Log.v("getEntriesByDate", sql);
            
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            // This is the only query method here that logs the failure before returning null.
            Log.v("Error", e.toString());
        }
        
        return cursor;
    }
    
    public Cursor getFillupByVehicleId(Integer vehicleId)
    {
        // Returns every fill-up for the vehicle, ordered by ascending odometer.
        String sql = "SELECT Fillup_Id, Date, Odometer, Fill_Volume, Fuel_Quantity, Distance_Since_Fill, " + 
        "Unit_Price, Partial_Fill, Description " +
        "FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString() + " ORDER BY Odometer";
        
        if(Utilities.isTest())
            Log.v("getFillupByVehicleId", sql);
            
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public long getEarliestEpochDateFillVehicleId(Integer vehicleId)
    {
        String sql = "SELECT MIN(Date) FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString();
          
        // Stays 0 if the query or the read throws.
        long rv = 0;
        try
        {
            Cursor cursor = myDataBase.rawQuery(sql, new String[] {});
            
            cursor.moveToFirst();
            // MIN returns a single row, so moveToFirst succeeds even when the vehicle has no
            // fill-ups.
            rv = cursor.getLong(0);
            
            // Unlike the Cursor-returning methods, this one closes its own cursor, since only the
            // long value leaves the method.
            cursor.close();
        }
        catch(Exception e)
        {
            
        }
        
        return rv;
    }
    
    public long getEarliestEpochDateCostVehicleId(Integer vehicleId)
    {
        String sql = "SELECT MIN(Date) FROM Cost WHERE Vehicle_Id = " + vehicleId.toString();
          
        long rv = 0L;
        try
        {
            Cursor cursor = myDataBase.rawQuery(sql, new String[] {});
            
            // MIN yields one row, so this check passes even when the vehicle has no costs.
            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                rv = cursor.getLong(0);

                try
                {
                    cursor.close();
                }
                catch(Exception e)
                {
                    
                }
            }
            
        }
        catch(Exception e)
        {
            
        }
        
        return rv;
    }
    
    public Cursor getFillupByVehicleIdByDate(Integer vehicleId, Date startDate, Date endDate)
    {
        // Both bounds are inclusive; results are ordered by date, whereas the overload below
        // orders the same range by odometer.
        String sql = "SELECT Fillup_Id, Date, Odometer, Fill_Volume, Fuel_Quantity, Distance_Since_Fill, " +
        "Unit_Price, Partial_Fill, Description " +
        "FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString() + " AND Date BETWEEN "
        + startDate.getTime() + " AND "+ endDate.getTime() + " " + " ORDER BY Date ASC";
        
        // Logged under the same tag as the other getFillupByVehicleId queries.
        if(Utilities.isTest())
            Log.v("getFillupByVehicleId", sql);
            
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public Cursor getFillupByVehicleId(Integer vehicleId, Date startDate, Date endDate)
    {
        // Same filter as getFillupByVehicleIdByDate but ordered by ascending odometer.
        String sql = "SELECT Fillup_Id, Date, Odometer, Fill_Volume, Fuel_Quantity, Distance_Since_Fill, " +
        "Unit_Price, Partial_Fill, Description " +
        "FROM Fillup WHERE Vehicle_Id = " + vehicleId.toString() + " AND Date BETWEEN "
        + startDate.getTime() + " AND "+ endDate.getTime() + " " + " ORDER BY Odometer";
        
        if(Utilities.isTest())
            Log.v("getFillupByVehicleId", sql);
            
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public Cursor getFillupByFillupId(Integer fillupId)
    {
        // Returns the single fill-up with this id, or an empty cursor if none exists.
        String sql = "SELECT Fillup_Id, Date, Odometer, Fill_Volume, Fuel_Quantity, Distance_Since_Fill, " + 
        "Unit_Price, Partial_Fill, Description " +
        "FROM Fillup WHERE Fillup_Id = " + fillupId.toString();
        
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    //------------------------------------------------
    
    public void addCost(String title, Long date, Double odometer, Double price, Integer costTypeCode, 
        Integer recurringCostId, Integer vehicleId, String note)
    {
        // recurringCostId goes through toString, so callers must pass a value; a null throws
        // before the insert.
        ContentValues cvalue = new ContentValues();
        cvalue.put("Title", title);
        cvalue.put("Date", date.toString());
        cvalue.put("Odometer", odometer.toString());
        cvalue.put("Price", price.toString());
        cvalue.put("Cost_Type_Code", costTypeCode.toString());
        cvalue.put("Recurring_Cost_Id", recurringCostId.toString());
        cvalue.put("Vehicle_Id", vehicleId.toString());
        cvalue.put("Note", note);

        myDataBase.insert("Cost", null, cvalue);
    }
    
    public void updateCost(Integer costId, String title, Long date, Double odometer, 
        Double price, Integer costTypeCode, Integer recurringCostId, String note)
    {
        ContentValues cvalue = new ContentValues();
        cvalue.put("Title", title);
        cvalue.put("Date", date.toString());
        cvalue.put("Odometer", odometer.toString());
        cvalue.put("Price", price.toString());
        cvalue.put("Cost_Type_Code", costTypeCode.toString());
        cvalue.put("Recurring_Cost_Id", recurringCostId.toString());
        cvalue.put("Note", note);
        
        // Vehicle_Id is not updated, so a cost cannot be moved to another vehicle through this
        // method.
        myDataBase.update("Cost", cvalue, "Cost_Id =?", new String[]{costId.toString()});
    }
    
    public void deleteCost(Integer costId)
    {
        String sql = "DELETE FROM Cost WHERE Cost_Id = " + costId.toString();
        myDataBase.execSQL(sql);
    }
    
    public void deleteCostByVehicleId(Integer vehicleId)
    {
        String sql = "DELETE FROM Cost WHERE Vehicle_Id = " + vehicleId.toString();
        myDataBase.execSQL(sql);
    }
    
    public void deleteAllCosts()
    {
        String sql = "DELETE FROM Cost";
        myDataBase.execSQL(sql);
    }

    
    public Cursor getCostByVehicleId(Integer vehicleId)
    {
        // Columns are listed in the same order here and in the two methods below, so index-based
        // reads work on every cost cursor.
        String sql = "SELECT Cost_Id, Title, Date, Odometer, Price, Cost_Type_Code, Recurring_Cost_Id, Vehicle_Id, Note " + 
        "FROM Cost WHERE Vehicle_Id = " + vehicleId.toString() + " ORDER BY Date ASC";
        
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public Cursor getCostByVehicleId(Integer vehicleId, Date startDate, Date endDate)
    {
        String sql = "SELECT Cost_Id, Title, Date, Odometer, Price, Cost_Type_Code, Recurring_Cost_Id, Vehicle_Id, Note " + 
        "FROM Cost WHERE Vehicle_Id = " + vehicleId.toString();
        // Example: bounds of 1000 and 2000 milliseconds select costs with Date from 1000 to 2000
        // inclusive, earliest first.
        sql += " AND Date BETWEEN "+ startDate.getTime() + " AND "+ endDate.getTime() + " ORDER BY Date ASC";
        
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            // The exception message is passed as the log tag with an empty message, and the method
            // returns null.
            Log.v(e.getMessage(), "");
        }
        
        return cursor;
    }
    
    public Cursor getCostByCostId(Integer costId)
    {
        String sql = "SELECT Cost_Id, Title, Date, Odometer, Price, Cost_Type_Code, Recurring_Cost_Id, Vehicle_Id, Note " + 
        "FROM Cost WHERE Cost_Id = " + costId.toString();
        
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    //------------------------------------------------
    
    public void addRecurringCost(Integer vehicleId, Integer frequencyCodeType, String startDate, String lastEntry)
    {
        // Text values are bound as parameters rather than concatenated into the statement
        String sql = "INSERT INTO Recurring_Cost " +
            "(Vehicle_Id, Frequency_Code_Type, Start_Date, Last_Entry) " +
            "VALUES (" + vehicleId.toString() + ", " + frequencyCodeType.toString() + 
            ", ?, ?)";
            
        // Unlike the insert call used by the other add methods, execSQL throws SQLException on a
        // constraint failure instead of returning -1, and it yields no new row id.
        myDataBase.execSQL(sql, new Object[] {startDate, lastEntry});
    }
    
    public void updateRecurringCost(Integer recurringCostId, Integer vehicleId, 
        Integer frequencyTypeCode, String startDate, String lastEntry)
    {
        // Text values are bound as parameters rather than concatenated into the statement
        String sql = "UPDATE Recurring_Cost SET Vehicle_Id = " + vehicleId.toString() + 
            ", Frequency_Code_Type = " + frequencyTypeCode.toString() + 
            ", Start_Date = ?, Last_Entry = ?" + 
            " WHERE Recurring_Cost_Id = " + recurringCostId.toString();
        
        // Unlike updateFillup and updateCost, this also rewrites Vehicle_Id, so a recurring cost
        // can move to another vehicle.
        myDataBase.execSQL(sql, new Object[] {startDate, lastEntry});
    }
    
    public void deleteRecurringCostByVehicleId(Integer vehicleId)
    {
        // Called by deleteVehicle as part of removing a vehicle's child rows.
        String sql = "DELETE FROM Recurring_Cost WHERE Vehicle_Id = " + vehicleId.toString();
        myDataBase.execSQL(sql);
    }
    
    public void deleteRecurringCost(Integer recurringId)
    {
        String sql = "DELETE FROM Recurring_Cost WHERE Recurring_Cost_Id = " + recurringId.toString();
        myDataBase.execSQL(sql);
    }
    
    public void deleteAllRecurringCosts()
    {
        // Called by deleteAllVehicles before the Vehicle table is emptied.
        String sql = "DELETE FROM Recurring_Cost";
        myDataBase.execSQL(sql);
    }
    
    public Cursor getRecurringCostByVehicleId(Integer vehicleId)
    {
        // Same column list as getRecurringCostById, so both cursors can be read by the same column
        // indices.
        String sql = "SELECT Recurring_Cost_Id, Vehicle_Id, Frequency_Code_Type, Start_Date, Last_Entry " +
            "FROM Recurring_Cost WHERE Vehicle_Id = " + vehicleId.toString();
        
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
    
    public Cursor getRecurringCostById(Integer recurringCostId)
    {
        // Returns at most the rows with this id, or null if the query throws.
        String sql = "SELECT Recurring_Cost_Id, Vehicle_Id, Frequency_Code_Type, Start_Date, Last_Entry " +
            "FROM Recurring_Cost WHERE Recurring_Cost_Id = " + recurringCostId.toString();
        
        
        Cursor cursor = null;
        try
        {
            cursor = myDataBase.rawQuery(sql, new String[] {});
            
        }
        catch(Exception e)
        {
            
        }
        
        return cursor;
    }
}
