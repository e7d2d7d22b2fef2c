/*
 * Adds a new vehicle or updates a stored one. onCreate binds the views and fills the three unit
 * spinners from string-array resources. It then either loads the stored vehicle or preselects the
 * user's unit settings, and shows or hides the ad banner. Saving through the button or the
 * menu_save item writes the form through DataBaseHelper, shows a toast and closes the screen. The
 * spinners' selected positions are what gets stored, so the order of each array must match the
 * stored unit codes.
 */
package com.jalneren.autoexpenselog;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import java.io.IOException;

/**
 * Adds or edits one vehicle. An intent extra "VehicleId" selects edit mode; a new vehicle starts
 * from the user's unit settings.
 */
public class EditVehicles extends AppCompatActivity {

	ActionBar actionBar;
	EditText txtEditVehicleYear, txtEditVehicleMake, txtEditVehicleModel, txtEditVehicleDescription;
	Spinner spnDistanceType, spnVolumeType, spnConsumptionType;
	Button btnSaveVehicle;

	/**
	 * -1 marks a new vehicle; any other value is the id of the stored vehicle being edited.
	 */
	Integer intVehicleId;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.edit_vehicle);

//---Actionbar Setup---
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

//---Load Components---
		txtEditVehicleYear = (EditText) findViewById(R.id.txtEditVehicleYear);
		txtEditVehicleMake = (EditText) findViewById(R.id.txtEditVehicleMake);
		txtEditVehicleModel = (EditText) findViewById(R.id.txtEditVehicleModel);
		txtEditVehicleDescription = (EditText) findViewById(R.id.txtEditVehicleDescription);
		spnDistanceType = (Spinner) findViewById(R.id.spnDistanceType);
		spnVolumeType = (Spinner) findViewById(R.id.spnVolumeType);
		spnConsumptionType = (Spinner) findViewById(R.id.spnConsumptionType);

		//---dropdowns for the units; each position is the stored unit code---
		setupSpinner(spnDistanceType, R.array.distances_array);
		setupSpinner(spnVolumeType, R.array.volume_array);
		setupSpinner(spnConsumptionType, R.array.consumption_array);

//---Check if Editing or New---
		intVehicleId = getIntent().getIntExtra("VehicleId", -1);
		// getIntExtra returns -1 when the extra is absent, so a launch without "VehicleId" opens a
		// blank form, and any id of 0 or more opens edit mode.
		if (intVehicleId > -1) {
			loadData();
		}
		else {
			actionBar.setTitle(R.string.edit_vehicle_new);
			// The user's unit settings are passed straight in as spinner positions, so they index
			// the same arrays that setupSpinner loaded.
			spnDistanceType.setSelection(Utilities.getUserDistance(this));
			spnVolumeType.setSelection(Utilities.getUserVolume(this));
			spnConsumptionType.setSelection(Utilities.getUserFuelConsumption(this));
		}

//---Save Button
		btnSaveVehicle = (Button) findViewById(R.id.btnSaveVehicle);
		// The button and the menu_save item both go through saveVehicle, so both follow the same
		// insert-or-update rule.
		btnSaveVehicle.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				saveVehicle();
			}
		});

