/*
 * Shows one day's fill-up and cost entries in a list, and lets the user move between days, add,
 * edit and delete entries, switch vehicle and export fill-ups. The field date is the shared state:
 * the day buttons, the calendar dialog, the new-entry intents and Refresh all read or change it,
 * and Refresh rebuilds the list for it. Export runs as a chain: a format is picked from the share
 * menu, then a start date picker, then an end date picker, and only then Export. Export checks for
 * fill-ups in the range, writes the file on a worker thread and offers it through a share chooser.
 */
package com.jalneren.autoexpenselog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.CalendarLog_Adapter;
import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.NewEntry_Adapter;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

import java.io.File;
import java.util.Date;

public class CalendarLog extends Fragment
{
	/* Class Variables */
	FloatingActionButton btnAddNew;
	Button btnCalendar;
	Button btnNextDay;
	Button btnPreviousDay;
	SharedPreferences settings;
	TextView txtNoEntries;
	ListView lstFillups;
	View vwFillups;	
	/**
	 * Index of the item picked from the export_types list; the worker thread in Export compares it
	 * with the export type constants.
	 */
	Integer intExportType = 0;
	
	/**
	 * Reset to true by displayDualDatePickerDialog; each date listener clears its flag, so one
	 * chain opens the end picker and runs Export at most once.
	 */
	Boolean blnInit = true;
	Boolean blnStart = true;
	/**
	 * Bounds of the export range; the start is set to 00:00:00 of the chosen start day and the end
	 * to 23:59:59 of the chosen end day.
	 */
	Date startDate = new Date();
	Date endDate = new Date();

	/**
	 * Title for the end date picker, kept here so the start date listener can open that picker
	 * after the start day is chosen.
	 */
	String strTitle2 = "";
  /**
   * Day whose entries are listed; the date pickers also write into it, so after an export chain it
   * holds the chosen end day.
   */
  Date date = new Date();

  /**
   * Handles the second picker of the export chain: records the end of the range and starts Export.
   */
  private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
     	   
