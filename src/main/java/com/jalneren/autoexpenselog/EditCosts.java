/*
 * Edits a single cost record for the current vehicle. The screen starts blank for a new cost, or
 * filled from the database for an existing one. onCreate chooses the mode from the "CostId" intent
 * extra, then loads the date, the fields and the cost-type spinner. The date picker keeps the Date
 * and the epoch value matched, and saveCost reads both along with the form fields to insert or
 * update the row before closing the screen. Ads are hidden or requested depending on
 * Utilities.isKeyInstalled.
 */
package com.jalneren.autoexpenselog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Cost;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EditCosts extends AppCompatActivity {
	
	ActionBar actionBar; 
	EditText txtEditCostTitle;
	Spinner spnCostType;	
	Button btnEditCostDate;
	EditText txtEditCostTotalCost, txtEditCostOdometer;
	TextView txtEditCostNote;
	Button btnSaveCost;
	
	//Locals
	Date date;
	/**
	 * The epoch form of date and the value passed to the database; every place that changes date
	 * recomputes it from that same Date.
	 */
	Long lngEpochDate;
	/**
	 * A value of -1 means a new cost; any other value is the id of the row being edited.
	 */
	Integer intCostId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.edit_cost);
		
//---Actionbar Setup---		
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		
		actionBar.setTitle(Utilities.getCurrentVehicleName(this));

//---Load Components---
		
		btnEditCostDate = (Button) findViewById(R.id.btnEditCostDate);
		txtEditCostTitle = (EditText) findViewById(R.id.txtEditCostTitle);
		txtEditCostOdometer = (EditText) findViewById(R.id.txtEditCostOdometer);
		txtEditCostTotalCost = (EditText) findViewById(R.id.txtEditCostTotalCost);
		txtEditCostNote = (TextView) findViewById(R.id.txtEditCostNote);
		btnSaveCost = (Button) findViewById(R.id.btnSaveCost);
		spnCostType = (Spinner) findViewById(R.id.spnCostType);
		
		//---dropdown for cost type---
		ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(
				this, R.array.cost_type_array, android.R.layout.simple_spinner_item);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnCostType.setAdapter(dataAdapter);		

//---Check if Editing or New---
		intCostId = getIntent().getIntExtra("CostId", -1);
		// Editing mode is chosen here; new mode takes the starting date from the optional "Date"
		// extra, or -1 when it is absent.
		if (intCostId > -1) {
			loadData();
		} 
		else {
			lngEpochDate = getIntent().getLongExtra("Date", -1);
			setDefaultDate();
		}	
		
//--Setup Date Picker
		btnEditCostDate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				displayDatePickerDialog();
			}
		});	
		
