/*
 * Supplies the chart pages of a swipeable pager, one page per title in the chart titles string
 * array, each page a chart fragment built with the shared context and activity. getItem builds a
 * chart only when its field is still null, keeps it in that field and reuses it on later calls.
 * instantiateItem then points that field at whatever fragment the pager really shows, including
 * pages the pager restored itself. Page count and titles both come from the static title array the
 * constructor loads.
 */
package com.jalneren.autoexpenselog.pageadapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalneren.autoexpenselog.Chart_DistanceCost;
import com.jalneren.autoexpenselog.Chart_FillupCost_Telerik;
import com.jalneren.autoexpenselog.Chart_FuelConsumption_Telerik;
import com.jalneren.autoexpenselog.Chart_FuelPrice_Telerik;
import com.jalneren.autoexpenselog.Chart_FuelVolume_Telerik;
import com.jalneren.autoexpenselog.Chart_Odometer_Telerik;
import com.jalneren.autoexpenselog.Chart_Other_Telerik;
import com.jalneren.autoexpenselog.Constants;
import com.jalneren.autoexpenselog.R;

public class ChartFragmentAdapter extends FragmentStatePagerAdapter {

	// Page titles
	private static String[] CONTENT;

	// Context
	Context context;
	Activity activity;

	// List of Chart Fragments
	Chart_Other_Telerik chartOther = null;
	/**
	 * Each chart field stays null until getItem first needs that page or instantiateItem hands
	 * back a restored one.
	 */
	Chart_FuelConsumption_Telerik chartFuelConsumption = null;
	Chart_FuelPrice_Telerik chartFuelPrice = null;
	Chart_FillupCost_Telerik chartFillupCost = null;
	Chart_Odometer_Telerik chartOdometer = null;
	Chart_FuelVolume_Telerik chartFuelVolume = null;
	Chart_DistanceCost chartDistanceCost = null;

	// Constructor
	public ChartFragmentAdapter(FragmentManager fm, Context ctx, Activity act) {
		super(fm);
		context = ctx;
		activity = act;
		
		// CONTENT is static, so each new adapter overwrites the titles shared by every instance of
		// this class, and its length fixes the page count.
		CONTENT = context.getResources().getStringArray(R.array.chart_titles_array);
	}

	// Get Fragment
	@Override
	public Fragment getItem(int position) {

		// Returned for any position no case matches, so the pager still gets a non-null, blank
		// page.
		Fragment f = new Fragment();

		// swipe through chart fragments
		switch (position) {		
		case Constants.CHART_FUEL_CONSUMPTION:
			// The null check reuses a chart built earlier instead of building a second one when
			// the pager asks for this position again.
			if (chartFuelConsumption == null) {
				chartFuelConsumption = new Chart_FuelConsumption_Telerik(context, activity);
			}
			f = chartFuelConsumption;
			break;

		case Constants.CHART_FUEL_PRICE:
			if (chartFuelPrice == null) {
				chartFuelPrice = new Chart_FuelPrice_Telerik(context, activity);
			}
			f = chartFuelPrice;
			break;
			
		case Constants.CHART_FILLUP_COSTS:
			if (chartFillupCost == null) {
				chartFillupCost = new Chart_FillupCost_Telerik(context, activity);
			}
			f = chartFillupCost;
			break;

		case Constants.CHART_ODOMETER:
			if (chartOdometer == null) {
				chartOdometer = new Chart_Odometer_Telerik(context, activity);
			}
			f = chartOdometer;
			break;

		case Constants.CHART_FUEL_VOLUME:
			if (chartFuelVolume == null) {
				chartFuelVolume = new Chart_FuelVolume_Telerik(context, activity);
			}
			f = chartFuelVolume;
			break;

		case Constants.CHART_COST_PER_DISTANCE:
			if (chartDistanceCost == null) {
				chartDistanceCost = new Chart_DistanceCost(context, activity);
			}
			f = chartDistanceCost;
			break;

		case Constants.CHART_OTHER_COSTS:
			if (chartOther == null) {
				chartOther = new Chart_Other_Telerik(context, activity);
			}
			f = chartOther;
			break;					

		}

		return f;

	}

	// The pager hands back the pages it restored after the screen was rebuilt, so the fields
	// follow the pages it shows.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns the fragment the FragmentManager already holds or restored for this
		// position, and calls getItem only when there is none.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		// Each cast expects the matching chart class at that position and throws
		// ClassCastException otherwise; positions outside the cases pass through unchanged.
		switch (position) {
		case Constants.CHART_FUEL_CONSUMPTION: chartFuelConsumption = (Chart_FuelConsumption_Telerik) f; break;
		case Constants.CHART_FUEL_PRICE: chartFuelPrice = (Chart_FuelPrice_Telerik) f; break;
		case Constants.CHART_FILLUP_COSTS: chartFillupCost = (Chart_FillupCost_Telerik) f; break;
		case Constants.CHART_ODOMETER: chartOdometer = (Chart_Odometer_Telerik) f; break;
		case Constants.CHART_FUEL_VOLUME: chartFuelVolume = (Chart_FuelVolume_Telerik) f; break;
		case Constants.CHART_COST_PER_DISTANCE: chartDistanceCost = (Chart_DistanceCost) f; break;
		case Constants.CHART_OTHER_COSTS: chartOther = (Chart_Other_Telerik) f; break;
		}
		return f;
	}

	// Get Fragment Count
	@Override
	public int getCount() {
		// With seven titles this returns 7, so positions 0 through 6 should each match one of the
		// seven case constants, or that page comes out blank.
		return CONTENT.length;
	}	

	// Get Fragment Title
	@Override
	public CharSequence getPageTitle(int position) {
		// position must lie within the title array or this throws; toUpperCase uses the device's
		// default locale.
		return CONTENT[position].toUpperCase();
	}

}