      public void onDateSet(DatePicker view, int year,int monthOfYear,int dayOfMonth) {                
          // Date.setYear takes the year minus 1900, so 2016 is stored as 116; the -= changes only
          // the local parameter.
          date.setYear(year -= 1900);
          date.setMonth(monthOfYear);
          date.setDate(dayOfMonth);
          // The end date is cloned, so later changes to date do not alter it, and ends with the
          // chosen day's last second.
          endDate = (Date) date.clone();
          endDate.setHours(23);
          endDate.setMinutes(59);
          endDate.setSeconds(59);
          if (blnStart)
          {
          	blnStart = false;
          	Export();
          }
        }
  };
   
  /**
   * Handles the first picker of the export chain: records the start of the range, then opens the
   * end picker.
   */
  private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {
     	   
        public void onDateSet(DatePicker view, int year,int monthOfYear,int dayOfMonth) {                
            date.setYear(year -= 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            startDate = (Date) date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            // Replaced with the current time, so the end picker opens on today rather than on the
            // chosen start day.
            date = new Date();
            if (blnInit)
            {
            	blnInit = false;
            	displayEndDatePickerDialog(strTitle2);
            }
        }
  };	
  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
    vwFillups = inflater.inflate(R.layout.calendar, container, false);		    	
    setHasOptionsMenu(true);
    date = Utilities.startOfDate(date);
    txtNoEntries = (TextView)vwFillups.findViewById(R.id.txtNoEntries);

    btnAddNew = (FloatingActionButton) vwFillups.findViewById(R.id.btnAddNew);
    btnAddNew.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v)
      {
        displayAddEntryDialog();
      }
    });

    btnPreviousDay = (Button)vwFillups.findViewById(R.id.btnPreviousDay);
	  btnPreviousDay.setText("<");
    btnPreviousDay.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {;
        // Moves the shown day back by one; the list is rebuilt for the new date without touching
        // the action bar title.
        date=Utilities.addDays(date, -1);
        Refresh(false);
      }
    });
    btnNextDay = (Button)vwFillups.findViewById(R.id.btnNextDay);
	  btnNextDay.setText(">");
    btnNextDay.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {;
        date=Utilities.addDays(date, 1);
        Refresh(false);
      }
    });
    btnCalendar = (Button)vwFillups.findViewById(R.id.btnCalendar);
    btnCalendar.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {;
        displayCalendarDialog();
      }
    });


    lstFillups = (ListView) vwFillups.findViewById(R.id.lstFillups);
    lstFillups.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      public void onItemClick(AdapterView<?> a, View v, int i, long l) 
      {
        EditEntry(v);
      }
    });
    // A long press offers the entry_options list; index 0 edits the row and index 1 deletes it, so
    // the order of that array matters.
    lstFillups.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
    {
      @Override
      public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
	
        //Provide hapic feedback
        parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setTitle("");
        builder.setItems(R.array.entry_options, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int indx) {
            TextView txtFillupId = (TextView) view.findViewById(R.id.txtFillupId);
            if (indx==0) { EditEntry(view); }
            if (indx==1) { DeleteEntry(view); }
          }
        });

        AlertDialog alert = builder.create();

        alert.show();
        return true;
      }
    });

    // Fills the list for the starting date before the view is returned.
    Refresh(false);
    return vwFillups;
	}

  /**
   * Reads the entry id and type from hidden text views in the row; a type equal to ENTRY_FILLUP
   * deletes a fill-up and any other type deletes a cost. The id text must parse as an integer,
   * otherwise parseInt throws.
   */
  private void DeleteEntry(View view)
  {
    TextView txtEntryId = (TextView)view.findViewById(R.id.txtEntryId);
    TextView txtEntryTypeId = (TextView)view.findViewById(R.id.txtEntryTypeId);
    if (txtEntryTypeId.getText().toString().equals(String.valueOf(Constants.ENTRY_FILLUP)))
    {
      // Fill-up
      deleteFillup(Integer.parseInt(txtEntryId.getText().toString()));
    }
    else
    {
      // Cost
      deleteCost(Integer.parseInt(txtEntryId.getText().toString()));
    }
  }

  /**
   * Opens the fill-up or cost editor for the row, using the same type test as DeleteEntry. The
   * request is started through the activity, so the result goes to the activity with code
   * ADD_FILLUP or ADD_COST.
   */
  private void EditEntry(View view)
  {
    TextView txtEntryId = (TextView)view.findViewById(R.id.txtEntryId);
    TextView txtEntryTypeId = (TextView)view.findViewById(R.id.txtEntryTypeId);
    if (txtEntryTypeId.getText().toString().equals(String.valueOf(Constants.ENTRY_FILLUP)))
    {
      // Fill-up
      Intent intent = new Intent(getContext(), EditFillups.class);
      intent.putExtra("FillupId", Integer.parseInt(txtEntryId.getText().toString()));
      Log.v("FillupId", txtEntryId.getText().toString());
      getActivity().startActivityForResult(intent, Utilities.ADD_FILLUP);
    }
    else
    {
      // Cost
      Intent intent = new Intent(getContext(), EditCosts.class);
      intent.putExtra("CostId", Integer.parseInt(txtEntryId.getText().toString()));
      Log.v("CostId", txtEntryId.getText().toString());
      getActivity().startActivityForResult(intent, Utilities.ADD_COST);
    }

  }


  /**
   * Sends a screen view named Fillups to the app tracker each time the fragment starts; the cast
   * needs the host application to be AutoExpenseLog.
   */
  public void onStart()
	{
		super.onStart();
    Tracker t = ((AutoExpenseLog) getActivity().getApplication()).getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
    t.setScreenName("Fillups");
    t.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	
	private void displayCalendarDialog()
	{
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.calendar_dialog);
		dialog.setCancelable(true);
		
		final CalendarView c = (CalendarView) dialog.findViewById(R.id.calendarView);
		// The calendar opens on the currently shown day.
		c.setDate(date.getTime());
		
		c.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			public void onSelectedDayChange(CalendarView view, int year, int month,
					int day) 
			{
				// Only year, month and day are changed, so the time of day already in date is
				// kept.
				date.setYear(year -= 1900);
				date.setMonth(month);
				date.setDate(day);
				
				Log.v("Date", date.toString());
				dialog.dismiss();
				Refresh(false);
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows the new-entry choices; the clicked position is compared with ENTRY_FILLUP and
	 * ENTRY_COSTS, and the shown day goes to the editor as the Date extra in milliseconds. The
	 * dialog closes whichever row is clicked.
	 */
	private void displayAddEntryDialog()
	{
		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.add_entry);
		dialog.setTitle(R.string.new_entry);
		dialog.setCancelable(true);
		
		ListView list;
		list = (ListView)dialog.findViewById(R.id.lstAddEntries);
		list.setAdapter(new NewEntry_Adapter(getContext(), getActivity()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> a, View v, int i, long l) 
			{    			
				if (i == Constants.ENTRY_FILLUP)
				{
          Intent intent = new Intent(getContext(), EditFillups.class);
		      intent.putExtra("Date", date.getTime());
		      getActivity().startActivityForResult(intent,Utilities.ADD_FILLUP);
				}
				if (i == Constants.ENTRY_COSTS)
				{
          Intent intent = new Intent(getContext(), EditCosts.class);
		      intent.putExtra("Date", date.getTime());
		      getActivity().startActivityForResult(intent,Utilities.ADD_COST);
				}
				dialog.dismiss();		    	
			}
		});
		dialog.show();
	}

  /**
   * Asks for confirmation, then deletes the cost, rebuilds this list and asks the log fragment of
   * MainMenu to reload its costs.
   */
  private void deleteCost(final Integer intCostId)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

    builder.setMessage(R.string.costs_delete_verify).setPositiveButton(R.string.yes,
      new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          // User clicked OK button
          Cost cost = new Cost(getContext());

          // Delete Cost Entry
          cost.deleteCost(getContext(), intCostId);

          Refresh(false);
          ((MainMenu)getActivity()).logFragment.RefreshCosts();

        }
      }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id) {
        // User cancelled the dialog
      }
    });

    builder.show();

  }

	private void deleteFillup(final Integer intFillupId)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		builder.setMessage(R.string.fillups_delete_verify).setPositiveButton(R.string.yes,
		new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int id) {
           // User clicked OK button
           Fillup fill = new Fillup(getContext());
           
           // Delete Fill-Up Entry
           fill.deleteFillUp(getContext(), intFillupId);
           
           Refresh(false);

           // Any exception from reaching the log fragment is ignored; by then the fill-up is
           // deleted and this list is already rebuilt.
           try
           {
             // Refresh the log's fill-ups when finished
             ((MainMenu)getActivity()).logFragment.RefreshFillups();
           } catch (Exception ex)
           {

           }

       }
    }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
		{
       public void onClick(DialogInterface dialog, int id) {
           // User cancelled the dialog
       }
    });
		
		builder.show();
		
	}
	
	/**
	 * With true, also sets the action bar title to the current vehicle's name and reloads the
	 * log's fill-ups, as done after a vehicle change. Then builds a new adapter for date and shows
	 * the no-entries text when it has no rows. Any exception is swallowed, so a failure leaves the
	 * previous list on screen.
	 */
	public void Refresh(boolean fUpdateVehicleName)
	{
    if (fUpdateVehicleName==true)
    {
      try
      {
        ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getContext()));
        ((MainMenu)getActivity()).logFragment.RefreshFillups();
      } catch (Exception ex)
      {

      }
    }
    try
    {
      btnCalendar.setText(Utilities.formatFullDateLong(getContext(),date));

      CalendarLog_Adapter lstAdapter;
      lstAdapter = new CalendarLog_Adapter(getContext(), getActivity(), date);

      lstAdapter.notifyDataSetInvalidated();

      lstFillups.setAdapter(lstAdapter);

      if (lstAdapter.getCount() == 0) {
        txtNoEntries.setVisibility(View.VISIBLE);
      }
      else
      {
        txtNoEntries.setVisibility(View.GONE);
      }

    } catch (Exception ex)
    {

    }

	}	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
	}

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    // The share item is hidden while this fragment's menu is shown.
    MenuItem ExportPDF = menu.findItem(R.id.menu_share);
    ExportPDF.setVisible(false);
  }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle item selection
		if (item.getItemId()==R.id.menu_vehicle)
		{
			DisplayCarsDialog();
		}
		else if (item.getItemId()==android.R.id.home)
		{
      // Home goes back to MainMenu; FLAG_ACTIVITY_CLEAR_TOP removes the activities above an
      // existing MainMenu.
      Intent upIntent = new Intent(getContext(), MainMenu.class);
      upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      startActivity(upIntent);
		}
		else if (item.getItemId()==R.id.menu_share)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setTitle(R.string.export_format)
			.setItems(R.array.export_types, new DialogInterface.OnClickListener() {
			       public void onClick(DialogInterface dialog, int which) {
			           // The 'which' argument contains the index position
			           // of the selected item
			    	   intExportType = which;
			           // The chosen index is stored first because Export reads it later, after
			           // both dates have been picked.
			           displayDualDatePickerDialog(getResources().getString(R.string.report_comparison_startdate),
													getResources().getString(R.string.report_comparison_enddate));
			       }
			});
			builder.show();
		}
		
		// Returns true for every item, so any selection counts as handled here, even one no branch
		// matches.
		return true;
	}
	
	/**
	 * Shows a progress dialog, then counts the current vehicle's fill-ups in the range on the
	 * calling thread. With none, it closes the dialog and shows a toast; otherwise the worker
	 * writes the file and signals the handler. The handler closes the dialog and opens the
	 * chooser.
	 */
	private void Export()
	{
		final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.exporting), true);
		
		final Intent email = new Intent(android.content.Intent.ACTION_SEND);
	    // FLAG_ACTIVITY_NEW_TASK is set on the share intent before the chooser wraps it.
	    email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    
	    email.setType("text/plain"); 
	    // Created without a Looper, so it runs on the thread that called Export; handleMessage
	    // therefore touches the dialog on that thread, not on the worker.
	    final Handler myHandler = new Handler() 
	     {
	         public void handleMessage(Message msg) 
	         {
	        	 if (progressDialog.isShowing())
	        	 {
	        		 progressDialog.dismiss();
	        	 }   	                 
	        	 // A failed export attaches nothing, and then nothing is offered to share.
	        	 if (email.hasExtra(Intent.EXTRA_STREAM))
	        	 {
	        		 startActivity(Intent.createChooser(email, getResources().getString(R.string.pdf_share_using)));
	        	 }
	        	 
	         }
	     };
	     Thread myThread = new Thread()
	     {
	         @Override
	         public void run() 
	         {
	        	 PDFExport pdf = new PDFExport(getContext());
	        	 CSVExport csv = new CSVExport(getContext());
	        	 Log.v("Export Type", intExportType.toString());
	        	 // Index 1 of export_types is PDF and index 0 is CSV. Any other index, or an export
	        	 // that failed (an empty path), attaches nothing.
	        	 if (intExportType==Constants.EXPORT_TYPE_PDF)
	        	 {
	        		String strResult = PDFExport.ExportFillups(new Fillup(getContext()), startDate, endDate);
	 	    	    File toAttach = new File(strResult);
	 	    	    if (!strResult.equals("")) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toAttach));
	        	 }
	        	 else if (intExportType==Constants.EXPORT_TYPE_CSV)
	        	 {
	        		String strResult = CSVExport.ExportFillups(new Fillup(getContext()), startDate, endDate);
	  	    	    File toAttach = new File(strResult);
	  	    	    if (!strResult.equals("")) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toAttach));
	        	 }
	        	 
	        	 // An empty message is enough; it only tells the handler that the worker has
	        	 // finished with the email intent.
	        	 Message msg = new Message();
                 myHandler.sendMessage(msg);
		       }
	    };
	    // Only fill-ups decide whether an export starts; costs in the range are not counted.
	    Fillup fillups = new Fillup(getContext());
	    Fillup[] fill = fillups.LoadByVehicleId(Utilities.getCurrentVehicleId(getContext()), startDate, endDate);
	    if (fill.length > 0)
	    {
	    	myThread.start();
	    }
	    else
	    {
	    	if (progressDialog.isShowing())
       	 	{
	    		progressDialog.dismiss();
       	 	}      	                 
	    	Toast.makeText(getContext(), getResources().getString(R.string.pdf_no_entries), Toast.LENGTH_LONG).show();
	    }	
	}

  /**
   * Starts the export chain: it resets both flags, stores the end picker's title and opens the
   * start picker.
   */
  public void displayDualDatePickerDialog(String strTitle, String strTitle2)
  {
    blnInit = true;
    blnStart = true;
      DatePickerDialog dateFrag;
      if (startDate.getYear() <= 1900) {
          // getYear counts years from 1900, so 1900 is added to give the calendar year the picker
          // expects.
          dateFrag = new DatePickerDialog(getContext(),mDateSetDualListener,date.getYear() + 1900, date.getMonth(), date.getDate());
      }
      else
      {
          dateFrag = new DatePickerDialog(getContext(),mDateSetDualListener,date.getYear(), date.getMonth(), date.getDate());
      }
      dateFrag.setTitle(strTitle);
      this.strTitle2 = strTitle2;
      dateFrag.show();
  }
	
	/**
	 * Opens on date, which the start listener has just reset to now; the title comes from
	 * strTitle2.
	 */
	public void displayEndDatePickerDialog(String strTitle)
	{
		DatePickerDialog dateFrag;
		if (date.getYear() <= 1900)
		{
			dateFrag = new DatePickerDialog(getContext(),mEndDateSetListener,date.getYear() + 1900, date.getMonth(), date.getDate());
		}
		else
		{
			dateFrag = new DatePickerDialog(getContext(),mEndDateSetListener,date.getYear(), date.getMonth(), date.getDate());
		}
		dateFrag.setTitle(strTitle2);
		dateFrag.show();    	
	}

	/**
	 * Lists the vehicles; a tap stores that row's id under DefaultCarId in the settings file, then
	 * refreshes with true so the title and log follow the new vehicle.
	 */
	public void DisplayCarsDialog()
	{

		final Dialog dialog = new Dialog(getContext());
		dialog.setContentView(R.layout.vehicle_list);
    dialog.setTitle(getResources().getString(R.string.vehicle_select));
		dialog.setCancelable(true);
		
		ListView list;
		list = (ListView)dialog.findViewById(R.id.lstVehicles);
		list.setAdapter(new Vehicle_Adapter(getContext(), getActivity()));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			public void onItemClick(AdapterView<?> a, View v, int i, long l) 
			{
        		TextView txtVehicleId = (TextView)v.findViewById(R.id.txtVehicleId);
        		
          Cars car = new Cars(getContext());
          int defaultVehicle = car.vehicles[0].intVehicleId;
		    	settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
			    int intVehicleId =  settings.getInt("DefaultCarId", defaultVehicle);
	        SharedPreferences.Editor editor = settings.edit();
	        // The id is read from a hidden text view and trimmed before parsing; commit writes it
	        // synchronously before Refresh(true) runs.
	        editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
	        editor.commit();
	        
	        Refresh(true);
			    dialog.dismiss();		    	
			}
		});
		dialog.show();
	}
	
}
