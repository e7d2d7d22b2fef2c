/*
 * Backs the report screen's pager with five report fragments, one per title in the report titles
 * string array, and routes export requests to the report on a given tab. The reports are created
 * in the constructor and exposed as public fields. instantiateItem swaps in the fragments the
 * pager actually shows, so readyForExport and Export act on the live page once that page has been
 * instantiated. Export hands the chosen report to PDFExport or CSVExport and returns the string
 * they give back.
 */
package com.jalneren.autoexpenselog.pageadapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.jalneren.autoexpenselog.CSVExport;
import com.jalneren.autoexpenselog.Constants;
import com.jalneren.autoexpenselog.PDFExport;
import com.jalneren.autoexpenselog.R;
import com.jalneren.autoexpenselog.Report_Averages;
import com.jalneren.autoexpenselog.Report_Comparison;
import com.jalneren.autoexpenselog.Report_Expenses_Telerik;
import com.jalneren.autoexpenselog.Report_Statistics;
import com.jalneren.autoexpenselog.Report_Totals;

// Report Fragment Adapter
public class ReportFragmentAdapter extends FragmentStatePagerAdapter {

	// Page titles
	private static String[] CONTENT;

	// Context
	Context context;

	// List of Report Fragments
	public Report_Totals rptTotals;
	/**
	 * Until instantiateItem runs for a position, its field still holds the instance made in the
	 * constructor, which the pager may never attach.
	 */
	public Report_Averages rptAverages;
	public Report_Statistics rptStats;
	public Report_Expenses_Telerik rptExpenses;	
	public Report_Comparison rptComparison;

	// Constructor
	public ReportFragmentAdapter(FragmentManager fm, Context ctx) {
		super(fm);
		context = ctx;		
		// Static titles shared by all instances; each new adapter overwrites them.
		CONTENT = context.getResources().getStringArray(R.array.stats_titles_array);
		rptTotals = new Report_Totals();
		rptAverages = new Report_Averages();
		rptStats = new Report_Statistics();
		rptExpenses = new Report_Expenses_Telerik();
		rptComparison = new Report_Comparison();
	}

	public Boolean readyForExport(int tab){

		// A tab matching no report constant reports not ready, since false is the starting value.
		Boolean b = false;
		// Report Fragments
		switch (tab) {
		case Constants.REPORT_TOTALS: b = rptTotals.readyForExport(); break;
		case Constants.REPORT_AVERAGES: b = rptAverages.readyForExport(); break;
		case Constants.REPORT_STATS: b = rptStats.readyForExport(); break;
		case Constants.REPORT_EXPENSES: b = rptExpenses.readyForExport(); break;
		case Constants.REPORT_COMPARISON: b = rptComparison.readyForExport(); break;
		}		

		return b;
	}

	// Get Fragment
	@Override
	public Fragment getItem(int position) {

		// Returned only when position matches no report constant.
		Fragment f = new Fragment();

		// Report Fragments
		switch (position) {
		case Constants.REPORT_TOTALS: f = rptTotals; break;
		case Constants.REPORT_AVERAGES: f = rptAverages; break;
		case Constants.REPORT_STATS: f = rptStats; break;
		case Constants.REPORT_EXPENSES: f = rptExpenses; break;
		case Constants.REPORT_COMPARISON: f = rptComparison; break;
		}

		return f;

	}

	// Constants.EXPORT_TYPE_PDF exports PDF, anything else CSV
	public String Export(int tab, int type) {		
		// An unmatched tab returns the empty string; for example the totals tab with
		// EXPORT_TYPE_PDF calls PDFExport.ExportReportTotals, and with any other type
		// CSVExport.ExportReportTotals.
		String ret = "";

		// Report Fragments
		switch (tab) {
		case Constants.REPORT_TOTALS: ret = (type == Constants.EXPORT_TYPE_PDF) ? PDFExport.ExportReportTotals(rptTotals) : CSVExport.ExportReportTotals(rptTotals); break;
		case Constants.REPORT_AVERAGES: ret = (type == Constants.EXPORT_TYPE_PDF) ? PDFExport.ExportReportAverages(rptAverages) : CSVExport.ExportReportAverages(rptAverages); break;
		case Constants.REPORT_STATS: ret = (type == Constants.EXPORT_TYPE_PDF) ? PDFExport.ExportReportStats(rptStats) : CSVExport.ExportReportStats(rptStats); break;
		case Constants.REPORT_EXPENSES: ret = (type == Constants.EXPORT_TYPE_PDF) ? PDFExport.ExportReportExpenses(rptExpenses) : CSVExport.ExportReportExpenses(rptExpenses); break;
		case Constants.REPORT_COMPARISON: ret = (type == Constants.EXPORT_TYPE_PDF) ? PDFExport.ExportReportComparison(rptComparison) : CSVExport.ExportReportComparison(rptComparison); break;
		}		

		// return exported file
		return ret;
	}

	// The pager hands back the pages it restored after the screen was rebuilt, so the fields
	// follow the pages it shows.
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// super returns the fragment already held or restored for this position and calls getItem
		// only when none exists; each cast expects the matching report class at that position and
		// throws otherwise.
		Fragment f = (Fragment) super.instantiateItem(container, position);
		switch (position) {
		case Constants.REPORT_TOTALS: rptTotals = (Report_Totals) f; break;
		case Constants.REPORT_AVERAGES: rptAverages = (Report_Averages) f; break;
		case Constants.REPORT_STATS: rptStats = (Report_Statistics) f; break;
		case Constants.REPORT_EXPENSES: rptExpenses = (Report_Expenses_Telerik) f; break;
		case Constants.REPORT_COMPARISON: rptComparison = (Report_Comparison) f; break;
		}
		return f;
	}

	// Get Fragment Count
	@Override
	public int getCount() {
		// Its length sets the page count, so each position below it should match a report constant
		// or that page is blank.
		return CONTENT.length;
	}	

	// Get Fragment Title
	@Override
	public CharSequence getPageTitle(int position) {
		// Throws if position is outside the title array; uppercasing uses the device's default
		// locale.
		return CONTENT[position].toUpperCase();
	}

}
