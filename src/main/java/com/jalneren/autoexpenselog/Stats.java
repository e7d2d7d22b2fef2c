/*
 * Computes a vehicle's expense and fuel statistics over a date range and keeps them as display
 * strings plus a few numeric totals. Each calculation reads the current vehicle from Utilities and
 * walks that vehicle's fill-up or cost records, keeping those dated between the start of
 * FromDate's day and ToDate, and writes its result into one or more public fields. Most methods
 * open their own DataBaseHelper and cursor and close them before returning. The full constructor
 * runs every calculation once, so the fields can be read straight after construction. Most methods
 * zero the hours, minutes and seconds of the caller's FromDate in place, so that Date object is
 * changed as a side effect.
 */
package com.jalneren.autoexpenselog;

import android.content.Context;
import android.database.Cursor;

import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.util.Date;

/**
 * Fields are read directly by callers; string fields start empty and numeric ones at zero until
 * the matching method has run.
 */
public class Stats {

	/**
	 * Sum of fuel cost and the eight cost types with the user's currency in front; set by
	 * TotalExpenses together with dblTotalExpenses.
	 */
	public String totalExpenses = "";

	/**
	 * Formatted consumption of the full fill-ups holding the record values; empty when the
	 * calculation throws.
	 */
	public String bestFuelEconomy = "";
	public String worstFuelEconomy = "";

	/**
	 * Unit price as currency, the amount, a slash and the volume unit name.
	 */
	public String highestPrice = "";
	public String lowestPrice = "";

	/**
	 * Unit price times quantity for the costliest and cheapest fill-up, in currency.
	 */
	public String largestFuelBill = "";
	public String smallestFuelBill = "";

	/**
	 * Fill-up quantity followed by the volume unit name.
	 */
	public String largestFillup = "";
	public String smallestFillup = "";

	/**
	 * Row count of the date-filtered fill-up query, as decimal text.
	 */
	public String numberOfFillups = "";

	/**
	 * Each is set by the method of the same name; the constructor calls them without averaging.
	 */
	public String totalFuelCost = "";
	public String totalFuel = "";
	public String totalDistance = "";

	/**
	 * One string per cost type, filled by TotalCostTypes according to the numeric cost type it is
	 * given.
	 */
	public String totalAccessories = "";
	public String totalFines = "";
	public String totalInsurance = "";
	public String totalLicense = "";
	public String totalMaintenance = "";
	public String totalParking = "";
	public String totalRegistration = "";
	public String totalOther = "";

	/**
	 * Numeric twin of totalFuelCost, written only by TotalFuelCost.
	 */
	public Double dblTotalFuelCost = 0.0;
	
	/**
	 * Numeric twins of the cost-type strings, written only by TotalCostTypes; TotalExpenses
	 * computes its own local copies and neither reads nor writes these.
	 */
	public Double dblTotalAccessories = 0.0;
	public Double dblTotalFines = 0.0;
	public Double dblTotalInsurance = 0.0;
	public Double dblTotalLicense = 0.0;
	public Double dblTotalMaintenance = 0.0;
	public Double dblTotalParking = 0.0;
	public Double dblTotalRegistration = 0.0;
	public Double dblTotalOther = 0.0;
	
	/**
	 * Numeric twin of totalExpenses, written only by TotalExpenses.
	 */
	public Double dblTotalExpenses = 0.0;
	
	/**
	 * Leaves every field at its starting value, so the caller must run the wanted calculation
	 * methods itself.
	 */
	public Stats(){
		
	}
	
	/**
	 * The order of the calls below does not change the results because each one re-reads the
	 * database; TotalExpenses does its own sums rather than using the cost-type fields set further
	 * down.
	 */
	public Stats(Context context, Date FromDate, Date ToDate) {

		// Moves FromDate to the start of its day in the default time zone, changing the caller's
		// object; ToDate is used as given, and both bounds are tested inclusively.
		FromDate.setHours(0);
		FromDate.setMinutes(0);
		FromDate.setSeconds(0);

		// Overall expenses
		TotalExpenses(context, FromDate, ToDate);

		// Best and worst share the same walk over the fill-ups; the private overloads do the work.
		BestFuelEconomy(context,  FromDate, ToDate);
		WorstFuelEconomy(context,  FromDate, ToDate);

		HighestPrice(context,  FromDate, ToDate);
		LowestPrice(context,  FromDate, ToDate);

		LargestFuelBill(context,  FromDate, ToDate);
		SmallestFuelBill(context,  FromDate, ToDate);

		LargestFillup(context,  FromDate, ToDate);
		SmallestFillup(context,  FromDate, ToDate);

		// One call per cost type; each fills its matching string and numeric field pair.
		TotalCostTypes(context, FromDate, ToDate, Cost.ACCESSORIES, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.FINES, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.INSURANCE, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.LICENSE, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.MAINTENANCE, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.OTHER, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.PARKING, false);
		TotalCostTypes(context, FromDate, ToDate, Cost.REGISTRATION, false);

		// Relies on FromDate having been moved to midnight above, since NumberOfFillups does not
		// do so itself.
		NumberOfFillups(context,  FromDate, ToDate);

		TotalFuelCost(context, FromDate, ToDate, false);
		TotalFuel(context, FromDate, ToDate, false);
		TotalDistance(context, FromDate, ToDate, false);
	}

