/*
 * Shows a side-by-side expense report for two date ranges, with a difference column for each cost
 * category. onCreateView wires up the two range spinners and starts a background thread. That
 * thread computes totals for the current month and for the same span one year earlier, then posts
 * a message; its handler, on the UI thread, fills the spinners and text views and replaces the
 * progress bar with the report. After that, spinner selections and date-picker callbacks rewrite
 * the shared start and end Date fields, rebuild the two Stats objects and reload the views. The
 * options menu switches vehicle, exports and shares the report, or returns to the main menu.
 */
package com.jalneren.autoexpenselog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;

/**
 * Range 1 is the primary range chosen in the first spinner. Range 2 is the comparison range chosen
 * in the second spinner.
 */
public class Report_Comparison extends Fragment {
	
	/**
	 * lblDateRange1_1 and lblDateRange2_1 show the starts of ranges 1 and 2 with a trailing dash.
	 * lblDateRange1_2 and lblDateRange2_2 show the matching end dates.
	 */
	TextView lblDateRange1_1, lblDateRange2_1,lblDateRange1_2, lblDateRange2_2;
	/**
	 * date is a scratch value shared by every picker: it seeds the dialog and collects the picked
	 * day before being cloned into one of the four range bounds. setDateLabels and both refresh
	 * methods read those bounds.
	 */
	Date date,startDate1,endDate1,startDate2,endDate2;
	/**
	 * Lets only the first start-date callback after a dual picker opens go on to the end-date
	 * picker. Both dual openers set it back to true.
	 */
	Boolean blnInit = true;
	/**
	 * blnStart and blnStart2 stay true until each spinner's first selection event, caused by
	 * setting its adapter, has been consumed.
	 */
	Boolean blnStart = true;
	Boolean blnStart2 = true;
	Spinner spnDateRange1, spnDateRange2;

	/**
	 * stats1 holds totals for range 1 and stats2 for range 2. Each exposes formatted strings for
	 * display and doubles for the difference arithmetic.
	 */
	Stats stats1, stats2;
	View v;
	Context con;
	/**
	 * Built in onCreateView on the UI thread, so the loader thread's message is handled on the UI
	 * thread, where views may be changed.
	 */
	Handler myHandler ;
	
	SharedPreferences settings;

    LinearLayout llProgressBar,llReport;

