/*
 * Builds a date-range screen for an odometer chart: a spinner offers preset ranges, and each
 * choice sets startDate and endDate, then shows them in a label. Spinner position 4 opens one date
 * picker for the start, and position 10 opens two pickers in a row, start then end. The pickers
 * all share the scratch field date, which is set to the current time before each picker opens and
 * then takes the picked day. The picker listeners write back into startDate or endDate, then
 * relabel. onCreateView must run first, since every later step uses the views and context it sets
 * up.
 */
package com.jalneren.autoexpenselog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Date;

public class Chart_Odometer extends Fragment {
	
	/**
	 * Root view inflated in onCreateView, kept so the listeners can reach the layout.
	 */
	View view;
	Context context;
	
	// Layout Elements
	TextView lblEmpty;
	TextView lblDateRange;
	Spinner spnDateRange;
		
	// Class Elements
	Fragment chartFragment;		
	FrameLayout layout;
	
	// Variables
	Boolean blnInit = true;
	/**
	 * True until the spinner's first selection event has been handled, so that event sets the
	 * dates without a refresh.
	 */
	Boolean blnStart = true;
	/**
	 * Scratch date shared by the three pickers: set to now before a picker opens, then overwritten
	 * with the picked year, month and day.
	 */
	Date date;
	Date startDate;
	Date endDate;
	/**
	 * Title for the end picker, saved by displayDualDatePickerDialog and used once the start date
	 * has been picked.
	 */
	String strTitle2;
	Integer mEntryTypeCode;
	
	public Chart_Odometer()
	{

	}
	
	public Chart_Odometer(Context context)
	{		
		this.context = context;

		// A retained fragment keeps its fields when the activity is recreated, which lets
		// onCreateView keep an existing startDate.
		setRetainInstance(true);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {    	
		view = inflater.inflate(R.layout.chart_odometer, container, false);
		// Replaced here so that a fragment made with the no-argument constructor still has a
		// context before loadSpinners and setDates use it.
		context = this.getActivity().getBaseContext();
	    		
		//Non-Fragment views	        
		layout = (FrameLayout) view.findViewById(R.id.odometer_item_detail_container);
		lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
		lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
		spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
		
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
        {
		 	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) 
		 	{ 		 		
		 		setDates(pos);		 		
		 		// The first selection fires on startup; skip refreshing for it
		 		if (!blnStart)
		 		{
		 			Refresh();
		 		}
		 		blnStart = false;
				
		 	}

		 	public void onNothingSelected(AdapterView<?> parent) 
		 	{
		 		//Do Nothing       			        
		 	}
         });
    	
        // Must follow the findViewById and listener setup above, because it sets the adapter on
        // spnDateRange using context.
        loadSpinners();
        
        // Starts on the first of the current month, matching spinner position 0. A retained
        // instance keeps the range it had.
        if (startDate == null)
        {
            startDate = new Date();
            startDate.setDate(1);
            endDate = new Date();
        }
        