	/**
	 * Sums fuel cost and the eight cost types through the static value helpers, each of which runs
	 * its own query, so nine database passes happen here; nothing is averaged.
	 */
	public void TotalExpenses(Context context, Date FromDate, Date ToDate) {
		
		// This local and those below shadow the fields of the same names; only dblTotalExpenses
		// and totalExpenses are copied to the object at the end.
		Double dblTotalExpenses = 0.0;

		// Repeated here so the method gives the same range when called on its own.
		FromDate.setHours(0);
		FromDate.setMinutes(0);
		FromDate.setSeconds(0);

		// Prep the output to look like currency.
		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");

		// The helpers return 0.0 on any failure, so a failed query lowers the total instead of
		// throwing.
		Double dblFuelCost = TotalFuelCostValue(context, FromDate, ToDate,
				false);

		Double dblTotalAccessories = TotalCostTypesValue(context, FromDate,
				ToDate, Cost.ACCESSORIES, false);
		Double dblTotalFines = TotalCostTypesValue(context, FromDate,
				ToDate, Cost.FINES, false);

		Double dblTotalInsurance = TotalCostTypesValue(context, FromDate,
				ToDate, Cost.INSURANCE, false);
		Double dblTotalLicense = TotalCostTypesValue(context, FromDate,
				ToDate, Cost.LICENSE, false);

		Double dblTotalMaintenance = TotalCostTypesValue(context, FromDate,
				ToDate, Cost.MAINTENANCE, false);
		Double dblTotalOther = TotalCostTypesValue(context, FromDate, ToDate,
				Cost.OTHER, false);

		Double dblTotalParking = TotalCostTypesValue(context, FromDate, ToDate,
				Cost.PARKING, false);
		Double dblTotalRegistration = TotalCostTypesValue(context, FromDate,
				ToDate, Cost.REGISTRATION, false);

		// Example: fuel 105.00, maintenance 80.00 and parking 15.00 with the rest zero gives
		// 200.00.
		dblTotalExpenses = dblFuelCost + dblTotalAccessories
				+ dblTotalFines + dblTotalInsurance + dblTotalLicense
				+ dblTotalMaintenance + dblTotalOther + dblTotalParking
				+ dblTotalRegistration;

		// Pattern 0.00 shows two decimals and no grouping, so 1234.5 becomes 1234.50 after the
		// currency text.
		String totalExpenses = Utilities.getUserCurrency(context)
				+ df.format(dblTotalExpenses);

		this.dblTotalExpenses = dblTotalExpenses;
		this.totalExpenses = totalExpenses;
	}

	/**
	 * Stores the result of the private overload called with override false.
	 */
	public void BestFuelEconomy(Context context, Date FromDate, Date ToDate) {
		this.bestFuelEconomy = BestFuelEconomy(context, FromDate, ToDate, false);
	}
	
