/*
 * Shows a pie chart and a table of vehicle expense totals, split into nine categories, for a date
 * range picked from a spinner or from date dialogs. On creation a background thread builds a Stats
 * object and posts a message to a main-thread Handler. That handler runs LoadExpenseReport and
 * swaps the progress bar for the report. Later range changes call setDates, then Refresh and
 * LoadExpenseReport on the main thread. All of these share the startDate and endDate fields and
 * the stats object. The options menu switches the active vehicle or exports the report through the
 * parent pager once the first load has finished.
 */
package com.jalneren.autoexpenselog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment holding the report state. Most fields are filled in onCreateView or overwritten on each
 * load, so they are valid only after the view exists.
 */
public class Report_Expenses_Telerik extends Fragment {
	
	Context context;
	View view;
	
	/**
	 * Last computed total per category, overwritten by each LoadExpenseReport call; only totals
	 * above zero become pie slices.
	 */
	Double dblFuelCosts = 0.0;
	Double dblAccessories = 0.0;
	Double dblFines = 0.0;
	Double dblInsurance = 0.0;
	Double dblLicense = 0.0;
	Double dblMaintenance = 0.0;
	Double dblRegistration = 0.0;
	Double dblParking = 0.0;
	Double dblOther = 0.0;
	
	TextView lblDateRange;
	
	/**
	 * Table cells for the nine categories, looked up again on every LoadExpenseReport call before
	 * their text is set.
	 */
	TextView txtFuel;
	TextView txtAccessories;
	TextView txtFines;
	TextView txtInsurance;
	TextView txtLicense;
	TextView txtMaintenance;
	TextView txtRegistration;
	TextView txtParking;
	TextView txtOther;
	
	TextView lblEmpty;
	
	/**
	 * Slices for the chart, rebuilt from an empty list on every load, so slices from an earlier
	 * range never remain.
	 */
	private List<AmountPoint> pieData;
	
	/**
	 * Lets mDateSetDualListener open the end date picker only once per displayDualDatePickerDialog
	 * call, which sets it back to true.
	 */
	Boolean blnInit = true;
	Spinner spnDateRange;
	
	/**
	 * Scratch date the pickers are seeded from and write into; the listeners clone it so startDate
	 * and endDate do not share the object.
	 */
	Date date;
	Date startDate;
	Date endDate;
	
	LinearLayout layout;
	
	RadPieChartView chartView;
	PieSeries pieSeries;
	
	/**
	 * True when at least one category total is above zero; setupChart uses it to choose between
	 * the chart and the empty label.
	 */
	Boolean hasData = false;
	
	TableLayout tblData;
	
	/**
	 * Receives the loader thread's single message and does the first load on the main thread.
	 */
	Handler myHandler;
	LinearLayout llProgressBar;
	LinearLayout llReport;
	
	/**
	 * Holds the text totals shown in the table; it is created by the loader thread, or by Refresh
	 * when still null.
	 */
	Stats stats;
	/**
	 * End picker title kept between the two steps of the dual date dialog.
	 */
	String strTitle2;
	
	/**
	 * Skips the spinner's first selection at "This month", which happens during setup.
	 */
	Boolean blnStart = true;
	
	SharedPreferences settings;
	
	/**
	 * Request code passed to requestPermissions for the storage permission.
	 */
	public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
	
	RelativeLayout rlChart;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	view = inflater.inflate(R.layout.report_expenses_telerik, container, false);
    	// The base context serves Stats, resources and adapters, while dialogs are built with
    	// getActivity().
    	context = getActivity().getBaseContext();

    	setHasOptionsMenu(true);
		
		lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
		
		// Default range runs from the first of this month, at the current clock time, up to now;
		// setDates(0) later resets the start to midnight.
		startDate = new Date();
		endDate = new Date();
		startDate.setDate(1);
		
		rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);
		
		chartView = (RadPieChartView) view.findViewById(R.id.chart);
		tblData = (TableLayout) view.findViewById(R.id.tblData);
		
		llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
		llReport = (LinearLayout) view.findViewById(R.id.llReport);
		
		lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
		
		spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
		// Every selection recomputes startDate and endDate first, so the labels match the choice
		// even when no reload follows.
		spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{ 
				setDates(position);
				
				// The first selection happens during setup; the loader thread handles it, unless
				// it restores another range than the loader's "This month".
				if(!blnStart || position != 0){
					Refresh();
					Log.v("Report_Expenses","Attempting to handle chart");
					
					LoadExpenseReport();
				}
				
				blnStart = false;
			} 
			public void onNothingSelected(AdapterView<?> parent) 
			{       	 
			} 
		}); 
		
		loadSpinners();
		
		// Created here in onCreateView, on the main thread, so handleMessage touches views on that
		// thread while the loader runs elsewhere.
		myHandler = new Handler() {  
	        @Override  
	        public void handleMessage(Message msg) { 
	        	
	        	Log.v("Report_Expenses","Attempting to handle chart");
	        	
	    		LoadExpenseReport();
	    		
	    		// Hiding the progress bar is what readyForExport checks, so export and
	    		// RefreshReport stay disabled until this line runs.
	    		llProgressBar.setVisibility(View.GONE);
	    		llReport.setVisibility(View.VISIBLE);
	        }  
	    };
		
	    // Builds Stats off the main thread for the default range, then signals the handler.
	    Thread t = new Thread() {  
	        @Override  
	        public void run() {  
	        	startDate.setDate(1);
	        	
	        	// A failed Stats build is ignored and the message is still sent, so the progress
	        	// bar is hidden either way.
	        	try{
	        		stats = new Stats(context, startDate, endDate);
	        	}
	        	catch(Exception ex){
	        	}
	            
	            Message m = new Message();  
	            myHandler.sendMessage(m);
	            
	        }  
	    };
	    t.start();
		
		return view;
    }
    
	/**
	 * Returns true only once the progress bar is GONE, which the handler sets after the first
	 * load; any exception yields false.
	 */
	public Boolean readyForExport(){
		Boolean blnGo = false;
		
		try{
			if(llProgressBar.getVisibility() == View.GONE){
				blnGo = true;
			}
		}
		catch(Exception e){}
		
		return blnGo;
	}
	
	public String getChartAsBitmapFile(){
		// The name uses only the current second (0 to 59), so exports made at the same second of
		// different minutes overwrite each other, e.g. chart42.jpg.
		String strPath = Constants.FILES_PDF_DIRECTORY + "/chart" + Calendar.getInstance().get(Calendar.SECOND) + ".jpg";
		 
        try
        {
        	FileOutputStream fos = new FileOutputStream(strPath); 
			// Low JPEG quality keeps the image small for the exported document.
			int quality = 30;
		  	// A white cache background keeps empty areas of the chart from turning black in the
		  	// JPEG; the cache is turned off again after copying.
		  	rlChart.setDrawingCacheBackgroundColor(getResources().getColor(R.color.white));
		  	rlChart.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(rlChart.getDrawingCache());
			rlChart.setDrawingCacheEnabled(false);
			
	        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
	        
	        fos.close();
        }
        catch (FileNotFoundException fe){
        	// An empty path tells the caller the image could not be written.
        	strPath = "";
        }
        catch (IOException ioe){
        	strPath = "";
        }
        
        return strPath;
	}
	
	/**
	 * Maps a spinner position to startDate and endDate. Fixed ranges are computed at once.
	 * Positions 4 and 10 open date pickers whose listeners finish the range and reload the report
	 * later.
	 */
	public void setDates(int intSelection){
		switch(intSelection){
			// This Month
			case 0:
			    startDate = new Date();
			    startDate.setSeconds(0);
			    startDate.setMinutes(0);
			    startDate.setHours(0);
			    startDate.setDate(1);
			    
			    endDate = new Date();
			    
			    break;
			    
			// This Quarter
			case 1:
			    startDate = new Date();
			    startDate.setSeconds(0);
			    startDate.setMinutes(0);
			    startDate.setHours(0);
			    startDate.setDate(1);
			    
			    // Moves back to the first month of the quarter, e.g. August is month 7, 7 % 3 = 1,
			    // giving month 6, which is July 1.
			    startDate.setMonth(startDate.getMonth() - startDate.getMonth()%3);
			    
			    endDate = new Date();
			    
			    break;
			    
		    // This Year
			case 2:
			    startDate = new Date();
			    startDate.setSeconds(0);
			    startDate.setMinutes(0);
			    startDate.setHours(0);
			    startDate.setDate(1);
			    
			    startDate.setMonth(0);
			    
			    endDate = new Date();
			    
			    break;
			    
		    // All Time
			case 3:
			    // All Time starts at the date returned by Utilities.getEarlierDate for this
			    // context.
			    startDate = Utilities.getEarlierDate(context);
			    endDate = new Date();
			    
			    break;
			    
		    // Custom start date until today
			case 4:
			    // The picker is seeded with today; startDate keeps its previous value, and the
			    // label shows it, until the user picks a date.
			    date = new Date();
		    	displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
		    	
		    	endDate = new Date();
			    
			    break;
			    
		    // Last Month
			case 5:
			    startDate = new Date();
			    startDate.setSeconds(0);
			    startDate.setMinutes(0);
			    startDate.setHours(0);
			    startDate.setDate(1);
			    
			    // One month before the first of this month, e.g. in March the start is February 1
			    // at midnight.
			    startDate = CalendarUtil.addMonthsToDate(startDate, -1);
			    
			    endDate = new Date();
			    endDate.setSeconds(0);
			    endDate.setMinutes(0);
			    endDate.setHours(0);
			    endDate.setDate(1);
			    
			    // The end is derived from the start: one month later minus a day, e.g. February 1
			    // gives March 1, then February 28 or 29.
			    endDate = CalendarUtil.addMonthsToDate(startDate, 1);
			    endDate = CalendarUtil.addDaysToDate(endDate, -1);
			    
			    break;
			    
		    // Last Quarter
			case 6:
			    startDate = new Date();
			    startDate.setSeconds(0);
			    startDate.setMinutes(0);
			    startDate.setHours(0);
			    startDate.setDate(1);
			    
			    startDate.setMonth(startDate.getMonth() - startDate.getMonth()%3);
			    
			    // Steps back one full quarter, e.g. in August the current quarter starts July 1,
			    // so the range is April 1 to June 30.
			    startDate = CalendarUtil.addMonthsToDate(startDate, -3);
			    
			    endDate = CalendarUtil.addMonthsToDate(startDate, 3);
			    endDate = CalendarUtil.addDaysToDate(endDate, -1);
			    
			    break;
			    
		    // Last Year
			case 7:
			    startDate = new Date();
				startDate.setDate(1);
				
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
			    
			    startDate.setMonth(0);
			    
			    // Date years count from 1900, so subtracting 1 moves to January 1 of the previous
			    // year.
			    startDate.setYear(startDate.getYear() - 1);
			    
			    endDate = new Date();
			    endDate.setSeconds(0);
			    endDate.setMinutes(0);
			    endDate.setHours(0);
			    
			    // Month is set to December before day 31, so the date stays in December, and the
			    // year then matches startDate, giving December 31 at midnight.
			    endDate.setMonth(11);
			    
			    endDate.setDate(31);
			    
			    endDate.setYear(startDate.getYear());
			    
			    break;
			    
		    // Last 30 Days
			case 8:
			    startDate = new Date();
			    // Thirty days back from the current moment, keeping the clock time rather than
			    // midnight.
			    startDate = CalendarUtil.addDaysToDate(startDate, -30);
			    
			    endDate = new Date();
			    
			    break;
			    
		    // Last 12 Months
			case 9:
			    startDate = new Date();
			    startDate = CalendarUtil.addMonthsToDate(startDate, -12);
			    
			    endDate = new Date();
			    
			    break;
			    
		    // Custom start and end dates
			case 10:
				// endDate is left unchanged here; the second picker in the dual flow sets it.
				date = new Date();
			    displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
			    
			    break;
		}
		
		// Runs for every position, so for the picker cases it shows the old range until a listener
		// calls it again.
		setDateLabels();
	}
	
	/**
	 * Fills the spinner from the date_range_array resource; its order must match the positions
	 * handled in setDates.
	 */
	public void loadSpinners(){
		ArrayAdapter<CharSequence> adapterDate = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
		adapterDate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDateRange.setAdapter(adapterDate);
	}
	
	
	/**
	 * Turns the picked day into an end at 23:59:59, so expenses logged during the last day fall
	 * inside the range.
	 */
	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener(){
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        // DatePicker gives a full year, while Date stores years since 1900, e.g. 2024 becomes
	        // 124.
	        date.setYear(year - 1900);
	        date.setMonth(monthOfYear);
	        date.setDate(dayOfMonth);
	        
	        endDate = (Date) date.clone();
	        endDate.setHours(23);
	        endDate.setMinutes(59);
	        endDate.setSeconds(59);
	        
	        setDateLabels();
	        Refresh();
	        LoadExpenseReport();
	    }
	};
	
	/**
	 * Opens a picker seeded from date; the chosen day becomes startDate through
	 * mStartDateSetListener.
	 */
	public void displayStartDatePickerDialog(String strTitle){
    	DatePickerDialog dlg = null;
    	
    	// getYear returns years since 1900, e.g. 124 for 2024, so this branch adds 1900 back for
    	// the picker.
    	if(date.getYear() <= 1900){
    		dlg = new DatePickerDialog(getActivity(),
			    		mStartDateSetListener,
			    		date.getYear() + 1900,
			    		date.getMonth(),
			    		date.getDate());
    	}
    	else{
    		dlg = new DatePickerDialog(getActivity(),
			    		mStartDateSetListener,
			    		date.getYear(),
			    		date.getMonth(),
			    		date.getDate());
    	}
    	
    	dlg.setTitle(strTitle);
    	dlg.show();
	}
	
	/**
	 * Same as the start picker, but the chosen day is handled by mEndDateSetListener as the end of
	 * the range.
	 */
	public void displayEndDatePickerDialog(String strTitle){
    	DatePickerDialog dlg = null;
    	
    	if(date.getYear() <= 1900){
    		dlg = new DatePickerDialog(getActivity(),
    				mEndDateSetListener,
			    		date.getYear() + 1900,
			    		date.getMonth(),
			    		date.getDate());
    	}
    	else{
    		dlg = new DatePickerDialog(getActivity(),
    				mEndDateSetListener,
			    		date.getYear(),
			    		date.getMonth(),
			    		date.getDate());
    	}
    	
    	dlg.setTitle(strTitle);
    	dlg.show();
	}
	
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener(){
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        date.setYear(year - 1900);
	        date.setMonth(monthOfYear);
	        date.setDate(dayOfMonth);
	        
	        // The start keeps the clock time that date held, not midnight.
	        startDate = (Date) date.clone();
	        
	        setDateLabels();
	        Refresh();
	        LoadExpenseReport();
	    }
	};
	
	/**
	 * Shows the current range, e.g. the start and end formatted by
	 * Utilities.convertEpochToFormattedDate2 and joined by " - ".
	 */
	public void setDateLabels(){
		String strStartDate = Utilities.convertEpochToFormattedDate2(startDate.getTime());
		String strEndDate = Utilities.convertEpochToFormattedDate2(endDate.getTime());
		
		String strDates = strStartDate + " - " + strEndDate;
		
		lblDateRange.setText(strDates);
	}
	
    /**
     * First step of the two-picker flow; the chosen start date triggers the end picker through
     * mDateSetDualListener.
     */
    public void displayDualDatePickerDialog(String strTitle1, String strTitle2){
    	// Reset so the next start selection opens the end picker again.
    	blnInit = true;
    	
    	DatePickerDialog dlg = null;
    	
    	if(startDate.getYear() <= 1900){
    		dlg = new DatePickerDialog(getActivity(),
			    		mDateSetDualListener,
			    		date.getYear() + 1900,
			    		date.getMonth(),
			    		date.getDate());
    	}
    	else{
    		dlg = new DatePickerDialog(getActivity(),
			    		mDateSetDualListener,
			    		date.getYear(),
			    		date.getMonth(),
			    		date.getDate());
    	}
    	
    	dlg.setTitle(strTitle1);
    	this.strTitle2 = strTitle2;
    	dlg.show();
	}
	
    // Picks the start date, then opens the end date picker once.
    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener(){
	    @Override
	    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	        date.setYear(year - 1900);
	        date.setMonth(monthOfYear);
	        date.setDate(dayOfMonth);
	        
	        startDate = (Date) date.clone();
	        
	        // A fresh date seeds the end picker with today instead of the chosen start.
	        date = new Date();
	        
	        // Without this guard a second onDateSet call would open another end picker; the report
	        // itself reloads only in mEndDateSetListener.
	        if(blnInit){
	        	blnInit = false;
	        	
	        	displayEndDatePickerDialog(strTitle2);
	        }
	    }
	};
    
 	/**
 	 * Recomputes every category on the stats object for the current range, creating an empty Stats
 	 * if the loader left none. The callers run this before LoadExpenseReport, which reads the
 	 * stats text fields.
 	 */
 	private void Refresh(){   	
    	if(stats == null){
    		stats = new Stats();
    	}
    	
    	stats.TotalFuelCost(context, startDate, endDate, false);
    	
        stats.TotalCostTypes(context, startDate, endDate, Cost.ACCESSORIES, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.FINES, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.INSURANCE, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.LICENSE, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.MAINTENANCE, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.PARKING, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.REGISTRATION, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.OTHER, false);
    }
    
    /**
     * Rebuilds the pie series inside beginUpdate and endUpdate so the chart redraws once; with no
     * data it hides the chart and shows lblEmpty.
     */
    private void setupChart()
    {
        chartView.beginUpdate();
        
        // Clearing first keeps repeated loads from stacking one series on another.
        chartView.getSeries().clear();
        
        if(hasData){
        	Log.v("Expense Report", "Attempting to display chart");
            
	        pieSeries = new PieSeries();
	        // The pie fills 75% of the available radius, leaving room for the labels.
	        pieSeries.setRadiusFactor(0.75);
	
	        // Slice size is read from the Amount property, which AmountPoint exposes through
	        // getAmount.
	        pieSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
	        pieSeries.setShowLabels(true);
	        
	        // Labels come from CustomLabelRenderer, so each shows the category with its amount.
	        CustomLabelRenderer renderer = new CustomLabelRenderer(pieSeries);
	        pieSeries.setLabelRenderer(renderer);
	        
	        pieSeries.setData(pieData);
	
	        chartView.getSeries().add(pieSeries); 
	        
	        Log.v("Finished Loading","We have data!");

			chartView.setVisibility(View.VISIBLE);
			rlChart.setVisibility(View.VISIBLE);
			
			lblEmpty.setVisibility(View.GONE);

        	chartView.setVisibility(View.VISIBLE);
        }
        else{
        	Log.v("Finished Loading","There is no data. :-(");
        	
        	chartView.setVisibility(View.GONE);
        	rlChart.setVisibility(View.GONE);
			
			lblEmpty.setVisibility(View.VISIBLE);
			
			chartView.setVisibility(View.GONE); 
        }

        chartView.endUpdate();   
    }
	
	/**
	 * Computes each category's numeric total for the range with the static Stats methods to build
	 * slices, and fills the table with the stats object's text fields. Each of the nine categories
	 * follows the same pattern.
	 */
	private void LoadExpenseReport(){
		// Set title of main menu. A failure here (the page already gone) is ignored, so the
		// figures below still load.
		try {
			((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
		} catch (Exception ex) {}
		
		// Reset before the categories are summed, so an empty range ends with hasData false and
		// the empty label.
		pieData = new ArrayList<AmountPoint>();
		hasData = false;
		
    	dblFuelCosts = Stats.TotalFuelCostValue(context, startDate, endDate, false);
    	txtFuel = (TextView) view.findViewById(R.id.txtFuel);
    	
    	// Only totals above zero add a slice, e.g. fuel 0 and maintenance 80.5 give a single
    	// Maintenance slice while both cells still get their text.
    	if(dblFuelCosts > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Fuel", Utilities.RoundTo2Decimals(dblFuelCosts)));
    	}
    	
    	// The cell shows the text kept in stats, not dblFuelCosts, so it reflects the last Refresh
    	// or Stats build.
    	txtFuel.setText(stats.totalFuelCost);
    	
        dblAccessories = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.ACCESSORIES, false);
        txtAccessories = (TextView) view.findViewById(R.id.txtAccessories);
        
        if(dblAccessories > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Accessories", Utilities.RoundTo2Decimals(dblAccessories)));
    	}
        
        txtAccessories.setText(stats.totalAccessories);
        
        dblFines = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.FINES, false);
        txtFines = (TextView) view.findViewById(R.id.txtFines);
        
        if(dblFines > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Fines", Utilities.RoundTo2Decimals(dblFines)));
    	}
        
        txtFines.setText(stats.totalFines);
        
        dblInsurance = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.INSURANCE, false);
        txtInsurance = (TextView) view.findViewById(R.id.txtInsurance);
        
        if(dblInsurance > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Insurance", Utilities.RoundTo2Decimals(dblInsurance)));
    	}
        
        txtInsurance.setText(stats.totalInsurance);
        
        dblLicense = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.LICENSE, false);
        txtLicense = (TextView) view.findViewById(R.id.txtLicense);
        
        if(dblLicense > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("License", Utilities.RoundTo2Decimals(dblLicense)));
    	}
        
        txtLicense.setText(stats.totalLicense);
        
        dblMaintenance = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.MAINTENANCE, false);
        txtMaintenance = (TextView) view.findViewById(R.id.txtMaintenance);
        
        if(dblMaintenance > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Maintenance", Utilities.RoundTo2Decimals(dblMaintenance)));
    	}
        
        txtMaintenance.setText(stats.totalMaintenance);
        
        dblRegistration = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.REGISTRATION, false);
        txtRegistration= (TextView) view.findViewById(R.id.txtRegistration);
        
        if(dblRegistration > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Registration", Utilities.RoundTo2Decimals(dblRegistration)));
    	}
        
        txtRegistration.setText(stats.totalRegistration);
        
        dblParking = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.PARKING, false);
        txtParking = (TextView) view.findViewById(R.id.txtParking);
        
        if(dblParking > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Parking", Utilities.RoundTo2Decimals(dblParking)));
    	}
        
        txtParking.setText(stats.totalParking);
        
        dblOther = Stats.TotalCostTypesValue(context, startDate, endDate, Cost.OTHER, false);
        txtOther = (TextView) view.findViewById(R.id.txtOther);
        
        if(dblOther > 0){
    		hasData = true;
    		pieData.add(new AmountPoint("Other", Utilities.RoundTo2Decimals(dblOther)));
    	}
        
        txtOther.setText(stats.totalOther);
        
        // Chart errors are swallowed so the table filled above stays on screen.
        try{
	        setupChart();
        }
        catch(Exception ex){}
        
    }
	
 	/**
 	 * Reloads the report after the active vehicle changes.
 	 */
 	public void RefreshReport(){
 		// Until the first load has finished, stats belongs to the loader thread, and its message
 		// shows the report.
 		if(!readyForExport())
 			return;
    	// Loads once, recomputes stats for the current range, then loads again so the table shows
    	// the new text fields.
    	LoadExpenseReport();
    	Refresh();
    	LoadExpenseReport();
    }
 	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		Log.v("Menu Options", "Inflated");
		// The shared report menu is used, with its settings and about items hidden in this
		// fragment.
		inflater.inflate(R.menu.menu_report, menu);
		
		MenuItem mnuSettings;
		MenuItem mnuAbout;
		mnuSettings = menu.findItem(R.id.menu_settings);
		mnuAbout = menu.findItem(R.id.menu_about);
		mnuSettings.setVisible(false);
		mnuAbout.setVisible(false);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	Log.v("Options", "Selected");
    	if (item.getItemId() == R.id.menu_vehicle) {
    		
    		Log.v("Option Selected","Select Car");
    		
    		// Returning false when another page is active leaves the vehicle item for other
    		// handlers.
    		if(((MainMenu)getActivity()).fragId != Utilities.FRAGMENT_REPORTS){
    			return false;
    		}
    		
    		selectCarDialog();
    	}

    	else if (item.getItemId() == R.id.menu_share) {
    		
    		// requestPermissions returns at once, so the export list below waits for the next
    		// click.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    			if (ContextCompat.checkSelfPermission(getActivity(),
    			        Manifest.permission.WRITE_EXTERNAL_STORAGE)
    			        != PackageManager.PERMISSION_GRANTED) {
    			
    			    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
    			            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
    			    	
    			    	ActivityCompat.requestPermissions(getActivity(),
    	    			            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    	    			            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    			    
    			    } else {
    			    	
    			    	ActivityCompat.requestPermissions(getActivity(),
    	    			            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
    	    			            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
    			    }
    			    return true;
    			}
    		}
    		
    		// Offers export formats only after the first load; before that the click does nothing.
    		if(readyForExport()){
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				
				builder.setTitle(R.string.export_format)
				       .setItems(R.array.export_types, new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				               // The 'which' argument contains the index position
				               // of the selected item
				        	   Export(which);
				           }
				    });
				
				builder.show();
			}

    	}
    	else if(item.getItemId() == android.R.id.home){
    		// CLEAR_TOP returns to an existing MainMenu instead of stacking a new one.
    		Intent intent = new Intent(getActivity(),MainMenu.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
    	}
    	
    	return true;
    }
	
	/**
	 * Builds the export file for the chosen format index and offers it through a share chooser.
	 */
	private void Export(int type){
		// PDFExport and CSVExport are constructed with the activity before the parent's adapter is
		// asked for the file.
		new PDFExport(getActivity());
		new CSVExport(getActivity());
		
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		// The file is produced by the parent Report_Pager's adapter with this report's index, 3,
		// and the chosen export type.
		String strPath = ((Report_Pager)this.getParentFragment()).adapter.Export(Constants.REPORT_EXPENSES, type);
		// An empty path means the export failed, so nothing is offered to share.
		if(strPath.equals("")){
			return;
		}
		
		File fileWithinMyDir = new File(strPath);
    	
		// The file is attached as a file Uri in EXTRA_STREAM.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
		sendIntent.setType("text/plain");
		
		Log.v("File URI", fileWithinMyDir.getPath());
		
		startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.pdf_share_using)));
	}
	
	// Select car dialog. Allows user to select an active car.
 	public void selectCarDialog(){
		// Dialog listing vehicles; picking one stores it as the default car and refreshes the
		// dependent reports.
		final Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(R.layout.vehicle_list);
		dialog.setTitle(getResources().getString(R.string.vehicle_select));
		dialog.setCancelable(true);
		
		Log.v("Select Car Dialog","true");
		ListView lstVehicles = (ListView) dialog.findViewById(R.id.lstVehicles);
		Vehicle_Adapter adapter = new Vehicle_Adapter(getActivity(),getActivity());
		
		lstVehicles.setAdapter(adapter);
		
		lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{ 
				// The vehicle id is read from the row's hidden text; Integer.valueOf throws if
				// that text is not an integer.
				TextView txtId = (TextView) view.findViewById(R.id.txtVehicleId);
	            
	            settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), android.content.Context.MODE_PRIVATE);
	            
	            Cars cars = new Cars(getActivity());
	            settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("DefaultCarId", Integer.valueOf(txtId.getText().toString().trim()));
				// commit writes synchronously, so the refreshes below see the new DefaultCarId.
				editor.commit();
				
				// This report refreshes only if its first load has finished, because RefreshReport
				// checks readyForExport.
				RefreshReport();
				
				// The statistics and comparison pages come from the same pager adapter and are
				// refreshed for the new vehicle too.
				Report_Statistics rptStats = (Report_Statistics) ((MainMenu)getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_STATS);
				rptStats.RefreshReport();
				
				Report_Comparison comp = (Report_Comparison) ((MainMenu)getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_COMPARISON);
				comp.RefreshReport();
				
				dialog.dismiss();
			} 
		}); 
		
		// Show the list of vehicles
		Log.v("Show Car List", "Show Car List");
		dialog.show();
	}
    
 	/**
 	 * Label renderer that replaces the library's default slice text with the category name and
 	 * amount.
 	 */
 	class CustomLabelRenderer extends PieSeriesLabelRenderer{

        CustomLabelRenderer(PieSeries pieSeries) {
            super(pieSeries);
        }

        @Override
        protected String getLabelText(DataPoint dataPoint) {
            // The default text is computed but not used; the returned string replaces it.
            super.getLabelText(dataPoint);
            
            AmountPoint pt = (AmountPoint) dataPoint.getDataItem();
            // Each data item is an AmountPoint from pieData, e.g. "Fuel " followed by the currency
            // and the rounded amount.
            return pt.getCategory() + " " + pt.getAmountAsString();
        }
    }
	
	/**
	 * One pie slice, named by its expense category.
	 */
	public class AmountPoint {
        /**
         * Inner, not static, so getAmountAsString can use the fragment's context for the currency.
         */
        private double amount;
        private String category;

        public AmountPoint (String category, double amount) {
            this.amount = amount;
            this.category = category;
        }

        /**
         * Read by the chart through the Amount property binding to size the slice.
         */
        public double getAmount() {
            return this.amount;
        }
        
        /**
         * Prefixes the user's currency from Utilities.getUserCurrency to the amount passed through
         * Utilities.RoundTo2Decimals.
         */
        public String getAmountAsString(){
        	return Utilities.getUserCurrency(context) + Utilities.RoundTo2Decimals(this.amount);
        }

        public String getCategory() {
            return this.category;
        }
    }
}
