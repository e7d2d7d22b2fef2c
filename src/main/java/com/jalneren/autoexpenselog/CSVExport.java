/*
 * Writes CSV exports for the vehicle whose name and id `Utilities` reports as current: its cost
 * and fill-up records over a date range, and the contents of five on-screen report views plus one
 * expense breakdown. Every export method is static but reads the static `context` set by the
 * constructor, so an instance must be built first. Each method follows the same path: create the
 * CSV folder, build a file name from the vehicle name, write quoted rows ending in CRLF, then ask
 * the media scanner to index the file. Each method returns the full path on success, or "" when
 * any exception is caught.
 */
package com.jalneren.autoexpenselog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;

import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.io.File;
import java.io.FileWriter;
import java.text.DecimalFormat;
import java.util.Date;

public class CSVExport
{
	/**
	 * Shared by every static method below for resources, preferences and the broadcast; it stays
	 * null until the constructor runs, and each later construction replaces it for all callers.
	 */
	static Context context = null;
	
	/**
	 * Exists only to store the context; without it each export throws a NullPointerException
	 * inside its try block and returns "".
	 */
	public CSVExport(Context c) {
		context = c;
    }
	
	/**
	 * Returns the full path, or "" if any exception is thrown.
	 */
	public static String ExportCosts(Cost cost, Date startDate, Date endDate) {
		// Holds the bare file name, then the full path, and is also the return value; the catch
		// block resets it to "".
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    // The boolean result is ignored: `mkdirs` returns false when the folder already
		    // exists, and `createNewFile` below fails later if the folder could not be made.
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        // Spaces in the vehicle name become underscores, and the two formatted dates are
	        // joined with no separator. For a vehicle named "My Car" the name is "My_Car_costs_"
	        // followed by both dates and ".csv".
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_costs_" + Utilities.formatDate(startDate) + Utilities.formatDate(endDate) + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    // Rebuilt as a string path so the caller gets a location it can show or share, not
		    // just the bare name.
		    fileName = root + "/" + fileName;  // file path to save
		    // Returns false without error when the file exists; the `FileWriter` on the next line
		    // truncates it, so exporting the same range again overwrites the earlier file.
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    // Two one-cell header rows come first: a localized title, then the long-format date
		    // range.
		    writer.write("\"" + context.getResources().getString(R.string.mainmenu_othercosts) + "\"\r\n");
		    writer.write("\"" + Utilities.formatFullDateLong(context, startDate) + " - " + Utilities.formatFullDateLong(context, endDate) + "\"\r\n");		    
		    
		    // Both the records and the vehicle are looked up by the same current-vehicle id; the
		    // vehicle is needed only for its distance unit index.
		    Cost[] otherCosts = cost.LoadByVehicleId(context,Utilities.getCurrentVehicleId(context),startDate,endDate);
			Vehicle vehicle = new Vehicle();
		    vehicle.loadByVehicleId(context,Utilities.getCurrentVehicleId(context));
			// Walks the array from its last element to its first, so rows appear in the reverse of
			// the loader's order. An empty array writes only the two header rows.
			for (int i = otherCosts.length - 1; i >= 0; i--) {
				String strDate = Utilities.convertEpochToFormattedDate(otherCosts[i].lngDate);
				String strTemp = "\"" + strDate + "\",\"";
				// `intCostType` indexes the localized cost-type array; a value outside it throws,
				// and the method then returns "" even though the header was already written.
				strTemp += context.getResources().getStringArray(R.array.cost_type_array)[otherCosts[i].intCostType] + "\",\"";
				strTemp += otherCosts[i].dblOdometer + " " + context.getResources().getStringArray(R.array.distances_abbr_array)[vehicle.intDistanceType] + "\",\"";
				// The currency string is placed directly before the amount with no space, unlike
				// the fill-up export. `dblCost` is converted with `toString()`, so it must be an
				// object, not null.
				strTemp += Utilities.getUserCurrency(context) + otherCosts[i].dblCost.toString() + "\",\"";
				strTemp += otherCosts[i].strTitle + "\",\"";
				// Each row ends with an extra empty quoted cell before CRLF, so every data row has
				// seven cells.
				strTemp += otherCosts[i].strNote + "\",\"\"\r\n";
				writer.write(strTemp);
			}
		    
		    // The file is flushed and closed before the scan request, so the scanner sees the
		    // finished contents.
		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }
	