	/**
	 * Walks full fill-ups in array order, measuring each against the odometer of the previous full
	 * fill-up, and keeps the one with the largest consumption value. Partial fills are skipped
	 * entirely, so the next full fill-up's distance spans them. For the six listed consumption
	 * types, or when override is true, the largest value is kept; otherwise the result comes from
	 * WorstFuelEconomy with override true, which takes its first branch at once, so the two call
	 * each other at most once.
	 */
	private String BestFuelEconomy(Context context, Date FromDate, Date ToDate, Boolean override) {
		Fillup curFillup = new Fillup(context);
		// Keeps the fill-up that set the record; stays the blank Fillup made above if none does.
		Fillup recFillup = curFillup;
		// Any value above -1 beats this start, so the first qualifying fill-up becomes the record.
		Double dblConsumptionRate = -1.0;

		// A last odometer of 0 means no earlier full fill-up has been seen; the delta keeps the
		// record holder's distance for formatting.
		Double dblOdometer = 0.0;
		Double dblLastOdometer = 0.0;
		Double dblOdometerDelta = 0.0;

		Double dblAverageConsumption = 0.0;

		String bestFuelEconomy = "";

		// Built outside the try, so a failure to load the vehicle reaches the caller rather than
		// giving an empty string.
		Vehicle curVehicle = new Vehicle(context,
				Utilities.getCurrentVehicleId(context));

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			Fillup[] fillups = curFillup.LoadByVehicleId(Utilities
					.getCurrentVehicleId(context));
			if (curVehicle.intConsumptionType == Constants.CONSUME_KM_PER_LITRE
					|| curVehicle.intConsumptionType == Constants.CONSUME_KM_PER_UK_GALLON
					|| curVehicle.intConsumptionType == Constants.CONSUME_KM_PER_US_GALLON
					|| curVehicle.intConsumptionType == Constants.CONSUME_MPG_UK || curVehicle.intConsumptionType == Constants.CONSUME_MILES_PER_LITRE
					|| curVehicle.intConsumptionType == Constants.CONSUME_MPG_US || override) {
				// Example: full fills at 1000, 1400 and 2300 with a partial at 1900 between the
				// last two give distances 400 and then 900; the first full fill has no earlier
				// odometer and never sets a record.
				for (Integer i = 0; i < fillups.length; i++) {

					curFillup = fillups[i];
					if (!curFillup.blnPartialFill) {

						// Read before the date test so that fill-ups before the range still supply
						// the starting odometer.
						dblOdometer = curFillup.dblOdometer;
						// Is the fillup in our date range?
						if (curFillup.lngDate >= FromDate.getTime()
								&& curFillup.lngDate <= ToDate.getTime()) {
							// Computed with the distance since the previous full fill-up; for the
							// first full fill-up that distance is its whole odometer reading,
							// which the guard below keeps out of the record.
							dblAverageConsumption = curFillup
									.getConsumptionRateValue(
											curVehicle.intConsumptionType,
											dblOdometer - dblLastOdometer);
							if (dblAverageConsumption > dblConsumptionRate) {
								// A record needs an earlier full fill-up; without one the distance
								// would be the raw odometer reading.
								if (dblLastOdometer > 0) {
									dblOdometerDelta = dblOdometer
											- dblLastOdometer;
									dblLastOdometer = dblOdometer;
									dblConsumptionRate = dblAverageConsumption;
									recFillup = curFillup;
								}
							}
						}
						// Updated for every full fill-up, in range or not, so the next one
						// measures from here.
						dblLastOdometer = dblOdometer;
					}
				}

				// Formatted with the quantity of the fill-up that set the record. With none,
				// 0 over 0 gives an empty string, as does any exception.
				bestFuelEconomy = recFillup.getConsumptionRate(
						curVehicle.intConsumptionType, dblOdometerDelta,
						curVehicle.intDistanceType);
			} else {
				// For other consumption types the roles swap: the lowest value found by the worst
				// routine is reported as best.
				bestFuelEconomy = WorstFuelEconomy(context, FromDate, ToDate,
						true);
			}
		} catch (Exception ex) {
			// Any exception in loading or formatting leaves the result empty.
			bestFuelEconomy = "";
		}

