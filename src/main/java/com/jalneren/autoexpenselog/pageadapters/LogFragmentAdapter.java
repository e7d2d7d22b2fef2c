/*
 * Backs the log screen's pager with four fixed pages (a dashboard, calendar log, fill-ups list and
 * costs list), created once in the constructor and kept in public fields for callers. Page count
 * and titles come from the log titles string array. instantiateItem replaces each field with the
 * fragment the pager really shows, so callers reach the live page.
 */
package com.jalneren.autoexpenselog.pageadapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalneren.autoexpenselog.CalendarLog;
import com.jalneren.autoexpenselog.Constants;
import com.jalneren.autoexpenselog.Costs;
import com.jalneren.autoexpenselog.Dashboard;
import com.jalneren.autoexpenselog.Fillups;
import com.jalneren.autoexpenselog.R;

public class LogFragmentAdapter extends FragmentStatePagerAdapter {

	// Page titles
	private static String[] CONTENT;

	// Context
	Context context;

	// Fragment Classes	
	public Dashboard dashboard;
	public CalendarLog entries;
	public Fillups fillups;
	public Costs costs;
	
	// Constructor
	public LogFragmentAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		context = ctx;
		// Static, so shared by every instance and overwritten each time an adapter is built.
		CONTENT = context.getResources().getStringArray(R.array.log_titles_array);
		dashboard = new Dashboard();
		entries = new CalendarLog();
		fillups = new Fillups();
		costs = new Costs();
	}

	// Log tabs cannot be exported
	public Boolean readyForExport(int tab){
		return false;
	}

	// Get Fragment
	@Override
	public Fragment getItem(int position) {

		// Returned only when position matches no log constant.
		Fragment f = new Fragment();

		// Log Fragments
		switch (position) {
		case Constants.LOG_SUMMARY: f = dashboard; break;
		case Constants.LOG_ENTRIES: f = entries; break;
		case Constants.LOG_FILLUPS: f = fillups; break;
		case Constants.LOG_COSTS: f = costs; break;

		}

		return f;

	}

	// The pager hands back the pages it restored after the screen was rebuilt, so the fields
	// follow the pages it shows.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// When the pager restores its pages, super returns those instead of calling getItem, so
		// without this the fields would keep the constructor's unattached instances.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case Constants.LOG_SUMMARY: dashboard = (Dashboard) f; break;
		case Constants.LOG_ENTRIES: entries = (CalendarLog) f; break;
		case Constants.LOG_FILLUPS: fillups = (Fillups) f; break;
		case Constants.LOG_COSTS: costs = (Costs) f; break;
		}
		return f;
	}

	// Get Fragment Count
	@Override
	public int getCount() {
		return CONTENT.length;
	}	

	// Get Fragment Title
	@Override
	public CharSequence getPageTitle(int position) {
		return CONTENT[position].toUpperCase();
	}
	
	public String Export(int tab, int type) {		
		String ret = "";

		return ret;
	}

}