    /**
     * Request code sent with the storage permission request so the result can be matched to it.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

	/**
	 * Views ending in 1 show range 2 (stats2), views ending in 2 show range 1 (stats1), and the
	 * Diff views show the absolute gap between the two.
	 */
	TextView 	txtFuel1,txtAccessories1,txtFines1,txtInsurance1,txtLicense1,txtMaintenance1,txtParking1,txtRegistration1,txtOther1,txtTotal1,
				txtFuel2,txtAccessories2,txtFines2,txtInsurance2,txtLicense2,txtMaintenance2,txtParking2,txtRegistration2,txtOther2,txtTotal2,
				txtFuelDiff,txtAccessoriesDiff,txtFinesDiff,txtInsuranceDiff,txtLicenseDiff,txtMaintenanceDiff,txtParkingDiff,txtRegistrationDiff,txtOtherDiff,txtTotalDiff
				;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.report_comparison, container, false);
		
		// Kept in a field because the loader thread and later callbacks use it to build Stats
		// objects and to read resources and settings.
		con = getActivity().getBaseContext();
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
		
		llProgressBar = (LinearLayout) v.findViewById(R.id.llProgressBar);
		llReport = (LinearLayout) v.findViewById(R.id.llReport);
		
		spnDateRange1 = (Spinner) v.findViewById(R.id.spnDateRange1);
		spnDateRange2 = (Spinner) v.findViewById(R.id.spnDateRange2);
		
		spnDateRange1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	// setDates also rewrites the comparison bounds while spinner 2 is on the
		    	// prior-year period, so the two ranges stay exactly one year apart.
		    	setDates(position);
	        	// The first selection event comes from setting the adapter in loadSpinners. By
	        	// then the background thread has already filled stats1 for the current month,
	        	// which is also position 0, so the reload is skipped once for that position.
	        	if(!blnStart || position != Constants.COMPARISON1_MTD) {
		    		Refresh();
		    		loadCosts();
	    		}
	    		blnStart = false;
	    		
	    		// In prior-year mode the comparison totals are derived from range 1, so they are
	    		// rebuilt on every range-1 event, including the initial one.
	    		if(spnDateRange2.getSelectedItemPosition() == Constants.COMPARISON2_PRIOR_YEAR_PERIOD) {
		        	refreshComparison();
		        	loadComparisonCosts();
	    		}
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {

		    }

		});
		
		spnDateRange2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		    	
		    	// The initial event at position 0 is skipped so the comparison built by the
		    	// background thread, the current month one year earlier, is not replaced on load.
		    	if(!blnStart2 || position != Constants.COMPARISON2_PRIOR_YEAR_PERIOD) {
		    		// Custom choices open a picker and return at once, so the refresh below runs
		    		// with the previous start date. The picker's listener refreshes again once a
		    		// day is chosen.
		    		setComparisonDates(position);
		        	refreshComparison();
		        	loadComparisonCosts();
	    		}
	    		blnStart2 = false;
		    	
		    }

		    @Override
		    public void onNothingSelected(AdapterView<?> parentView) {

		    }

		});
		
		lblDateRange1_1 = (TextView) v.findViewById(R.id.lblDateRange1_1);
		lblDateRange2_1 = (TextView) v.findViewById(R.id.lblDateRange2_1);
		lblDateRange1_2 = (TextView) v.findViewById(R.id.lblDateRange1_2);
		lblDateRange2_2 = (TextView) v.findViewById(R.id.lblDateRange2_2);
		
		txtFuel1 = (TextView) v.findViewById(R.id.txtFuel1);
		txtFuel2 = (TextView) v.findViewById(R.id.txtFuel2);
		txtFuelDiff = (TextView) v.findViewById(R.id.txtFuelDiff);
		
		txtAccessories1 = (TextView) v.findViewById(R.id.txtAccessories1);
		txtAccessories2 = (TextView) v.findViewById(R.id.txtAccessories2);
		txtAccessoriesDiff = (TextView) v.findViewById(R.id.txtAccessoriesDiff);
		
		txtFines1 = (TextView) v.findViewById(R.id.txtFines1);
		txtFines2 = (TextView) v.findViewById(R.id.txtFines2);
		txtFinesDiff = (TextView) v.findViewById(R.id.txtFinesDiff);
		
		txtInsurance1 = (TextView) v.findViewById(R.id.txtInsurance1);
		txtInsurance2 = (TextView) v.findViewById(R.id.txtInsurance2);
		txtInsuranceDiff = (TextView) v.findViewById(R.id.txtInsuranceDiff);
		
		txtLicense1 = (TextView) v.findViewById(R.id.txtLicense1);
		txtLicense2 = (TextView) v.findViewById(R.id.txtLicense2);
		txtLicenseDiff = (TextView) v.findViewById(R.id.txtLicenseDiff);
		
		txtMaintenance1 = (TextView) v.findViewById(R.id.txtMaintenance1);
		txtMaintenance2 = (TextView) v.findViewById(R.id.txtMaintenance2);
		txtMaintenanceDiff = (TextView) v.findViewById(R.id.txtMaintenanceDiff);
		
		txtParking1 = (TextView) v.findViewById(R.id.txtParking1);
		txtParking2 = (TextView) v.findViewById(R.id.txtParking2);
		txtParkingDiff = (TextView) v.findViewById(R.id.txtParkingDiff);
		
		txtRegistration1 = (TextView) v.findViewById(R.id.txtRegistration1);
		txtRegistration2 = (TextView) v.findViewById(R.id.txtRegistration2);
		txtRegistrationDiff = (TextView) v.findViewById(R.id.txtRegistrationDiff);
		
		txtOther1 = (TextView) v.findViewById(R.id.txtOther1);
		txtOther2 = (TextView) v.findViewById(R.id.txtOther2);
		txtOtherDiff = (TextView) v.findViewById(R.id.txtOtherDiff);
		
		txtTotal1 = (TextView) v.findViewById(R.id.txtTotal1);
		txtTotal2 = (TextView) v.findViewById(R.id.txtTotal2);
		txtTotalDiff = (TextView) v.findViewById(R.id.txtTotalDiff);
		
		// Runs only after the loader thread has written all four dates and both Stats objects.
		// Both load methods need stats1 and stats2, which is why the views are filled here rather
		// than directly in onCreateView.
		myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	
            	// Setting the adapters queues each spinner's initial selection event. The blnStart
            	// flags make those events keep the totals computed by the loader thread.
            	loadSpinners();
            	
            	loadCosts();
            	loadComparisonCosts();
            	
            	// Hiding the progress bar is also the signal readyForExport checks, so exporting
            	// and RefreshReport only work from this point on.
            	llProgressBar.setVisibility(View.GONE);
            	llReport.setVisibility(View.VISIBLE);
            }

        };
        
        // fire off a thread to do some work that we shouldn't do directly in the UI thread
        Thread thread = new Thread() {
            @Override
            public void run() {
            	
				// Range 1 starts on day 1 of the current month, keeping the current time of day,
				// and ends now.
				startDate1 = new Date();
				startDate1.setDate(1);
				endDate1 = new Date();
				
				// The three-argument Stats constructor is given the range here, off the UI thread;
				// the handler later reads its fields.
				stats1 = new Stats(con,startDate1,endDate1);
				
				startDate2 =  new Date();
				// Date counts years from 1900, so subtracting one moves the start back exactly one
				// calendar year; the day is then set to 1 as for range 1.
				startDate2.setYear(startDate2.getYear() - 1);
				startDate2.setDate(1);
				endDate2 =  new Date();
				// The comparison end is now minus one year, so range 2 covers the same days of the
				// month one year earlier.
				endDate2.setYear(endDate2.getYear() - 1);
				
				stats2 = new Stats(con,startDate2,endDate2);
				
				// The empty message only signals completion; the handler reads the results from
				// the shared fields.
				Message msg = new Message();
                myHandler.sendMessage(msg);
                
            }
            
        };
        thread.start();
		
		
		return v;
		
	}

	/**
	 * True only after handleMessage has hidden the progress bar, that is once both Stats objects
	 * and all four dates exist. An exception, such as a null view before onCreateView has run,
	 * also gives false.
	 */
	public Boolean readyForExport() {
    	try {
    		if(llProgressBar.getVisibility() == View.GONE)
    			return true;
    		else
    			return false;
    	} catch (Exception e) {
    		return false;
    	}
    }
	
	//Get all the costs
	private void Refresh() {

		// stats1 is kept once created and refilled for the new range. Each call below is given
		// startDate1 and endDate1 and one category, filling the string and double fields read by
		// the load methods.
		if(stats1 == null)
			stats1 = new Stats();

		stats1.TotalFuelCost(con,startDate1,endDate1,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.ACCESSORIES,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.FINES,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.INSURANCE,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.LICENSE,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.MAINTENANCE,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.PARKING,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.REGISTRATION,false);
		stats1.TotalCostTypes(con,startDate1,endDate1,Cost.OTHER,false);

		stats1.TotalExpenses(con,startDate1,endDate1);

	}
	
	//Get all the costs
	private void refreshComparison() {

		// Unlike stats1, stats2 is replaced with a fresh object on every refresh.
		stats2 = new Stats();
		
		stats2.TotalFuelCost(con,startDate2,endDate2,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.ACCESSORIES,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.FINES,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.INSURANCE,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.LICENSE,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.MAINTENANCE,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.PARKING,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.REGISTRATION,false);
		stats2.TotalCostTypes(con,startDate2,endDate2,Cost.OTHER,false);

		stats2.TotalExpenses(con,startDate2,endDate2);

	}
	
	//Load all the total costs
	public void loadComparisonCosts() {

		// Range 2 (stats2) fills the column whose views end in 1.
		txtFuel1.setText(stats2.totalFuelCost);
		txtAccessories1.setText(stats2.totalAccessories);
		txtFines1.setText(stats2.totalFines);
		txtInsurance1.setText(stats2.totalInsurance);
		txtLicense1.setText(stats2.totalLicense);
		txtMaintenance1.setText(stats2.totalMaintenance);
		txtParking1.setText(stats2.totalParking);
		txtRegistration1.setText(stats2.totalRegistration);
		txtOther1.setText(stats2.totalOther);

		txtTotal1.setText(stats2.totalExpenses);
		
		// The pattern "0.00" gives two decimals and at least one integer digit, so 5 becomes 5.00
		// and 0.5 becomes 0.50.
		DecimalFormat df = new DecimalFormat("0.00");
		
		// Each row shows the gap as a non-negative amount and uses colour for direction. It is red
		// when range 1 cost more than range 2, otherwise black. Example: fuel of 120.50 in range 1
		// against 100.00 in range 2 gives 20.50 > 0, so red 20.50 after the currency symbol. 80.00
		// against 100.00 gives black 20.00, and equal totals give black 0.00. stats1 must already
		// be filled.
		if(stats1.dblTotalFuelCost - stats2.dblTotalFuelCost <= 0) {
			txtFuelDiff.setTextColor(Color.BLACK);
			txtFuelDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalFuelCost - stats1.dblTotalFuelCost));
		} else {
			txtFuelDiff.setTextColor(Color.RED);
			txtFuelDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalFuelCost - stats2.dblTotalFuelCost));
		}
		
		if(stats1.dblTotalAccessories - stats2.dblTotalAccessories <= 0) {
			txtAccessoriesDiff.setTextColor(Color.BLACK);
			txtAccessoriesDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalAccessories - stats1.dblTotalAccessories));
		} else {
			txtAccessoriesDiff.setTextColor(Color.RED);
			txtAccessoriesDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalAccessories - stats2.dblTotalAccessories));
		}
		
		if(stats1.dblTotalFines - stats2.dblTotalFines <= 0) {
			txtFinesDiff.setTextColor(Color.BLACK);
			txtFinesDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalFines - stats1.dblTotalFines));
		} else {
			txtFinesDiff.setTextColor(Color.RED);
			txtFinesDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalFines - stats2.dblTotalFines));
		}
		
		if(stats1.dblTotalInsurance - stats2.dblTotalInsurance <= 0) {
			txtInsuranceDiff.setTextColor(Color.BLACK);
			txtInsuranceDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalInsurance - stats1.dblTotalInsurance));
		} else {
			txtInsuranceDiff.setTextColor(Color.RED);
			txtInsuranceDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalInsurance - stats2.dblTotalInsurance));
		}
		
		if(stats1.dblTotalLicense - stats2.dblTotalLicense <= 0) {
			txtLicenseDiff.setTextColor(Color.BLACK);
			txtLicenseDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalLicense - stats1.dblTotalLicense));
		} else {
			txtLicenseDiff.setTextColor(Color.RED);
			txtLicenseDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalLicense - stats2.dblTotalLicense));
		}
		
		if(stats1.dblTotalMaintenance - stats2.dblTotalMaintenance <= 0) {
			txtMaintenanceDiff.setTextColor(Color.BLACK);
			txtMaintenanceDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalMaintenance - stats1.dblTotalMaintenance));
		} else {
			txtMaintenanceDiff.setTextColor(Color.RED);
			txtMaintenanceDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalMaintenance - stats2.dblTotalMaintenance));
		}
		
		// Each block reads only its own pair of totals, so the order of the blocks does not change
		// any result.
		if(stats1.dblTotalOther - stats2.dblTotalOther <= 0) {
			txtOtherDiff.setTextColor(Color.BLACK);
			txtOtherDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalOther - stats1.dblTotalOther));
		} else {
			txtOtherDiff.setTextColor(Color.RED);
			txtOtherDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalOther - stats2.dblTotalOther));
		}
		
		if(stats1.dblTotalParking - stats2.dblTotalParking <= 0) {
			txtParkingDiff.setTextColor(Color.BLACK);
			txtParkingDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalParking - stats1.dblTotalParking));
		} else {
			txtParkingDiff.setTextColor(Color.RED);
			txtParkingDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalParking - stats2.dblTotalParking));
		}
		
		if(stats1.dblTotalRegistration - stats2.dblTotalRegistration <= 0) {
			txtRegistrationDiff.setTextColor(Color.BLACK);
			txtRegistrationDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalRegistration - stats1.dblTotalRegistration));
		} else {
			txtRegistrationDiff.setTextColor(Color.RED);
			txtRegistrationDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalRegistration - stats2.dblTotalRegistration));
		}
		
		// The total row compares the two TotalExpenses figures with the same rule; it does not add
		// up the category rows above.
		if(stats1.dblTotalExpenses - stats2.dblTotalExpenses <= 0) {
			txtTotalDiff.setTextColor(Color.BLACK);
			txtTotalDiff.setText(Utilities.getUserCurrency(con) + df.format(stats2.dblTotalExpenses - stats1.dblTotalExpenses));
		} else {
			txtTotalDiff.setTextColor(Color.RED);
			txtTotalDiff.setText(Utilities.getUserCurrency(con) + df.format(stats1.dblTotalExpenses - stats2.dblTotalExpenses));
		}
		
	}
	
	//Load all the total costs
	public void loadCosts() {
		
		// The title update is best effort. Any failure, such as the host activity not being a
		// MainMenu, is ignored and the costs still load.
		try {
			MainMenu main = (MainMenu)getActivity();
			main.actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
		} catch (Exception ex) {}
		
		// Range 1 (stats1) fills the column whose views end in 2.
		txtFuel2.setText(stats1.totalFuelCost);
		txtAccessories2.setText(stats1.totalAccessories);
		txtFines2.setText(stats1.totalFines);
		txtInsurance2.setText(stats1.totalInsurance);
		txtLicense2.setText(stats1.totalLicense);
		txtMaintenance2.setText(stats1.totalMaintenance);
		txtParking2.setText(stats1.totalParking);
		txtRegistration2.setText(stats1.totalRegistration);
		txtOther2.setText(stats1.totalOther);

		txtTotal2.setText(stats1.totalExpenses);
		
	}
	
	/**
	 * Maps a position of the range-1 spinner to startDate1 and endDate1, then realigns the
	 * comparison range and the labels. All four dates must be non-null first, because
	 * setDateLabels reads every one of them.
	 */
	public void setDates(int spinnerPosition) {
		
		switch(spinnerPosition) {
			case Constants.COMPARISON1_MTD: //Current month
				startDate1 = new Date();
				// The day is set to 1 before any month change. Date rolls an out-of-range day
				// forward, so day 31 moved into a 30-day month would land in the following month.
				startDate1.setDate(1);
				endDate1 = new Date();
				break;
			case Constants.COMPARISON1_QTD: //Current quarter
				startDate1 = new Date();
				startDate1.setDate(1);
				// Months are zero-based, so subtracting month % 3 lands on the first month of the
				// quarter: month 7 gives 7 - 1 = 6, and month 2 gives 2 - 2 = 0.
				startDate1.setMonth(startDate1.getMonth() - (startDate1.getMonth() % 3)); //Pinpoint to the start of the quarter
				endDate1 = new Date();
				break;
			case Constants.COMPARISON1_YTD: //Current year
				startDate1 = new Date();
				startDate1.setDate(1);
				startDate1.setMonth(0); //Jan = 0
				endDate1 = new Date();
				break;
			case Constants.COMPARISON1_EARLIEST_TO_DATE: //All time
				// "All time" starts at whatever date getEarlierDate returns for this context and
				// ends now.
				startDate1 = Utilities.getEarlierDate(con);
				endDate1 = new Date();
				break;
				
			case Constants.COMPARISON1_CUSTOM_TO_DATE: //Custom
				date = new Date();
				// The dialog is shown without waiting, so the rest of setDates and the spinner
				// listener go on with the previous startDate1. mStartDate1SetListener redoes the
				// refresh when a day is picked.
				displayStartDatePickerDialog(con.getResources().getString(R.string.report_comparison_startdate));

				endDate1 = new Date();
				break;
				
			case Constants.COMPARISON1_LAST_MONTH: //Last month
				startDate1 = new Date();
				startDate1.setDate(1);
				
				//Move back one month
				startDate1 = CalendarUtil.addMonthsToDate(startDate1, -1);
				
				endDate1 = new Date();
				endDate1.setDate(1);
				
				endDate1 = CalendarUtil.addMonthsToDate(startDate1, 1);
				endDate1 = CalendarUtil.addDaysToDate(endDate1,-1);
				break;
				
			case Constants.COMPARISON1_LAST_QUARTER: //Last quarter
				startDate1 = new Date();
				startDate1.setDate(1);
				startDate1.setMonth(startDate1.getMonth() - (startDate1.getMonth() % 3)); //Pinpoint to the start of the quarter
				
				//Move back one quarter
				startDate1 = CalendarUtil.addMonthsToDate(startDate1, -3);
				endDate1 = CalendarUtil.addMonthsToDate(startDate1, 3);
				endDate1 = CalendarUtil.addDaysToDate(endDate1,-1);

				break;
				
			case Constants.COMPARISON1_LAST_YEAR: //Last year
				startDate1 = new Date();
				startDate1.setDate(1);
				startDate1.setMonth(0);
				// Day and month are set before the year, giving the first of January of the
				// previous year.
				startDate1.setYear(startDate1.getYear() - 1);
				
				endDate1 = new Date();
				// December has 31 days, so setting month 11 before day 31 cannot roll over. The
				// end keeps the current time of day and takes the start's year.
				endDate1.setMonth(11);
				endDate1.setDate(31);
				endDate1.setYear(startDate1.getYear());
				
				break;
			case Constants.COMPARISON1_LAST_30_DAYS: //Last 30 days
				startDate1 = new Date();
				startDate1 = CalendarUtil.addDaysToDate(startDate1,-30);
				endDate1 = new Date();
				break;
			case Constants.COMPARISON1_LAST_12_MONTH: //Last 12 months
				startDate1 = new Date();
				startDate1 = CalendarUtil.addMonthsToDate(startDate1,-12);
				endDate1 = new Date();
				break;
			case Constants.COMPARISON1_CUSTOM_DATES: //Custom Date Range
				date = new Date();
				// Only the chained pickers set the new bounds, and the end listener refreshes;
				// until then the previous bounds of range 1 stay in place.
				displayDualDatePickerDialog(con.getResources().getString(R.string.report_comparison_startdate),con.getResources().getString(R.string.report_comparison_enddate));
				break;
		}

		// The prior-year comparison mirrors range 1, so it is recomputed after every range-1
		// change. Other comparison modes do not depend on range 1.
		if (spnDateRange2.getSelectedItemPosition() == Constants.COMPARISON2_PRIOR_YEAR_PERIOD) {
			setComparisonDates(Constants.COMPARISON2_PRIOR_YEAR_PERIOD);
		}

		setDateLabels();
		
	}
	
	/**
	 * Maps a position of the comparison spinner to startDate2 and endDate2 and updates the labels.
	 * The custom modes are the exception: their labels are updated from the picker listeners.
	 */
	public void setComparisonDates(int spinnerPosition) {
		
		switch(spinnerPosition) {
			case Constants.COMPARISON2_PRIOR_YEAR_PERIOD: //Previous year
				// Cloning keeps range 1's Date objects unchanged when the year is moved back.
				// Example: day 1 of month 3 through now in range 1 becomes the same two days one
				// year earlier.
				startDate2 = (Date) startDate1.clone();
				startDate2.setYear(startDate1.getYear() - 1);
				endDate2 = (Date) endDate1.clone();
				endDate2.setYear(endDate1.getYear() - 1);
				
				setDateLabels();
				break;
			case Constants.COMPARISON2_MTD: //Current month
				startDate2 = new Date();
				startDate2.setDate(1);
				endDate2 = new Date();
				
				setDateLabels();
				break;
			case Constants.COMPARISON2_QTD: //Current quarter
				startDate2 = new Date();
				startDate2.setDate(1);
				startDate2.setMonth(startDate2.getMonth() - (startDate2.getMonth() % 3)); //Pinpoint to the start of the quarter
				endDate2 = new Date();
				
				setDateLabels();
				break;
			case Constants.COMPARISON2_YTD: //Current year
				startDate2 = new Date();
				startDate2.setDate(1);
				startDate2.setMonth(0); //Jan = 0
				endDate2 = new Date();
				
				setDateLabels();
				break;
			case Constants.COMPARISON2_EARLIEST_TO_DATE: //All time
				startDate2 = Utilities.getEarlierDate(con);
				endDate2 = new Date();
				
				setDateLabels();
				break;
			case Constants.COMPARISON2_CUSTOM_TO_DATE: //Custom date
				date = new Date();
				displayCompareStartDatePickerDialog(con.getResources().getString(R.string.report_comparison_startdate));
				endDate2 = new Date();
				break;
			case Constants.COMPARISON2_LAST_MONTH: //Last month
				startDate2 = new Date();
				startDate2.setDate(1);
				
				startDate2 = CalendarUtil.addMonthsToDate(startDate2, -1);

				endDate2 = new Date();
				endDate2.setDate(1);
				// Same span as range 1's last-month case: one month back from day 1 of the current
				// month, ending the day before the current month starts.
				endDate2 = CalendarUtil.addMonthsToDate(startDate2, 1);
				endDate2 = CalendarUtil.addDaysToDate(endDate2,-1);

				setDateLabels();
				break;
			case Constants.COMPARISON2_LAST_QUARTER: //Last quarter
				startDate2 = new Date();
				startDate2.setDate(1);
				startDate2.setMonth(startDate2.getMonth() - (startDate2.getMonth() % 3)); //Pinpoint to the start of the quarter
				
				//Move back one quarter
				startDate2 = CalendarUtil.addMonthsToDate(startDate2, -3);
				// Ends the day before the current quarter begins, so range 2 covers three whole
				// months.
				endDate2 = CalendarUtil.addMonthsToDate(startDate2, 3);
				endDate2 = CalendarUtil.addDaysToDate(endDate2,-1);

				setDateLabels();
				break;
			case Constants.COMPARISON2_LAST_YEAR: //Last year
				startDate2 = new Date();
				startDate2.setDate(1);
				startDate2.setMonth(0);
				startDate2.setYear(startDate2.getYear() - 1);
				
				endDate2 = new Date();
				endDate2.setMonth(11);
				endDate2.setDate(31);
				endDate2.setYear(startDate2.getYear());

				setDateLabels();
				break;
			case Constants.COMPARISON2_LAST_30_DAYS: //Last 30 days
				startDate2 = new Date();
				startDate2 = CalendarUtil.addDaysToDate(startDate2, -30);
				endDate2 = new Date();
				setDateLabels();
				break;
			case Constants.COMPARISON2_LAST_12_MONTH: //Last 12 months
				startDate2 = new Date();
				startDate2 = CalendarUtil.addMonthsToDate(startDate2, -12);
				endDate2 = new Date();
				setDateLabels();
				break;
			case Constants.COMPARISON2_CUSTOM_DATES: //Custom Date Range
				date = new Date();
				displayCompareDualDatePickerDialog(con.getResources().getString(R.string.report_comparison_startdate),con.getResources().getString(R.string.report_comparison_enddate));
				break;
		}
		
	}
	
	/**
	 * Opens a picker seeded from date; the chosen day goes to mStartDate2SetListener as the new
	 * comparison start.
	 */
	public void displayCompareStartDatePickerDialog(String pickerTitle) {
    	
    	DatePickerDialog dialog = null;
    	
    	// Date.getYear counts years since 1900 while DatePickerDialog expects the full year, so a
    	// value of 1900 or less is treated as an offset and 1900 is added. Both APIs number months
    	// from zero and days from one, so those pass through unchanged.
    	if(date.getYear() <= 1900) {
			 dialog = new DatePickerDialog(getActivity(), mStartDate2SetListener, (date.getYear() + 1900),date.getMonth(), date.getDate());
		} else {
			 dialog = new DatePickerDialog(getActivity(), mStartDate2SetListener, date.getYear(),date.getMonth(), date.getDate());
		}
		
        dialog.setTitle(pickerTitle);
        
        dialog.show();

    }
	
	/**
	 * Opens a picker seeded from date; the chosen day goes to mStartDate1SetListener as the new
	 * range-1 start.
	 */
	public void displayStartDatePickerDialog(String pickerTitle) {
    	
    	DatePickerDialog dialog = null;
    	
    	if(date.getYear() <= 1900) {
			 dialog = new DatePickerDialog(getActivity(), mStartDate1SetListener, (date.getYear() + 1900),date.getMonth(), date.getDate());
		} else {
			 dialog = new DatePickerDialog(getActivity(), mStartDate1SetListener, date.getYear(),date.getMonth(), date.getDate());
		}
		
        dialog.setTitle(pickerTitle);
        
        dialog.show();

    }
    
    /**
     * Opens the range-1 end picker, either directly or as the second step of
     * displayDualDatePickerDialog.
     */
    public void displayEndDatePickerDialog(String pickerTitle) {
    	
    	DatePickerDialog dialog = null;
    	
    	if(date.getYear() <= 1900) {
			 dialog = new DatePickerDialog(getActivity(), mEndDate1SetListener, (date.getYear() + 1900),date.getMonth(), date.getDate());
		} else {
			 dialog = new DatePickerDialog(getActivity(), mEndDate1SetListener, date.getYear(),date.getMonth(), date.getDate());
		}
		
        dialog.setTitle(pickerTitle);
        
        dialog.show();

    }
    
    /**
     * Opens the comparison end picker, reached as the second step of
     * displayCompareDualDatePickerDialog.
     */
    public void displayCompareEndDatePickerDialog(String pickerTitle) {
    	
    	DatePickerDialog dialog = null;
    	
    	if(date.getYear() <= 1900) {
			 dialog = new DatePickerDialog(getActivity(), mEndDate2SetListener, (date.getYear() + 1900),date.getMonth(), date.getDate());
		} else {
			 dialog = new DatePickerDialog(getActivity(), mEndDate2SetListener, date.getYear(),date.getMonth(), date.getDate());
		}
		
        dialog.setTitle(pickerTitle);
        
        dialog.show();

    }
    
    /**
     * Starts the two-step comparison range picker. blnInit is reset so the start-date callback may
     * open the end picker, and the second title is kept in strTitle2 for that later call.
     */
    public void displayCompareDualDatePickerDialog(String pickerTitle1, String pickerTitle2) {
    	
    	blnInit = true;
    	DatePickerDialog dialog = null;
    	
    	if(startDate2.getYear() <= 1900) {
			 dialog = new DatePickerDialog(getActivity(), mDateSetCompareDualListener, (date.getYear() + 1900),date.getMonth(), date.getDate());
		} else {
			 dialog = new DatePickerDialog(getActivity(), mDateSetCompareDualListener, date.getYear(),date.getMonth(), date.getDate());
		}
        dialog.setTitle(pickerTitle1);
        strTitle2 = pickerTitle2;
        
        dialog.show();

    }
    
    /**
     * Starts the two-step picker for range 1 in the same way, chaining through
     * mDateSetDualListener to the range-1 end picker.
     */
    public void displayDualDatePickerDialog(String pickerTitle1, String pickerTitle2) {
    	
    	blnInit = true;
    	DatePickerDialog dialog = null;
    	
    	if(startDate1.getYear() <= 1900) {
			 dialog = new DatePickerDialog(getActivity(), mDateSetDualListener, (date.getYear() + 1900),date.getMonth(), date.getDate());
		} else {
			 dialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(),date.getMonth(), date.getDate());
		}
        dialog.setTitle(pickerTitle1);
        strTitle2 = pickerTitle2;
        
        dialog.show();

    }
    
    /**
     * The picked day becomes startDate1. Both ranges may refresh, because the prior-year
     * comparison is derived from range 1.
     */
    private DatePickerDialog.OnDateSetListener mStartDate1SetListener =
            new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// onDateSet gives the full year, while Date.setYear expects years since 1900.
					date.setYear(year - 1900);
	                date.setMonth(monthOfYear);
	                date.setDate(dayOfMonth);
	                
	                // Cloned because date is reused and changed by later pickers; sharing the
	                // object would move startDate1 along with it.
	                startDate1 = (Date) date.clone();
	                setDateLabels();
	                Refresh();
		    		loadCosts();

		    		if(spnDateRange2.getSelectedItemPosition() == Constants.COMPARISON2_PRIOR_YEAR_PERIOD) {
		    			setComparisonDates(Constants.COMPARISON2_PRIOR_YEAR_PERIOD);
			        	refreshComparison();
			        	loadComparisonCosts();
		    		}
				}
            };
            
    /**
     * Changes only the comparison start, so only stats2 and its column are rebuilt.
     */
    private DatePickerDialog.OnDateSetListener mStartDate2SetListener =
            new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date.setYear(year - 1900);
	                date.setMonth(monthOfYear);
	                date.setDate(dayOfMonth);
	                
	                startDate2 = (Date) date.clone();
	                setDateLabels();
	                refreshComparison();
		        	loadComparisonCosts();
				}
            };
            
    private DatePickerDialog.OnDateSetListener mEndDate2SetListener =
            new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date.setYear(year - 1900);
	                date.setMonth(monthOfYear);
	                date.setDate(dayOfMonth);
	                
	                endDate2 = (Date) date.clone();
	                // The end bound is pushed to the last second of the picked day instead of the
	                // time of day left in date.
	                endDate2.setHours(23);
	                endDate2.setMinutes(59);
	                endDate2.setSeconds(59);
	                setDateLabels();
	                refreshComparison();
		        	loadComparisonCosts();
				}
            };
    
    /**
     * The picked day becomes endDate1, set to the last second of that day. This is also the final
     * step of the range-1 dual picker, and only at this step are its totals reloaded.
     */
    private DatePickerDialog.OnDateSetListener mEndDate1SetListener =
            new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					date.setYear(year - 1900);
	                date.setMonth(monthOfYear);
	                date.setDate(dayOfMonth);
	                
	                endDate1 = (Date) date.clone();
	                endDate1.setHours(23);
	                endDate1.setMinutes(59);
	                endDate1.setSeconds(59);
	                setDateLabels();
	                Refresh();
		    		loadCosts();

		    		if(spnDateRange2.getSelectedItemPosition() == Constants.COMPARISON2_PRIOR_YEAR_PERIOD) {
		    			setComparisonDates(Constants.COMPARISON2_PRIOR_YEAR_PERIOD);
			        	refreshComparison();
			        	loadComparisonCosts();
		    		}
				}
            };
            
    /**
     * Title for the second picker, saved by the dual openers and read when the start callback
     * chains to the end picker.
     */
    String strTitle2;
    
    /**
     * First step of the custom range for range 1. It stores startDate1 without refreshing, resets
     * date to today to seed the end picker, and opens that picker once.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                date.setYear(year - 1900);
                date.setMonth(monthOfYear);
                date.setDate(dayOfMonth);
                
                startDate1 = (Date) date.clone();
               
                date = new Date();
        		
        		//Call the end date picker dialog
        		if(blnInit) {
        			blnInit = false;
        			displayEndDatePickerDialog(strTitle2);
        		
        		}

        }

    };
    
    /**
     * First step of the custom comparison range. It stores startDate2 without refreshing and hands
     * over to the comparison end picker, whose listener rebuilds stats2.
     */
    private DatePickerDialog.OnDateSetListener mDateSetCompareDualListener =
            new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                date.setYear(year - 1900);
                date.setMonth(monthOfYear);
                date.setDate(dayOfMonth);
                
                startDate2 = (Date) date.clone();
               
                date = new Date();
        		
        		//Call the end date picker dialog
        		if(blnInit) {
        			blnInit = false;
        			displayCompareEndDatePickerDialog(strTitle2);
        		
        		}

        }

    };
    
    /**
     * Needs all four dates to be non-null. The start labels get a trailing " - " so each label
     * pair reads as start - end.
     */
    public void setDateLabels() {
    	String strDate1 = Utilities.convertEpochToFormattedDate2(startDate1.getTime()) + " - ";
    	String strDate2 = Utilities.convertEpochToFormattedDate2(startDate2.getTime()) + " - ";
    	String strEndDate1 = Utilities.convertEpochToFormattedDate2(endDate1.getTime());
    	String strEndDate2 = Utilities.convertEpochToFormattedDate2(endDate2.getTime());
    	
    	lblDateRange1_1.setText(strDate1);
    	lblDateRange2_1.setText(strDate2);
    	lblDateRange1_2.setText(strEndDate1);
    	lblDateRange2_2.setText(strEndDate2);
    	
    	
    }
    
    /**
     * Spinner positions are matched against the COMPARISON1_ and COMPARISON2_ constants in the
     * switches, so the item order in both string arrays must match those constants.
     */
    public void loadSpinners() {
		
		//The date range spinner
		ArrayAdapter<CharSequence> dateRange = ArrayAdapter.createFromResource(con,
		        R.array.date_range_array, android.R.layout.simple_spinner_item);
		dateRange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spnDateRange1.setAdapter(dateRange);
		
		//Comparison Range Spinner
		ArrayAdapter<CharSequence> comparisonRange = ArrayAdapter.createFromResource(con,
		        R.array.comparison_range_array, android.R.layout.simple_spinner_item);
		comparisonRange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		spnDateRange2.setAdapter(comparisonRange);

	}
	
	/**
	 * Recomputes both ranges for their current dates, for example after the default vehicle
	 * changes.
	 */
	public void RefreshReport() {
		// Until the first load has finished, the dates and stats belong to the loader thread,
		// and its message shows the report.
		if(!readyForExport())
			return;
		Refresh();
    	loadCosts();
    	refreshComparison();
    	loadComparisonCosts();
		
	}
	
	/**
	 * Inflates the shared report menu and hides its settings and about items on this screen.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
			Log.v("Menu Options","Inflated");
			//Add the report menu items
			inflater.inflate(R.menu.menu_report, menu);
	        
	        MenuItem menuSettings=menu.findItem(R.id.menu_settings);
	        menuSettings.setVisible(false);
	        
	        MenuItem menuAbout=menu.findItem(R.id.menu_about);
	        menuAbout.setVisible(false);
 
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.v("Options","Selected");
		
		// Vehicle selection only happens while the activity's fragId is the reports fragment.
		// Otherwise false is returned so another handler may take the item.
		if(item.getItemId() == R.id.menu_vehicle) {
			
			Log.v("Option Selected","Select Car");
			if(((MainMenu)getActivity()).fragId == Utilities.FRAGMENT_REPORTS) {
				selectCarDialog();
			} else 
				return false;
		} else if(item.getItemId() == R.id.menu_share)
		{
		    //Export the report

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On Android 6.0 and later, storage access must be granted at run time.
                // requestPermissions is asynchronous, so the export dialog below waits for the
                // next click.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    }
                    // Returns right after asking, so nothing is exported on this tap; the user
                    // taps share again once permission is granted.
                    return true;
                }
            }

            // Before the first load finishes, a share tap only runs the permission check and shows
            // no dialog.
            if (readyForExport()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.export_format).setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index of the tapped entry in export_types and is passed on
                        // as the export type.
                        Export(which);
                    }
                });
                builder.show();
            }

        } else if (item.getItemId() == android.R.id.home) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainMenu forward and finishes the
            // activities above it in the task.
            Intent i = new Intent(getActivity(), MainMenu.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

		return true;
		
	}

    /**
     * Asks the parent Report_Pager's adapter to write the comparison report in the chosen format,
     * then offers the resulting file to a share target.
     */
    private void Export(int type) {
        String fileName = "";

        new PDFExport(getActivity());
        new CSVExport(getActivity());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        File file = null;
        // The parent fragment must be a Report_Pager, or the cast throws ClassCastException.
        fileName = ((Report_Pager) getParentFragment()).adapter.Export(Constants.REPORT_COMPARISON, type);
        // An empty path means the export failed, so nothing is offered to share.
        if (fileName.equals("")) {
            return;
        }

        file = new File(fileName);

        // The file is attached as a file URI with MIME type text/plain; the chooser title comes
        // from pdf_share_using.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

        shareIntent.setType("text/plain");

        Log.v("File URI", file.getPath());

        startActivity(Intent.createChooser(shareIntent,
                getResources().getString(R.string.pdf_share_using)));
    }
	
	/**
	 * Lists the vehicles in a cancelable dialog. Tapping one saves it as the default and reloads
	 * this report and the expenses report.
	 */
	public void selectCarDialog() {
		
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.vehicle_list);
		dialog.setTitle(getResources().getString(R.string.vehicle_select));
		dialog.setCancelable(true);

		
		Log.v("Select Car Dialog","true");
		
		ListView lstVehicle = (ListView) dialog.findViewById(R.id.lstVehicles);
		
		lstVehicle.setAdapter(new Vehicle_Adapter(getActivity(),getActivity()));
		
		// Assign the on item click listener
		lstVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      @Override
		      public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		    	  
		    	// Each row's txtVehicleId holds the vehicle id as text.
		    	TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);
		    	  
		    	//Set this as the default
		    	settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
		    	Cars arrayOfCars = new Cars(getActivity()); 
		    	settings.getInt("DefaultCarId", arrayOfCars.vehicles[0].intVehicleId);
		    	SharedPreferences.Editor editor = settings.edit();
		    	// A non-numeric id makes Integer.valueOf throw NumberFormatException before
		    	// putInt, so nothing is committed.
		    	editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
		    	editor.commit();
		    	
		    	// The expenses report, reached through MainMenu.reportsFragment's adapter, is
		    	// refreshed as well, so both reports use the new vehicle.
		    	RefreshReport();
		    	((Report_Expenses_Telerik)((MainMenu)getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_EXPENSES)).RefreshReport();
		        
		        // The dialog is closed only after both reports have reloaded.
		        dialog.dismiss();

		      }
		 });
		
		Log.v("Show Car List", "Show Car List");

		dialog.show();
	}
	
}