		return bestFuelEconomy;
	}

	/**
	 * Stores the result of the private overload called with override false.
	 */
	public void WorstFuelEconomy(Context context, Date FromDate, Date ToDate) {
		this.worstFuelEconomy = WorstFuelEconomy(context, FromDate, ToDate, false);
	}
	
	/**
	 * Mirror of the best routine that keeps the smallest consumption value instead; for
	 * consumption types outside the listed six it calls BestFuelEconomy with override true, which
	 * reports the largest value.
	 */
	private String WorstFuelEconomy(Context context, Date FromDate, Date ToDate, Boolean override) {
		Fillup curFillup = new Fillup(context);
		Fillup recFillup = curFillup;
		// -1 is a sentinel for no record yet and is tested explicitly below, since a measured
		// value would otherwise have to be below it.
		Double dblConsumptionRate = -1.0;

		Double dblOdometer = 0.0;
		Double dblLastOdometer = 0.0;
		Double dblOdometerDelta = 0.0;

		Double dblAverageConsumption = 0.0;

		String worstFuelEconomy = "";

		try {
			// Unlike the best routine, the vehicle is loaded inside the try, so a failure here
			// gives an empty string.
			Vehicle curVehicle = new Vehicle(context,
					Utilities.getCurrentVehicleId(context));

			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			Fillup[] fillups = curFillup.LoadByVehicleId(Utilities
					.getCurrentVehicleId(context));
			if (curVehicle.intConsumptionType == Constants.CONSUME_KM_PER_LITRE
					|| curVehicle.intConsumptionType == Constants.CONSUME_KM_PER_UK_GALLON
					|| curVehicle.intConsumptionType == Constants.CONSUME_KM_PER_US_GALLON
					|| curVehicle.intConsumptionType == Constants.CONSUME_MPG_UK || curVehicle.intConsumptionType == Constants.CONSUME_MILES_PER_LITRE
					|| curVehicle.intConsumptionType == Constants.CONSUME_MPG_US || override) {
				for (Integer i = 0; i < fillups.length; i++) {

					curFillup = fillups[i];
					if (!curFillup.blnPartialFill) {
						dblOdometer = curFillup.dblOdometer;
						// Is the fillup in our date range?
						if (curFillup.lngDate >= FromDate.getTime()
								&& curFillup.lngDate <= ToDate.getTime()) {

							dblAverageConsumption = curFillup
									.getConsumptionRateValue(
											curVehicle.intConsumptionType,
											dblOdometer - dblLastOdometer);
							// The sentinel test lets the first qualifying fill-up become the
							// record; after that only a strictly smaller value replaces it, so
							// ties keep the earlier fill-up.
							if (dblAverageConsumption < dblConsumptionRate
									|| dblConsumptionRate == -1) {
								// Same guard as the best routine: the first full fill-up seen has
								// no distance to measure.
								if (dblLastOdometer > 0) {
									dblOdometerDelta = dblOdometer
											- dblLastOdometer;
									dblLastOdometer = dblOdometer;
									dblConsumptionRate = dblAverageConsumption;
									recFillup = curFillup;
								}
							}
						}
						// Advances the base odometer for every full fill-up, including ones
						// outside the date range.
						dblLastOdometer = dblOdometer;
					}
				}

				// With no record this formats the blank fill-up with a zero distance, as in the
				// best routine.
				worstFuelEconomy = recFillup.getConsumptionRate(
						curVehicle.intConsumptionType, dblOdometerDelta,
						curVehicle.intDistanceType);
			} else {
				// Reports the largest value as worst for consumption types not in the list.
				worstFuelEconomy = BestFuelEconomy(context, FromDate, ToDate,
						true);
			}
		} catch (Exception ex) {
			// Any exception leaves the result empty.
			worstFuelEconomy = "";
		}

		return worstFuelEconomy;
	}

	/**
	 * Scans every fill-up of the current vehicle and keeps the highest unit price among those in
	 * range; with none in range the price stays 0 and prints as 0.00.
	 */
	public void HighestPrice(Context context, Date FromDate, Date ToDate) {
		Double dblHighestPrice = 0.0;
		String highestPrice = "";

		// Get all the fillups for this vehicle.
		DataBaseHelper db = new DataBaseHelper(context);
		// Database and cursor are opened outside the try, so a failure here reaches the caller.
		db.openDataBase();

		Cursor crsFillups = db.getFillupByVehicleId(Utilities
				.getCurrentVehicleId(context));
		Fillup curFillup;

		// Row count is read once; the loop advances the cursor itself rather than testing the
		// result of moveToNext.
		Integer intCount = crsFillups.getCount();

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();
				for (int i = 0; i < intCount; i++) {
					// One Fillup load per row, by the id in cursor column 0; the tests then read
					// the loaded fields, not the cursor's columns.
					curFillup = new Fillup(context,
							crsFillups.getInt(0));

					// Is the fillup in our date range?
					if (curFillup.lngDate >= FromDate.getTime()
							&& curFillup.lngDate <= ToDate.getTime())

						// Is the current fillup more than what we have?
						if (curFillup.dblUnitPrice > dblHighestPrice)
							dblHighestPrice = curFillup.dblUnitPrice;

					// Sits outside both ifs, so the cursor advances on every row whatever the
					// tests give.
					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			Vehicle vehicle = new Vehicle(context,
					Utilities.getCurrentVehicleId(context));
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
			// Example: a highest price of 1.459 formats as 1.46, giving currency, 1.46, a slash
			// and the unit name from volume_array at the vehicle's volume type.
			highestPrice = Utilities.getUserCurrency(context)
					+ df.format(dblHighestPrice)
					+ "/"
					+ context.getResources().getStringArray(
							R.array.volume_array)[vehicle.intVolumeType];
		} catch (Exception ex) {
			// Fallback has no currency or unit.
			highestPrice = "0.00";
		}

		this.highestPrice = highestPrice;
	}

	/**
	 * Finds the lowest unit price among in-range fill-ups with the same row-by-row scan as
	 * HighestPrice, but with all the work inside the try.
	 */
	public void LowestPrice(Context context, Date FromDate, Date ToDate) {
		// 0 doubles as not yet set; the comparison below relies on it.
		Double dblLowestPrice = 0.0;
		String lowestPrice = "";

		try {
			// Get all the fillups for this vehicle.
			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			Cursor crsFillups = db.getFillupByVehicleId(Utilities
					.getCurrentVehicleId(context));
			Fillup curFillup;

			Integer intCount = crsFillups.getCount();

			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();
				// The first in-range row replaces the starting 0 through the zero test, and the
				// row-index test lets row 0 do the same when in range; later rows replace it only
				// when cheaper, so in-range prices 1.50 then 1.40 leave 1.40.
				for (int i = 0; i < intCount; i++) {
					curFillup = new Fillup(context,
							crsFillups.getInt(0));

					// Is the fillup in our date range?
					if (curFillup.lngDate >= FromDate.getTime()
							&& curFillup.lngDate <= ToDate.getTime())

						// Is the current fillup less than what we have?
						if (curFillup.dblUnitPrice < dblLowestPrice || i == 0
								|| dblLowestPrice == 0)
							dblLowestPrice = curFillup.dblUnitPrice;
					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			Vehicle vehicle = new Vehicle(context,
					Utilities.getCurrentVehicleId(context));
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
			lowestPrice = Utilities.getUserCurrency(context)
					+ df.format(dblLowestPrice)
					+ "/"
					+ context.getResources().getStringArray(
							R.array.volume_array)[vehicle.intVolumeType];
		} catch (Exception ex) {
			// Fallback has no currency or unit.
			lowestPrice = "0.00";
		}

		this.lowestPrice = lowestPrice;
	}

	/**
	 * Finds the largest bill, unit price times quantity, among in-range fill-ups; there is no try,
	 * so database or formatting failures reach the caller. Example: 40 units at 1.50 give 60.00.
	 */
	public void LargestFuelBill(Context context, Date FromDate, Date ToDate) {
		Double dblLargestFuelBill = 0.0;
		String largestFuelBill = "";

		// Get all the fillups for this vehicle.
		DataBaseHelper db = new DataBaseHelper(context);
		db.openDataBase();

		Cursor crsFillups = db.getFillupByVehicleId(Utilities
				.getCurrentVehicleId(context));
		Fillup curFillup;

		Integer intCount = crsFillups.getCount();

		FromDate.setHours(0);
		FromDate.setMinutes(0);
		FromDate.setSeconds(0);

		if (crsFillups.getCount() > 0) {
			crsFillups.moveToFirst();
			for (int i = 0; i < intCount; i++) {
				curFillup = new Fillup(context,
						crsFillups.getInt(0));

				// Is the fillup in our date range?
				if (curFillup.lngDate >= FromDate.getTime()
						&& curFillup.lngDate <= ToDate.getTime())

					// Is the current fillup more than what we have?
					if ((curFillup.dblUnitPrice * curFillup.dblQuantity) > dblLargestFuelBill)
						dblLargestFuelBill = (curFillup.dblUnitPrice * curFillup.dblQuantity);
				// Advances on every row, matched or not.
				crsFillups.moveToNext();
			}
		}

		crsFillups.close();
		db.close();

		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
		// Carries the currency prefix but no unit; with nothing in range it shows currency and
		// 0.00.
		largestFuelBill = Utilities.getUserCurrency(context)
				+ df.format(dblLargestFuelBill);
		this.largestFuelBill = largestFuelBill;
	}

	/**
	 * Smallest bill by the same price-times-quantity product, using the zero-as-unset start of
	 * LowestPrice.
	 */
	public void SmallestFuelBill(Context context, Date FromDate, Date ToDate) {
		Double dblSmallestFuelBill = 0.0;
		String smallestFuelBill = "";

		try {
			// Get all the fillups for this vehicle.
			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			Cursor crsFillups = db.getFillupByVehicleId(Utilities
					.getCurrentVehicleId(context));
			Fillup curFillup;

			Integer intCount = crsFillups.getCount();

			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();
				// The first in-range row replaces the starting 0, later rows only when lower, so
				// bills of 60.00 then 45.00 leave 45.00.
				for (int i = 0; i < intCount; i++) {
					curFillup = new Fillup(context,
							crsFillups.getInt(0));

					// Is the fillup in our date range?
					if (curFillup.lngDate >= FromDate.getTime()
							&& curFillup.lngDate <= ToDate.getTime())

						// Is the current fillup less than what we have?
						if ((curFillup.dblUnitPrice * curFillup.dblQuantity) < dblSmallestFuelBill
								|| i == 0 || dblSmallestFuelBill == 0)
							dblSmallestFuelBill = (curFillup.dblUnitPrice * curFillup.dblQuantity);
					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
			smallestFuelBill = Utilities.getUserCurrency(context)
					+ df.format(dblSmallestFuelBill);
		} catch (Exception ex) {
			// Fallback text is 0.0 without currency.
			smallestFuelBill = "0.0";
		}

		this.smallestFuelBill = smallestFuelBill;
	}

	/**
	 * Largest quantity among in-range fill-ups. Only the comparison is guarded per row, so a
	 * failure there skips that row and the scan goes on; failures in the database calls, the
	 * Fillup load or the formatting reach the caller.
	 */
	public void LargestFillup(Context context, Date FromDate, Date ToDate) {
		Double dblLargestFillup = 0.0;
		String largestFillup = "";

		// Get all the fillups for this vehicle.
		DataBaseHelper db = new DataBaseHelper(context);
		db.openDataBase();

		Cursor crsFillups = db.getFillupByVehicleId(Utilities
				.getCurrentVehicleId(context));
		Fillup curFillup;

		Integer intCount = crsFillups.getCount();

		FromDate.setHours(0);
		FromDate.setMinutes(0);
		FromDate.setSeconds(0);

		if (crsFillups.getCount() > 0) {
			crsFillups.moveToFirst();
			for (int i = 0; i < intCount; i++) {
				curFillup = new Fillup(context,
						crsFillups.getInt(0));
				try {
					// Is the fillup in our date range?
					if (curFillup.lngDate >= FromDate.getTime()
							&& curFillup.lngDate <= ToDate.getTime())

						// Is the current fillup more than what we have?
						if (curFillup.dblQuantity > dblLargestFillup)
							dblLargestFillup = curFillup.dblQuantity;
				} catch (Exception ex) {

				}
				// Outside the per-row try so the cursor still advances after a swallowed error.
				crsFillups.moveToNext();
			}
		}

		crsFillups.close();
		db.close();

		Vehicle vehicle = new Vehicle(context,
				Utilities.getCurrentVehicleId(context));
		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
		// Quantity, a space, then the unit name, for example 42.50 followed by the volume name.
		largestFillup = df.format(dblLargestFillup) + " "
				+ context.getResources().getStringArray(
						R.array.volume_array)[vehicle.intVolumeType];

		this.largestFillup = largestFillup;
	}

	/**
	 * Smallest quantity with the zero-as-unset start; all work is inside a try whose handler
	 * builds its own fallback.
	 */
	public void SmallestFillup(Context context, Date FromDate, Date ToDate) {
		Double dblSmallestFillup = 0.0;
		String smallestFillup = "";

		try {
			// Get all the fillups for this vehicle.
			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			Cursor crsFillups = db.getFillupByVehicleId(Utilities
					.getCurrentVehicleId(context));
			Fillup curFillup;

			Integer intCount = crsFillups.getCount();

			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();
				// The first in-range row replaces the starting 0, later rows only when smaller.
				for (int i = 0; i < intCount; i++) {
					curFillup = new Fillup(context,
							crsFillups.getInt(0));

					// Is the fillup in our date range?
					if (curFillup.lngDate >= FromDate.getTime()
							&& curFillup.lngDate <= ToDate.getTime())

						// Is the current fillup less than what we have?
						if (curFillup.dblQuantity < dblSmallestFillup || i == 0
								|| dblSmallestFillup == 0)
							dblSmallestFillup = curFillup.dblQuantity;
					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			Vehicle vehicle = new Vehicle(context,
					Utilities.getCurrentVehicleId(context));
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");
			smallestFillup = df.format(dblSmallestFillup) + " "
					+ context.getResources().getStringArray(
							R.array.volume_array)[vehicle.intVolumeType];
		} catch (Exception ex) {
			// Fallback joins 0.00 and the unit name with no space and loads the vehicle again; an
			// exception from that load reaches the caller.
			smallestFillup = "0.00" + context.getResources().getStringArray(
					R.array.volume_array)[new Vehicle(context,
					Utilities.getCurrentVehicleId(context)).intVolumeType];
		}

		this.smallestFillup = smallestFillup;
	}

	/**
	 * Static so TotalExpenses can get a raw number without touching fields. Sums dblCost of every
	 * cost of the given type dated in range; with Average true it divides by the number matched.
	 * No match gives 0.0, and so does any exception.
	 */
	public static Double TotalCostTypesValue(Context context, Date FromDate, Date ToDate,
			Integer CostType, Boolean Average) {
		Double dblValue = 0.0;
		// Counts matched costs for the average; stays 0 when none match, which skips the division.
		int i = 0;

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			// Specific cost type.
			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			Cursor crsCost = db.getCostByVehicleId(Utilities.getCurrentVehicleId(context));
			int intCount = crsCost.getCount();

			Cost curCost;

			if (crsCost.getCount() > 0) {
				crsCost.moveToFirst();

				i = 0;
				for (int intRow = 0; intRow < intCount; intRow++) {
					// Type and date are both tested on the Cost loaded by the id in column 0; the
					// query itself returns every cost of the vehicle.
					curCost = new Cost(context, crsCost.getInt(0));
					if (curCost.lngDate >= FromDate.getTime()
							&& curCost.lngDate <= ToDate.getTime()
							&& curCost.intCostType == CostType) {
						dblValue += curCost.dblCost;
						i++;
					}

					crsCost.moveToNext();
				}
			}

			crsCost.close();
			db.close();

			// Example: costs of 30 and 50 of the type give 80, or 40 when averaged.
			if (Average == true && i > 0)
				dblValue = dblValue / i;

		} catch (Exception ex) {
			dblValue = 0.0;
		}

		return dblValue;
	}

	/**
	 * Same sum and optional average as TotalCostTypesValue but without a try, then formatted as
	 * currency and stored in the field pair chosen by the numeric cost type.
	 */
	public void TotalCostTypes(Context context, Date FromDate, Date ToDate, Integer CostType,
			Boolean Average) {
		String totalCost = "";
		Double dblTotalCost = 0.0;
		int i = 0;

		FromDate.setHours(0);
		FromDate.setMinutes(0);
		FromDate.setSeconds(0);

		// Specific cost type.
		DataBaseHelper db = new DataBaseHelper(context);
		db.openDataBase();

		Cursor crsCost = db.getCostByVehicleId(Utilities.getCurrentVehicleId(context));
		int intCount = crsCost.getCount();

		Cost curCost;

		if (crsCost.getCount() > 0) {
			crsCost.moveToFirst();

			i = 0;
			for (int intRow = 0; intRow < intCount; intRow++) {
				curCost = new Cost(context, crsCost.getInt(0));
				if (curCost.lngDate >= FromDate.getTime()
						&& curCost.lngDate <= ToDate.getTime()
						&& curCost.intCostType == CostType) {
					dblTotalCost += curCost.dblCost;
					i++;
				}

				crsCost.moveToNext();
			}
		}

		crsCost.close();
		db.close();

		java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");

		// Divides by matched costs only; with none matched the zero total is kept.
		if (Average == true && i > 0)
			dblTotalCost = dblTotalCost / i;
		totalCost = Utilities.getUserCurrency(context) + df.format(dblTotalCost);

		// Number to field mapping: 0 accessories, 1 fines, 2 insurance, 3 license, 4 maintenance,
		// 5 parking, 6 registration, 7 other; any other number leaves all fields unchanged.
		if (CostType == 0) {
			this.totalAccessories = totalCost;
			this.dblTotalAccessories = dblTotalCost;
		} else if (CostType == 1) {
			this.totalFines = totalCost;
			this.dblTotalFines = dblTotalCost;
		} else if (CostType == 2) {
			this.totalInsurance = totalCost;
			this.dblTotalInsurance = dblTotalCost;
		} else if (CostType == 3) {
			this.totalLicense = totalCost;
			this.dblTotalLicense = dblTotalCost;
		} else if (CostType == 4) {
			this.totalMaintenance = totalCost;
			this.dblTotalMaintenance = dblTotalCost;
		} else if (CostType == 7) {
			this.totalOther = totalCost;
			this.dblTotalOther = dblTotalCost;
		} else if (CostType == 5) {
			this.totalParking = totalCost;
			this.dblTotalParking = dblTotalCost;
		} else if (CostType == 6) {
			this.totalRegistration = totalCost;
			this.dblTotalRegistration = dblTotalCost;
		}
	}

	/**
	 * Counts fill-ups through the query overload that takes the date range, so no per-row date
	 * test is needed; FromDate is used as passed, with no truncation here.
	 */
	public void NumberOfFillups(Context context, Date FromDate, Date ToDate) {
		String numberOfFillups = "";
		Integer intNumberOfFillups = 0;

		DataBaseHelper db = new DataBaseHelper(context);
		db.openDataBase();

		Cursor crsFillups = db.getFillupByVehicleId(Utilities.getCurrentVehicleId(context),
				FromDate, ToDate);

		// Read before closing; close errors are then ignored since the count is already in hand.
		intNumberOfFillups = crsFillups.getCount();

		try {
			crsFillups.close();
			db.close();
		} catch (Exception ex) {

		}

		numberOfFillups = intNumberOfFillups.toString();
		this.numberOfFillups = numberOfFillups;
	}

	/**
	 * Sums, per in-range row of the date-filtered fill-up query, the product of cursor columns 4
	 * and 6, reading the cursor directly rather than loading Fillup objects. With Average true it
	 * divides by the rows matched; any exception gives 0.0.
	 */
	public static Double TotalFuelCostValue(Context context, Date FromDate, Date ToDate, Boolean Average) {
		Double dblValue = 0.0;
		int i = 0;

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			// Find all fillups for this vehicle during this time
			// period.
			Cursor crsFillups = db.getFillupByVehicleId(
					Utilities.getCurrentVehicleId(context), FromDate, ToDate);
			int intCount = crsFillups.getCount();

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();

				intCount = crsFillups.getCount();
				// Column 1 is tested against the same millisecond bounds even though the query
				// already takes the range, so a row must pass both to count.
				for (int intRow = 0; intRow < intCount; intRow++) {
					// Is the fillup in our date range?
					if (crsFillups.getLong(1) >= FromDate.getTime()
							&& crsFillups.getLong(1) <= ToDate.getTime()) {
						// Example: rows giving 60.00 and 45.00 total 105.00, or 52.50 averaged
						// over two rows.
						dblValue += (crsFillups.getDouble(4) * crsFillups
								.getDouble(6));
						i++;
					}

					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			if (Average == true && i > 0)
				dblValue = dblValue / i;
		} catch (Exception ex) {
			dblValue = 0.0;
		}

		return dblValue;
	}

	/**
	 * Instance version of TotalFuelCostValue that also formats the result as currency and sets
	 * both fuel-cost fields.
	 */
	public void TotalFuelCost(Context context, Date FromDate, Date ToDate, Boolean Average) {
		String totalFuelCost = "";
		Double dblTotalFuelCost = 0.0;
		int i = 0;

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			// Find all fillups for this vehicle during this time
			// period.
			Cursor crsFillups = db.getFillupByVehicleId(
					Utilities.getCurrentVehicleId(context), FromDate, ToDate);
			int intCount = crsFillups.getCount();

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();

				intCount = crsFillups.getCount();
				for (int intRow = 0; intRow < intCount; intRow++) {
					// Is the fillup in our date range?
					if (crsFillups.getLong(1) >= FromDate.getTime()
							&& crsFillups.getLong(1) <= ToDate.getTime()) {
						dblTotalFuelCost += (crsFillups.getDouble(4) * crsFillups
								.getDouble(6));
						i++;
					}

					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			if (Average == true && i > 0)
				dblTotalFuelCost = dblTotalFuelCost / i;

			// Prep the output to look like currency.
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");

			totalFuelCost = Utilities.getUserCurrency(context)
					+ df.format(dblTotalFuelCost);
		} catch (Exception ex) {
			// Fallback text has no currency; the numeric value is reset to 0.0 so both fields
			// agree.
			totalFuelCost = "0.00";
			dblTotalFuelCost = 0.0;
		}

		this.dblTotalFuelCost = dblTotalFuelCost;
		this.totalFuelCost = totalFuelCost;
	}

	/**
	 * Sums cursor column 4 over in-range rows of the date-filtered query and appends the volume
	 * unit; with Average true it is the mean per matched fill-up.
	 */
	public void TotalFuel(Context context, Date FromDate, Date ToDate, Boolean Average) {
		String totalFuel = "";
		Double dblTotalFuel = 0.0;
		int i = 0;

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			// Find all fillups for this vehicle during this time
			// period.
			Cursor crsFillups = db.getFillupByVehicleId(
					Utilities.getCurrentVehicleId(context), FromDate, ToDate);
			int intCount = crsFillups.getCount();

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();

				intCount = crsFillups.getCount();
				for (int intRow = 0; intRow < intCount; intRow++) {
					// Is the fillup in our date range?
					if (crsFillups.getLong(1) >= FromDate.getTime()
							&& crsFillups.getLong(1) <= ToDate.getTime()) {
						dblTotalFuel += crsFillups
								.getDouble(4);
						i++;
					}

					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			// Loaded after the database is closed, only for its volume type.
			Vehicle vehicle = new Vehicle(context,
					Utilities.getCurrentVehicleId(context));

			if (Average == true && i > 0)
				dblTotalFuel = dblTotalFuel / i;

			// Format to two decimals with the volume unit.
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");

			totalFuel = df.format(dblTotalFuel)
					+ " "
					+ context.getResources().getStringArray(
							R.array.volume_array)[vehicle.intVolumeType];
		} catch (Exception ex) {
			// Fallback has no unit.
			totalFuel = "0.00";
		}

		this.totalFuel = totalFuel;
	}

	/**
	 * Adds up gains in cursor column 2, read as the odometer, between consecutive rows of all the
	 * vehicle's fill-ups, counting a gain only when the later row is in range; unlike the economy
	 * routines, partial fills are not skipped.
	 */
	public void TotalDistance(Context context, Date FromDate, Date ToDate, Boolean Average) {
		String totalDistance = "";
		Double dblTotalDistance = 0.0;
		Double dblLastOdometer = 0.0;
		int i = 0;

		try {
			FromDate.setHours(0);
			FromDate.setMinutes(0);
			FromDate.setSeconds(0);

			DataBaseHelper db = new DataBaseHelper(context);
			db.openDataBase();

			// Find all fillups for this vehicle; earlier ones give the
			// starting odometer.
			Cursor crsFillups = db.getFillupByVehicleId(
					Utilities.getCurrentVehicleId(context));
			// The unfiltered query is needed because the first in-range row measures from the row
			// before it, which may lie before FromDate.
			int intCount = crsFillups.getCount();

			if (crsFillups.getCount() > 0) {
				crsFillups.moveToFirst();

				intCount = crsFillups.getCount();
				for (int intRow = 0; intRow < intCount; intRow++) {
					// Is the fillup in our date range?
					if (crsFillups.getLong(1) >= FromDate.getTime()
							&& crsFillups.getLong(1) <= ToDate.getTime()) {
						// Row 0 has no earlier odometer, so it adds nothing even when in range.
						if (intRow > 0)
							dblTotalDistance += (crsFillups
									.getDouble(2) - dblLastOdometer);
						i++;
					}

					// Set for every row, in range or not. Example: odometers 1000 before the
					// range, then 1400 and 1900 in range, add 400 and 500 for 900, or 450 averaged
					// over the two in-range rows.
					dblLastOdometer = crsFillups
							.getDouble(2);
					crsFillups.moveToNext();
				}
			}

			crsFillups.close();
			db.close();

			Vehicle vehicle = new Vehicle(context,
					Utilities.getCurrentVehicleId(context));

			if (Average == true && i > 0)
				dblTotalDistance = dblTotalDistance / i;

			// Format to two decimals with the distance unit.
			java.text.DecimalFormat df = new java.text.DecimalFormat("0.00");

			// Uses distances_array indexed by the vehicle's distance type, where the other methods
			// use volume_array.
			totalDistance = df.format(dblTotalDistance)
					+ " "
					+ context.getResources().getStringArray(
							R.array.distances_array)[vehicle.intDistanceType];
		} catch (Exception ex) {
			// Fallback has no unit.
			totalDistance = "0.00";
		}

		this.totalDistance = totalDistance;
	}

}