//---Save Button		
		btnSaveCost = (Button) findViewById(R.id.btnSaveCost);
		btnSaveCost.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				saveCost();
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
        tracker.setScreenName("EditCosts");
        // Runs on every onStart, so coming back to this screen from another activity sends another
        // screen view.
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
	
	private void hideAds() {
		//---Move ScrollView up
		ScrollView svMainMenu = (ScrollView) findViewById(R.id.svMainMenu);
		RelativeLayout rlAdBanner = (RelativeLayout) findViewById(R.id.rlAdBanner);

		// The ScrollView's own params are replaced, which assumes its parent is a LinearLayout;
		// with MATCH_PARENT on both axes it takes the whole parent.
		LinearLayout.LayoutParams svLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT);
		
		svMainMenu.setLayoutParams(svLayoutParams);
		
		
		// INVISIBLE hides the banner but keeps its place in the layout, unlike GONE.
		rlAdBanner.setVisibility(View.INVISIBLE);
	}
	
	private void setupAds() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		// Request for Ads
		AdRequest adRequest; 
		// In test mode the listed devices are registered so they receive test ads; otherwise the
		// request is built with no options.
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
	
	//---Date Stuff---
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {

				// Changes the shared Date in place; the picker gives a full year and a 0-based
				// month, so picking 2023 stores setYear(123).
				public void onDateSet(DatePicker views, int year, int monthOfYear,
						int dayOfMonth) {
					date.setYear(year-1900);
					date.setMonth(monthOfYear);
					date.setDate(dayOfMonth);
					// The epoch is recomputed so that saveCost writes the picked day, not the one
					// loaded earlier.
					lngEpochDate = Utilities.convertDateToEpoch(date);
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
					
					btnEditCostDate.setText(sdf.format(date));
					
				}
	};

	public void displayDatePickerDialog() {
		DatePickerDialog dialog;
		
		// Date.getYear() gives years since 1900, so 2024 arrives here as 124; that passes this
		// check, and the picker is opened with 124+1900 = 2024.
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
		// -1 is the "no date supplied" value from onCreate; in that case the current time is used.
		if (lngEpochDate != -1) {
			date = new Date(lngEpochDate);
		} 
		else {
			date = new Date();
		}
				
		// The epoch is taken back from the Date, so lngEpochDate always passes through
		// Utilities.convertDateToEpoch before saving, even when it came from the intent.
		lngEpochDate = Utilities.convertDateToEpoch(date);	//Replace lng to take on epoch date
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yy");
		
		btnEditCostDate.setText(sdf.format(date));		
	}
	
	public void loadData() {
		// Loads the stored row by id; the picker's Date is rebuilt from the stored epoch so it
		// opens on the saved day.
		Cost editCost = new Cost(this, intCostId);
		
		lngEpochDate = editCost.lngDate;
		date = Utilities.convertEpochToDate(lngEpochDate);
		
		btnEditCostDate.setText(Utilities.convertEpochToFormattedDate(editCost.lngDate));
		txtEditCostTitle.setText(editCost.strTitle);
		txtEditCostOdometer.setText(editCost.dblOdometer.toString());
		txtEditCostTotalCost.setText(editCost.dblCost.toString());	
		txtEditCostNote.setText(editCost.strNote);
		
		// The stored cost type is used as a position in cost_type_array, and saveCost stores
		// getSelectedItemPosition, so the order of that array is the stored code.
		spnCostType.setSelection(editCost.intCostType);
	}
	
	public void saveCost() {
	
		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		
		//---Declarations
		Double tempTotalPrice=0.00;
		// Amounts that are empty or unparsable, such as "" or "12,50", fail Double.valueOf and are
		// saved as 0.00 instead of stopping the save.
		Double tempOdometer=0.00;
		Context context = getApplicationContext();
	
		//---Set temp values if possible---
		try {
			tempTotalPrice = Double.valueOf(txtEditCostTotalCost.getText().toString());
		} catch (Exception e) {
			tempTotalPrice = 0.00;
		}
		
		try {
			tempOdometer = Double.valueOf(txtEditCostOdometer.getText().toString());
		} catch (Exception e) {
			tempOdometer = 0.00;
		}
		
		//---Add or Edit Cost (depends on ID)
		try {

			// The database is created if needed and opened before any write; the same helper is
			// closed after the write.
			myDbHelper.createDataBase();
			myDbHelper.openDataBase();
		
			// -1 inserts a new row linked to the current vehicle id; any other id updates that row
			// and leaves its vehicle link unchanged.
			if (intCostId == -1) {
				//---New
				myDbHelper.addCost(txtEditCostTitle.getText().toString(),
						lngEpochDate, 
						tempOdometer,
						tempTotalPrice,
						spnCostType.getSelectedItemPosition(),
						-1,
						Utilities.getCurrentVehicleId(this),
						txtEditCostNote.getText().toString());
			}
			else {	
				//---Update Record
				myDbHelper.updateCost(intCostId, 
						txtEditCostTitle.getText().toString(),
						lngEpochDate, 
						tempOdometer,
						tempTotalPrice,
						spnCostType.getSelectedItemPosition(),
						-1,
						txtEditCostNote.getText().toString());
			}
			
			myDbHelper.close();
			
//---Display Complete Toast
			Toast.makeText(context, getResources().getString(R.string.edit_cost_saved), Toast.LENGTH_SHORT).show();

			// Reached only after a successful write; if an IOException is thrown, the toast and
			// finish are skipped and the form stays open.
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
		   // CLEAR_TOP brings back an existing MainMenu in the task and removes the activities
		   // above it, this one included.
		   upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(upIntent);
	   
	   } else if (item.getItemId() == R.id.menu_save) {
	        saveCost();

	   } else if (item.getItemId() == R.id.menu_cancel) {
	        finish();
	   }
	   // Returns true for every item, including ids not handled above.
	   return true; // processed
	}

}