        Refresh();
		return view;
    }
    
    private void Refresh()
    {   
	Handler mHandler = new Handler() 
	{
	    @Override
	    public void handleMessage(Message msg) {
	    }
	};
	
	Thread thread = new Thread(new Runnable(){
	    @Override
	    public void run()
	    {
        }
	});				    
	thread.start();    	    	
    }

    /**
     * Maps a spinner position to a range ending now, or to a closed past period. Positions 4 and
     * 10 defer to pickers, and any other position leaves the dates unchanged. In most cases
     * setDate(1) comes before setMonth, so the month change cannot overflow from a day such as the
     * 31st.
     */
    public void setDates(int pos)
    {
		switch ( pos )
	  	{
                case 0:                                         
                    startDate = new Date();
                    startDate.setDate(1);
                    endDate = new Date();                                       
                    break;
                // Start of the current quarter: month minus month mod 3, so August (7) gives 7 - 1
                // = 6, which is July 1.
                case 1:                                                                                   
                    startDate = new Date();
                    startDate.setDate(1);
                    startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3);
                    endDate = new Date();                                       
                    break;
                case 2:
                    startDate = new Date();
                    startDate.setDate(1);	   
                    startDate.setMonth(0);									
                    endDate = new Date();                                       
                    break; 
                case 3:
                    // Start comes from the Utilities helper, which is given the context.
                    startDate = Utilities.getEarlierDate(context);
                    endDate = new Date();
                    break;
                case 4: 
                    date = new Date();
                    // The start date arrives later in mStartDateSetListener, so the label set
                    // below shows the old start until the user picks one.
                    displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                    endDate = new Date();
                    break;
                // Previous full month: with today as Aug 15, start becomes Aug 1 and then Jul 1
                // after the one-month shift. End is Jul 1 plus one month, less one day, which is
                // Jul 31.
                case 5:
                    startDate = new Date();
                    startDate.setDate(1);
                    startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                    endDate = new Date();
                    endDate.setDate(1);   
                    endDate = CalendarUtil.addMonthsToDate(startDate,1); 
                    endDate = CalendarUtil.addDaysToDate(endDate,-1);                                       
                    break;
                // Previous full quarter: on Aug 15 the quarter starts Jul 1, so start moves back
                // to Apr 1. End is Apr 1 plus three months less a day, which is Jun 30.
                case 6: 
                    startDate = new Date();
                    startDate.setDate(1);
                    startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3); 
                    startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                    endDate = CalendarUtil.addMonthsToDate(startDate,3);    
                    endDate = CalendarUtil.addDaysToDate(endDate,-1);                                          
                    break;
                // Whole previous calendar year. End takes its year from the already shifted start,
                // and Dec 31 is always a valid day.
                case 7: 
                    startDate = new Date();
                    startDate.setDate(1);	 
                    startDate.setMonth(0);
                    startDate.setYear(startDate.getYear() -1);
                    endDate = new Date();
                    endDate.setMonth(11);
                    endDate.setDate(31);
                    endDate.setYear(startDate.getYear());                                                                        
                    break;
                case 8: 
                    startDate = new Date();
                    startDate = CalendarUtil.addDaysToDate(startDate, -30);
                    endDate = new Date();
                    break;
                case 9: 
                    startDate = new Date();  
                    startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                    endDate = new Date();
                    break;
                // Both dates are left as they were here and set later by the chained pickers.
                case 10: 
                    date = new Date();
                    displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                    break;                                                        
                default:
                    break;       		   
	  	}
	  	// Shows the range at once, so for positions 4 and 10 it shows the earlier dates until the
	  	// pickers return.
	  	setDateLabels();
    }
    
    public void displayEndDatePickerDialog(String title) 
    {   
    	DatePickerDialog picker;
    	
    	// Date.getYear counts years from 1900, so a value such as 125 is turned into 2025 for the
    	// dialog. The else branch handles a value already held as a full year.
    	if ( date.getYear() <= 1900 )
        {
            picker = new DatePickerDialog(getActivity(),mEndDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            picker = new DatePickerDialog(getActivity(),mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        
    	picker.setTitle(title);
        picker.show();       
    }

    public void displayStartDatePickerDialog(String title) 
    {        	
    	DatePickerDialog picker;
    	if ( date.getYear() <= 1900 )
        {
            picker = new DatePickerDialog(getActivity(),mStartDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            picker = new DatePickerDialog(getActivity(),mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        
    	picker.setTitle(title);
        picker.show();                
    }
    
    public void displayDualDatePickerDialog(String title, String title2) 
    {        	
    	blnInit = true;
    	
    	DatePickerDialog picker;
    	if ( startDate.getYear() <= 1900 )
        {
            picker = new DatePickerDialog(getActivity(),mDateSetDualListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            picker = new DatePickerDialog(getActivity(),mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }
    	
        
    	picker.setTitle(title);
    	strTitle2 = title2;
        picker.show();                
    }

    /**
     * Sets the end to 23:59:59 on the picked day, so the whole of that day falls inside the range.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {                	        	
            // The dialog gives a full year, while Date.setYear expects years since 1900, so 2025
            // is stored as 125.
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);	                    
        	       	
            endDate = (Date)date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            
            setDateLabels();
            Refresh();
        }                
    };    
    
    /**
     * Sets the start to 00:00:00 on the picked day, so the range begins at that day's start.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {                	        	
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);	                    
        	       	
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            
            setDateLabels();
            Refresh();
        }                
    };    
    
    /**
     * First half of the dual selection: it stores the picked day as the start at midnight, then
     * opens the end picker.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) 
        {					            		
        	date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);	                    
        	    
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            	                                
            // Reset to now so the end picker opens on today and not on the chosen start day.
            date = new Date();
            
            // Chain to the end date picker only once per dual selection
            if ( blnInit )
            {
	            blnInit = false;            
	            displayEndDatePickerDialog(strTitle2);            
            }
        }                
    };
    
    /**
     * Fills the range spinner from the date_range_array resource. Its item order must match the
     * positions handled in setDates.
     */
    public void loadSpinners()
    {                
        ArrayAdapter<CharSequence> DateRange = ArrayAdapter.createFromResource( context, R.array.date_range_array, android.R.layout.simple_spinner_item);                
        DateRange.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);        
        spnDateRange.setAdapter(DateRange);            
    }
    	
    
    /**
     * Needs both startDate and endDate to be non-null. Each is turned into epoch milliseconds and
     * formatted by Utilities as "start - end".
     */
    public void setDateLabels() 
    {
        String dateString = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(dateString); 
    }
   
}