//---Setup Ads---
		if (Utilities.isKeyInstalled(this)){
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
        tracker.setScreenName("EditVehicles");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_save, menu);

		return true;
	}

	/**
	 * The adapter's item order follows the resource array, which is what ties each position to a
	 * stored value.
	 */
	private void setupSpinner(Spinner spinner, int arrayId) {
		ArrayAdapter<CharSequence> dataAdapter = ArrayAdapter.createFromResource(
				this, arrayId, android.R.layout.simple_spinner_item);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);
	}

	private void hideAds() {
		ScrollView svMainMenu = (ScrollView) findViewById(R.id.svMainMenu);
		RelativeLayout rlAdBanner = (RelativeLayout) findViewById(R.id.rlAdBanner);

		// With the banner hidden, let the scroll view take the full height of its parent.
		LinearLayout.LayoutParams svLayoutParams =
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.MATCH_PARENT);

		svMainMenu.setLayoutParams(svLayoutParams);
		// INVISIBLE hides the banner, and the scroll view's new MATCH_PARENT params let the form
		// use the full height.
		rlAdBanner.setVisibility(View.INVISIBLE);
	}

	private void setupAds() {
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.build();

		adView.setVisibility(View.VISIBLE);
		adView.loadAd(adRequest);
	}

	/**
	 * The Vehicle constructor reads the row for intVehicleId. Its year, make and model fill both
	 * the title and the text fields.
	 */
	public void loadData() {
		Vehicle editVehicle = new Vehicle(this, intVehicleId);

		actionBar.setTitle(editVehicle.year + " " + editVehicle.make + " " + editVehicle.model);
		txtEditVehicleYear.setText(editVehicle.year);
		txtEditVehicleMake.setText(editVehicle.make);
		txtEditVehicleModel.setText(editVehicle.model);
		txtEditVehicleDescription.setText(editVehicle.description);

		// A missing row leaves the types at -1; the spinners then keep their first entry.
		if (editVehicle.intDistanceType > -1) {
			spnDistanceType.setSelection(editVehicle.intDistanceType);
			spnVolumeType.setSelection(editVehicle.intVolumeType);
			spnConsumptionType.setSelection(editVehicle.intConsumptionType);
		}
	}

	/**
	 * createDataBase must run before openDataBase, and close runs before the toast and finish. If
	 * an IOException occurs, nothing is written, no toast appears and the activity stays open.
	 */
	public void saveVehicle() {

		DataBaseHelper myDbHelper = new DataBaseHelper(this);
		Context context = getApplicationContext();

		//---Add or Edit Vehicle (depends on ID)
		try {

			myDbHelper.createDataBase();
			myDbHelper.openDataBase();

			// Only -1 inserts a new row; every other id updates the row with that id. In both
			// cases the three spinner positions are stored as the unit types.
			if (intVehicleId == -1) {
				//---New
				myDbHelper.addVehicle(txtEditVehicleYear.getText().toString(),
						txtEditVehicleMake.getText().toString(),
						txtEditVehicleModel.getText().toString(),
						txtEditVehicleDescription.getText().toString(),
						spnDistanceType.getSelectedItemPosition(),
						spnVolumeType.getSelectedItemPosition(),
						spnConsumptionType.getSelectedItemPosition());
			}
			else {
				//---Update Record
				myDbHelper.updateVehicle(intVehicleId,
						txtEditVehicleYear.getText().toString(),
						txtEditVehicleMake.getText().toString(),
						txtEditVehicleModel.getText().toString(),
						txtEditVehicleDescription.getText().toString(),
						spnDistanceType.getSelectedItemPosition(),
						spnVolumeType.getSelectedItemPosition(),
						spnConsumptionType.getSelectedItemPosition());
			}

			myDbHelper.close();

//---Display Complete Toast
			Toast.makeText(context, getResources().getString(R.string.edit_vehicle_saved), Toast.LENGTH_SHORT).show();

			// Closing the activity returns the user to the screen that opened it, so one save ends
			// the edit.
			finish();

		} catch (IOException ioe) {
		}
	}

//----ACTIONBAR----
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	   // FLAG_ACTIVITY_CLEAR_TOP makes an existing MainMenu in the task come forward and clears
	   // the activities above it, so up navigation does not stack a second main screen.
	   if (item.getItemId() == android.R.id.home) {
		   Intent upIntent = new Intent(this, MainMenu.class);
		   upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		   startActivity(upIntent);

	   } else if (item.getItemId() == R.id.menu_save) {
	        saveVehicle();

	   } else if (item.getItemId() == R.id.menu_cancel) {
	        finish();
	   }
	   // Returning true for every item means any other item is treated as consumed and is never
	   // passed to the superclass.
	   return true;
	}

}