	/**
	 * Works like the cost export with the `_fills_` name suffix, but also derives per-row cost,
	 * distance since the previous fill-up and consumption from neighbouring array entries.
	 */
	public static String ExportFillups(Fillup fillup, Date startDate, Date endDate) {		
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_fills_" + Utilities.formatDate(startDate) + Utilities.formatDate(endDate) + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    fileName = root + "/" + fileName;  // file path to save
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    writer.write("\"" + context.getResources().getString(R.string.mainmenu_fillups) + "\"\r\n");
		    writer.write("\"" + Utilities.formatFullDateLong(context, startDate) + " - " + Utilities.formatFullDateLong(context, endDate) + "\"\r\n");
		    
		    String strTemp = "";
		    // Unlike the cost loader, this call takes no context argument.
		    Fillup[] fillups = fillup.LoadByVehicleId(Utilities.getCurrentVehicleId(context), startDate,endDate);
		    Vehicle vehicle = new Vehicle();
		    vehicle.loadByVehicleId(context,Utilities.getCurrentVehicleId(context));
			
			// Iterates from the end, so `fillups[i - 1]` is the earlier array neighbour of the row
			// being written; index 0 has no neighbour, so its derived cells stay empty.
			for (int i = fillups.length - 1; i >= 0; i--) {
				strTemp = "\"" + fillups[i].date + "\",\"";
				// Formats the total to two decimals. Quantity 40.5 times unit price 1.499 gives
				// 60.7095, written as "60.71" after the currency and a space.
				DecimalFormat df = new DecimalFormat("0.00"); 
				strTemp += Utilities.getUserCurrency(context) + " " + df.format(fillups[i].dblQuantity * fillups[i].dblUnitPrice) + "\",\"";
				strTemp += fillups[i].dblOdometer + " " + context.getResources().getStringArray(R.array.distances_abbr_array)[vehicle.intDistanceType] + "\",\"";
				strTemp += fillups[i].dblQuantity + " " + context.getResources().getStringArray(R.array.volume_array)[vehicle.intVolumeType] + "\",\"";
				// Distance driven is this odometer minus the previous entry's odometer. For 12500
				// and 12180 the cell reads "+320.0" plus the distance abbreviation, because a
				// Double concatenates with ".0". If the odometer goes backwards, the "+" is
				// followed by a negative number.
				if (i > 0) {
					Double distDrive = (fillups[i].dblOdometer - fillups[i - 1].dblOdometer);
					strTemp += "+" + distDrive + " " + context.getResources().getStringArray(R.array.distances_abbr_array)[vehicle.intDistanceType] + "\",\"";
				}
				else {
					// The first entry gets an empty distance cell, so its row still has the same
					// column count.
					strTemp += "\",\""; 
				}
				
				strTemp += Utilities.getUserCurrency(context) + " " + fillups[i].dblUnitPrice + "/" + context.getResources().getStringArray(R.array.volume_array)[vehicle.intVolumeType] + "\",\"";
				// Consumption is left blank for the first entry and for partial fills. Otherwise
				// the same odometer difference is passed to `getConsumptionRate` with the
				// vehicle's consumption and distance unit indexes.
				if (i == 0 || fillups[i].blnPartialFill) {
					strTemp += "\",\"";
				} else {
					Double distance = fillups[i].dblOdometer - fillups[i - 1].dblOdometer;
					strTemp += fillups[i].getConsumptionRate(vehicle.intConsumptionType,distance, vehicle.intDistanceType) + "\",\"";
				}
				// The description cell is followed by an empty cell, matching the cost rows'
				// trailing column.
				strTemp += fillups[i].description + "\",\"\"\r\n";
				writer.write(strTemp);
			}
		    
		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }

	/**
	 * Exports the eight statistics as label/value pairs, taking each value from the text currently
	 * shown in the report's views, so the report must be populated before this is called.
	 */
	public static String ExportReportStats(Report_Statistics report_stats) {
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        // The file name takes the date-range label exactly as displayed, so the name changes
	        // with whatever that label shows.
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_stats_" + report_stats.lblDateRange.getText().toString() + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    fileName = root + "/" + fileName;  // file path to save
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    
		    // Each row is a localized label cell and the view's current text; no header or date
		    // row is written.
		    writer.write("\"" + context.getResources().getString(R.string.stats_statsLargestFillup) + "\",\"" + report_stats.txtLargestFillup.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsSmallestFillup) + "\",\"" + report_stats.txtSmallestFillup.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsHighestFuelBill) + "\",\"" + report_stats.txtHighestFuelBill.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsSmallestFuelBill) + "\",\"" + report_stats.txtSmallestFuelBill.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsBestPrice) + "\",\"" + report_stats.txtBestFuelPrice.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsWorstPrice) + "\",\"" + report_stats.txtWorstFuelPrice.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsBestFuelEconomy) + "\",\"" + report_stats.txtBestFuelConsumption.getText().toString() + "\"\r\n");
			writer.write("\"" + context.getResources().getString(R.string.stats_statsWorstFuelEconomy) + "\",\"" + report_stats.txtWorstFuelConsumption.getText().toString() + "\"\r\n");		    		    
		    
		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }
	
	/**
	 * Writes twelve label/value rows from the totals report's visible text, using the `_totals_`
	 * suffix and the displayed date range in the file name.
	 */
	public static String ExportReportTotals(Report_Totals report_tot) {
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_totals_" + report_tot.lblDateRange.getText().toString() + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    fileName = root + "/" + fileName;  // file path to save
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    
		    // Row order is fixed: distance, fuel, cost and fill count, then each expense category,
		    // ending with "other".
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalDistance) + "\",\"" + report_tot.txtTotalDistance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalFuel) + "\",\"" + report_tot.txtTotalFuel.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalCost) + "\",\"" + report_tot.txtTotalCost.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalFills) + "\",\"" + report_tot.txtTotalFillups.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalAccessories) + "\",\"" + report_tot.txtTotalAccessory.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalFines) + "\",\"" + report_tot.txtTotalFines.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalInsurance) + "\",\"" + report_tot.txtTotalInsurance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalLicense) + "\",\"" + report_tot.txtTotalLicense.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalMaintenance) + "\",\"" + report_tot.txtTotalMaintenance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalParking) + "\",\"" + report_tot.txtTotalParking.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalRegistration) + "\",\"" + report_tot.txtTotalRegistration.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_totalOther) + "\",\"" + report_tot.txtTotalOther.getText().toString() + "\"\r\n");
		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }
	
	/**
	 * Writes eleven label/value rows from the averages report's visible text under the `_avg_`
	 * suffix; it has no fill-count row, unlike the totals export.
	 */
	public static String ExportReportAverages(Report_Averages report_avg) {
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_avg_" + report_avg.lblDateRange.getText().toString() + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    fileName = root + "/" + fileName;  // file path to save
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    
		    // Values are copied as displayed, including any units or currency symbols the report
		    // shows.
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgDistance) + "\",\"" + report_avg.txtAvgDistance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgFuel) + "\",\"" + report_avg.txtAvgFuel.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgCost) + "\",\"" + report_avg.txtAvgCost.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgAccessories) + "\",\"" + report_avg.txtAvgAccessory.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgFines) + "\",\"" + report_avg.txtAvgFines.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgInsurance) + "\",\"" + report_avg.txtAvgInsurance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgLicense) + "\",\"" + report_avg.txtAvgLicense.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgMaintenance) + "\",\"" + report_avg.txtAvgMaintenance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgParking) + "\",\"" + report_avg.txtAvgParking.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgRegistration) + "\",\"" + report_avg.txtAvgRegistration.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgOther) + "\",\"" + report_avg.txtAvgOther.getText().toString() + "\"\r\n");

		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }
	
	/**
	 * Writes a four-column comparison: label, first-period value, second-period value and
	 * difference. It uses the `_cpr_` suffix and the first date-range label in the file name.
	 */
	public static String ExportReportComparison(Report_Comparison report_comp) {
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        // Only `lblDateRange1_1` appears in the name, so two comparisons that share that label
	        // but differ in the other period write to the same file.
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_cpr_" + report_comp.lblDateRange1_1.getText().toString() + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    fileName = root + "/" + fileName;  // file path to save
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    
		    // The first header row holds the two date-range labels, with range 2 before range 1,
		    // and the localized difference heading in the last cell.
		    writer.write("\"" + context.getResources().getString(R.string.stats_avgOther) + "\",\"" + report_comp.lblDateRange2_1.getText().toString() + "\",\"" + report_comp.lblDateRange1_1.getText().toString() + "\",\"" +
		    			context.getResources().getString(R.string.report_difference) + "\"\r\n");
		    // The second header row puts the second line of each range label under the first, with
		    // empty first and last cells.
		    writer.write("\"\",\"" + report_comp.lblDateRange2_2.getText().toString() + "\",\"" + report_comp.lblDateRange1_2.getText().toString() + "\",\"" + "\"\r\n");
		    // a red difference value is written as negative
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseFuel) + "\",\"" + report_comp.txtFuel1.getText().toString() + "\",\"" + report_comp.txtFuel2.getText().toString() + "\",\"" + 
	    			(report_comp.txtFuelDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtFuelDiff.getText().toString() + "\"\r\n");
		    // Color is compared with `Color.RED` exactly, so any other text color, including a
		    // different red shade, is written without a sign. For example, a diff view showing
		    // "12.50" in red becomes "-12.50".
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseAccessories) + "\",\"" + report_comp.txtAccessories1.getText().toString() + "\",\"" + report_comp.txtAccessories2.getText().toString() + "\",\"" +
	    			(report_comp.txtAccessoriesDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtAccessoriesDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseFines) + "\",\"" + report_comp.txtFines1.getText().toString() + "\",\"" + report_comp.txtFines2.getText().toString() + "\",\"" +
	    			(report_comp.txtFinesDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtFinesDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseInsurance) + "\",\"" + report_comp.txtInsurance1.getText().toString() + "\",\"" + report_comp.txtInsurance2.getText().toString() + "\",\"" +
	    			(report_comp.txtInsuranceDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtInsuranceDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseLicense) + "\",\"" + report_comp.txtLicense1.getText().toString() + "\",\"" + report_comp.txtLicense2.getText().toString() + "\",\"" +
	    			(report_comp.txtLicenseDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtLicenseDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseMaintenance) + "\",\"" + report_comp.txtMaintenance1.getText().toString() + "\",\"" + report_comp.txtMaintenance2.getText().toString() + "\",\"" +
	    			(report_comp.txtMaintenanceDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtMaintenanceDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseParking) + "\",\"" + report_comp.txtParking1.getText().toString() + "\",\"" + report_comp.txtParking2.getText().toString() + "\",\"" +
	    			(report_comp.txtParkingDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtParkingDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseRegistration) + "\",\"" + report_comp.txtRegistration1.getText().toString() + "\",\"" + report_comp.txtRegistration2.getText().toString() + "\",\"" +
	    			(report_comp.txtRegistrationDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtRegistrationDiff.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseOther) + "\",\"" + report_comp.txtOther1.getText().toString() + "\",\"" + report_comp.txtOther2.getText().toString() + "\",\"" +
	    			(report_comp.txtOtherDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtOtherDiff.getText().toString() + "\"\r\n");
		    // The grand-total row applies the same red-to-minus rule and closes the twelve rows.
		    writer.write("\"" + context.getResources().getString(R.string.comparison_grandTotal) + "\",\"" + report_comp.txtTotal1.getText().toString() + "\",\"" + report_comp.txtTotal2.getText().toString() + "\",\"" +
	    			(report_comp.txtTotalDiff.getCurrentTextColor() == Color.RED ? "-" : "") + 
	    			report_comp.txtTotalDiff.getText().toString() + "\"\r\n");
	    			
		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }
	
	/**
	 * Writes nine expense-category rows (fuel first, "other" last) from the expenses report's
	 * visible text, with the `_exp_` suffix and the displayed date range in the file name.
	 */
	public static String ExportReportExpenses(Report_Expenses_Telerik report_expenses) {
		String fileName = "";
		try {
			File root = new File(Constants.FILES_CSV_DIRECTORY);
		    root.mkdirs(); // this will create folder.
		    
		    File exportFile = null;
		    
	        fileName = Utilities.getCurrentVehicleName(context).replace(" ", "_") + "_exp_" + report_expenses.lblDateRange.getText().toString() + ".csv";  // file path to save
		    exportFile = new File(root, fileName);
		    fileName = root + "/" + fileName;  // file path to save
		    exportFile.createNewFile();
		    FileWriter writer = new FileWriter(exportFile);
		    
		    // Each cell pairs a localized category label with the view's current text; the rows
		    // carry no date or total row.
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseFuel) + "\",\"" + report_expenses.txtFuel.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseAccessories) + "\",\"" + report_expenses.txtAccessories.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseFines) + "\",\"" + report_expenses.txtFines.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseInsurance) + "\",\"" + report_expenses.txtInsurance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseLicense) + "\",\"" + report_expenses.txtLicense.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseMaintenance) + "\",\"" + report_expenses.txtMaintenance.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseParking) + "\",\"" + report_expenses.txtParking.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseRegistration) + "\",\"" + report_expenses.txtRegistration.getText().toString() + "\"\r\n");
		    writer.write("\"" + context.getResources().getString(R.string.stats_expenseOther) + "\",\"" + report_expenses.txtOther.getText().toString() + "\"\r\n");
		    
		    writer.flush();
		    writer.close();
		    
		    File file = new File(fileName);
		    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		    Uri uri = Uri.fromFile(file);
		    intent.setData(uri);
		    context.sendBroadcast(intent);
		 }
		 catch(Exception e) {
			fileName = "";
		 }
		return fileName;
    }
}
