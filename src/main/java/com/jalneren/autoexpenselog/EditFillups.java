/*
 * Edits a single fuel fillup for the current vehicle and shows its total as quantity times unit
 * price. onCreate labels the units from the vehicle's settings, then either loads an existing
 * fillup chosen by the "FillupId" extra or sets up a new one from the optional "Date" extra. Text
 * watchers on quantity and price keep the total label current while the user types. The date
 * picker, and the calendar dialog, both change the shared Date and its epoch copy, which
 * saveFillup writes together with the parsed fields and the vehicle's volume type. Ads follow the
 * same key check as the other edit screens.
 */
package com.jalneren.autoexpenselog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditFillups extends AppCompatActivity {
	
	// Actionbar
	ActionBar actionBar; 
	
	//Components
	TextView txtEditFillupTotalCost;
	TextView txtOdometerDistance, txtVolume, txtCurrency;
	Button btnEditFillupDate;
	CheckBox chkEditFillupPartialFill;
	EditText txtEditFillupOdometer, txtEditFillupQuantity, txtEditFillupVolumePrice, txtEditFillupNote;
	
	//Locals
	Date date;
	/**
	 * Kept matched with date; this is what saveFillup stores.
	 */
	Long lngEpochDate;
	/**
	 * A value of -1 means a new fillup; any other value is the id being edited.
	 */
	Integer intFillupId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_fillup);
		
//---Actionbar Setup---		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);		
		actionBar.setTitle(Utilities.getCurrentVehicleName(this));

//---Load Components---
		
		btnEditFillupDate = (Button) findViewById(R.id.btnEditFillupDate);
		txtEditFillupOdometer = (EditText) findViewById(R.id.txtEditFillupOdometer);
		txtEditFillupQuantity = (EditText) findViewById(R.id.txtEditFillupQuantity);
		txtEditFillupVolumePrice = (EditText) findViewById(R.id.txtEditFillupVolumePrice);
		txtEditFillupTotalCost = (TextView) findViewById(R.id.txtEditFillupTotalCost);
		chkEditFillupPartialFill = (CheckBox) findViewById(R.id.chkEditFillupPartialFill);
		txtEditFillupNote = (EditText) findViewById(R.id.txtEditFillupNote);
		
		txtOdometerDistance = (TextView) findViewById(R.id.txtOdometerDistance);
		txtVolume = (TextView) findViewById(R.id.txtVolume);
		txtCurrency = (TextView) findViewById(R.id.txtCurrency);
		
		//---Set units
		Vehicle myVehicle = new Vehicle(this, Utilities.getCurrentVehicleId(this));
		
		// If the vehicle's type indexes fall outside the resource arrays, or a lookup fails, the
		// unit labels keep their layout text.
		try {
			txtOdometerDistance.setText(getResources().getStringArray(R.array.distances_abbr_array)[myVehicle.intDistanceType]);
			txtVolume.setText(getResources().getStringArray(R.array.volume_array)[myVehicle.intVolumeType]);
			txtCurrency.setText(Utilities.getUserCurrency(this));
		} catch (Exception e) {
			//---Default
		}

//---Check if Editing or New---
		intFillupId = getIntent().getIntExtra("FillupId", -1);
		// The watchers are added after this point, so filling the fields in loadData does not run
		// calculateTotalCost.
		if (intFillupId > -1) {
			loadData();
		} 
		else {
			// -1 when no date was passed; setDefaultDate then uses the current time.
			lngEpochDate = getIntent().getLongExtra("Date", -1);
			setDefaultDate();
		}	
		
//--Setup Date Picker
		btnEditFillupDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayDatePickerDialog();
			}
		});	
		
//---Save Button		
		Button btnSaveFillup = (Button) findViewById(R.id.btnSaveFillup);
		// Does the same thing as the Save menu item.
		btnSaveFillup.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				saveFillup();
			}
		});	
		
//---Listen for total cost changes
		txtEditFillupQuantity.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The total is recomputed on every change of the text, typed by any keyboard.
				calculateTotalCost();
			}
		});
		
		// The price field gets the same recompute as the quantity field, so editing either factor
		// updates the total.
		txtEditFillupVolumePrice.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void afterTextChanged(Editable s) {
				calculateTotalCost();
			}
		});

//---Setup Ads---		
		if (Utilities.isKeyInstalled(this)){
			// Hidden when the key check passes; otherwise a banner ad is requested.
			hideAds();
		} else {
			setupAds();
		}
		
	}
	@Override
	public void onStart() {
		
        super.onStart();
        // Get an Analytics tracker
        Tracker tracker = ((AutoExpenseLog) getApplication()).getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
        
        //---Google Analytics---
        tracker.setScreenName("EditFillups");
        // Sends a screen view on each start of the activity.
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

    @Override
    public void onStop() {
        super.onStop();
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_save, menu);
		
		return true;
	}	
	
	/**
	 * Stretches the ScrollView to fill its LinearLayout parent and makes the banner INVISIBLE,
	 * which still keeps its layout space.
	 */
	private void hideAds() {
		//---Move ScrollView up
		ScrollView svMainMenu = (ScrollView) findViewById(R.id.svMainMenu);
		RelativeLayout rlAdBanner = (RelativeLayout) findViewById(R.id.rlAdBanner);

		LinearLayout.LayoutParams svLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT);
		
		svMainMenu.setLayoutParams(svLayoutParams);
		
		
		rlAdBanner.setVisibility(View.INVISIBLE);
	}
	
	private void setupAds() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Request for Ads
		AdRequest adRequest; 
		// Only in test mode are the listed devices registered for test ads.
		if (Utilities.isTest()) {
			adRequest = new AdRequest.Builder()
					.addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
					.addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
					.addTestDevice("11AF235FECE2482483860C1801BF251B")
					.addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
					.addTestDevice("547437A184D468D23BFBB6019DA5F205")
					.addTestDevice("2D14E90F1BD5D1DB7C5D3AC60DA8821B")
					.addTestDevice("9052C22D281F65C0BC9C6AF98ABAD88E")
					.addTestDevice("85F0568DB81352A1A58E3633C54CE4A7")
					// Add more devices/emulators here if wanted
					.build();
		} else {
			adRequest = new AdRequest.Builder()
					.build();
		}
		
		adView.setVisibility(View.VISIBLE);
		
		// Start loading the ad 
		adView.loadAd(adRequest);		
	}	
	
	//---Fillup Related Stuff
	public void calculateTotalCost() {
		//---Declarations
		try {
		Double tempTotalPrice=0.00;
		Double tempQuantity=0.00;
		Double tempVolumePrice=0.00;
				
		// If either field is empty or not a number, parseDouble throws and the catch below shows a
		// zero total.
		tempQuantity = Double.parseDouble(txtEditFillupQuantity.getText().toString());
		tempVolumePrice = Double.parseDouble(txtEditFillupVolumePrice.getText().toString());
		
		// Example: quantity 40 and price 1.5 give 60.0, which shows as the currency followed by
		// "60.00".
		tempTotalPrice = tempQuantity*tempVolumePrice;
		
		// DecimalFormat uses the default locale's symbols, so the decimal separator can be a
		// comma.
		DecimalFormat df = new DecimalFormat("0.00");
		txtEditFillupTotalCost.setText(Utilities.getUserCurrency(this) + df.format(tempTotalPrice));
	
		}
		catch (Exception e) {
			// A fallback label with the same currency prefix and a zero amount.
			txtEditFillupTotalCost.setText(Utilities.getUserCurrency(this) + "0.00");
		}
	}

	//---Date Stuff---
	private void displayCalendarDialog() {
		//---Setup calendar dialog
        final Dialog dialog = new Dialog(this);
        
        //---Set contents of main dialog
        dialog.setContentView(R.layout.calendar_dialog);
        
        //---Make main dialog cancelable
        dialog.setCancelable(true);
        
        // Another way to choose the date, using a CalendarView that starts on the current Date.
        CalendarView cv = (CalendarView) dialog.findViewById(R.id.calendarView);
        
        cv.setDate(date.getTime());       
        
        cv.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month,
					int dayOfMonth) {
				// The CalendarView gives a full year and a 0-based month; the year is stored
				// relative to 1900 as Date requires.
				date.setYear(year-1900);
				date.setMonth(month);
				date.setDate(dayOfMonth);
				Log.v("Date", date.toString());
				lngEpochDate = Utilities.convertDateToEpoch(date);
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
				
				btnEditFillupDate.setText(sdf.format(date));				
				// The dialog closes on the first day chosen, after the Date, the epoch and the
				// button text are updated.
				dialog.dismiss();
			}
		});
        
        //---Show the dialog
		try {
			// Errors from showing the dialog are logged, not thrown.
			dialog.show();
			
		}
		catch (Exception e) {
			Log.v("Calendar Error", e.toString());
		}
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				// Same update as the calendar listener: change the Date, recompute the epoch and
				// refresh the button label.
				public void onDateSet(DatePicker views, int year, int monthOfYear,
						int dayOfMonth) {
					date.setYear(year-1900);
					date.setMonth(monthOfYear);
					date.setDate(dayOfMonth);
					lngEpochDate = Utilities.convertDateToEpoch(date);
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
					
					btnEditFillupDate.setText(sdf.format(date));
					
				}
	};

	public void displayDatePickerDialog() {
		DatePickerDialog dialog;
			
		// getYear() is years since 1900 (2024 gives 124), so the picker is given 124+1900.
		if (date.getYear() <= 1900) {
			//---Date.getYear() is relative to 1900
			dialog = new DatePickerDialog(this, mDateSetListener, date.getYear()+1900,
					date.getMonth(),
					date.getDate());
		}
		else {
			dialog = new DatePickerDialog(this, mDateSetListener, date.getYear(),
					date.getMonth(),
					date.getDate());
		}
		
		dialog.show();
	}
	
	public void setDefaultDate(){
		// Without a passed date the current time is used; otherwise the passed epoch is used.
		if (lngEpochDate == -1) {
			date = new Date();
		} 
		else {
			date = new Date(lngEpochDate);
		}
		
		// Recomputed from the Date so the saved value always comes from
		// Utilities.convertDateToEpoch.
		lngEpochDate = Utilities.convertDateToEpoch(date);	//Replace lng to take on epoch date
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
		
		btnEditFillupDate.setText(sdf.format(date));		
	}
	
	public void loadData() {
		// Reads the stored fillup by id; date is rebuilt from its epoch so the picker opens on
		// that day.
		Fillup editFillup = new Fillup(this, intFillupId);
		
		lngEpochDate = editFillup.lngDate;
		date = Utilities.convertEpochToDate(lngEpochDate);
		
		btnEditFillupDate.setText(Utilities.convertEpochToFormattedDate(editFillup.lngDate));
		txtEditFillupOdometer.setText(editFillup.dblOdometer.toString());
		txtEditFillupQuantity.setText(editFillup.dblQuantity.toString());
		txtEditFillupVolumePrice.setText(editFillup.dblUnitPrice.toString());
		// The total is computed here from the stored numbers because the text watchers are not yet
		// attached when this runs.
		Double totalPrice = editFillup.dblQuantity * editFillup.dblUnitPrice; 		
		DecimalFormat df = new DecimalFormat("0.00");
		txtEditFillupTotalCost.setText(Utilities.getUserCurrency(this) + df.format(totalPrice));
		chkEditFillupPartialFill.setChecked(editFillup.blnPartialFill);
		txtEditFillupNote.setText(editFillup.description);
	}
	
	public void saveFillup() {
	
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		
		//---Declarations
		Context context = getApplicationContext();
		Integer tempPartialFill = 0;
		Double tempOdometer=0.00;
		Double tempQuantity=0.00;
		Double tempVolumePrice=0.00;
		
		// The volume type is taken from the vehicle at save time and stored with the fillup,
		// whether it is new or an update.
		Integer _volumeType = new Vehicle(context, Utilities.getCurrentVehicleId(this)).intVolumeType;
		
//--Set temp values if possible
		try {
			// Empty or unparsable input becomes 0.00 for each of the three numbers, so the save
			// still goes ahead.
			tempOdometer = Double.valueOf(txtEditFillupOdometer.getText().toString());
		} catch (Exception e) {
			tempOdometer = 0.00;
		}
		
		try {
			tempQuantity = Double.valueOf(txtEditFillupQuantity.getText().toString());
		} catch (Exception e) {
			tempQuantity = 0.00;
		}
		
		try {
			tempVolumePrice = Double.valueOf(txtEditFillupVolumePrice.getText().toString());
		} catch (Exception e) {
			tempVolumePrice = 0.00;
		}
		
//--Set partial fillup value (check box)
		if (chkEditFillupPartialFill.isChecked()) {
			// The partial-fill flag is stored as 1 when checked and 0 otherwise.
			tempPartialFill = 1;
		}
//--Add or Edit Fillup (depends on ID)
		try {

			// The database is created if needed and opened before the insert or update.
			myDbHelper.createDataBase();
			myDbHelper.openDataBase();
		
			// -1 inserts a new row for the current vehicle; any other id updates that row.
			if (intFillupId == -1) {
				//---New
				myDbHelper.addFillup(lngEpochDate,
						tempOdometer, 
						_volumeType,
						tempQuantity, 
						tempVolumePrice,
						tempPartialFill,
						txtEditFillupNote.getText().toString(),
						Utilities.getCurrentVehicleId(this));
			}
			else {	
				//---Update Record
				myDbHelper.updateFillup(intFillupId, 
						lngEpochDate,
						tempOdometer, 
						_volumeType,
						tempQuantity, 
						tempVolumePrice,
						tempPartialFill,
						txtEditFillupNote.getText().toString());
			}
			
//--Display Complete Toast
			Toast.makeText(context, getResources().getString(R.string.edit_fillup_saved), Toast.LENGTH_SHORT).show();
			// Here the toast is shown before close, and finish follows; an IOException skips all
			// three and leaves the form open.
			myDbHelper.close();
			finish();
			
		} catch (IOException ioe) {
		}
	}

//----ACTIONBAR----
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // Handle item selection
	   if (item.getItemId() == android.R.id.home) {
		   // Respond to the action bar's Up/Home button
		   Intent upIntent = new Intent(this, MainMenu.class);
		   // CLEAR_TOP returns to an existing MainMenu and removes this screen from above it.
		   upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(upIntent);
	   } else if (item.getItemId() == R.id.menu_save) {
	        saveFillup();
	   } else if (item.getItemId() == R.id.menu_cancel) {
	        finish();
	   }
	   // Every item is reported as handled, including ids not matched above.
	   return true; // processed
	}
	
}
