/*
 * Builds a fragment that shows vehicle expense totals for a date range chosen from a spinner.
 * onCreateView wires the views and spinner, then starts a background thread that builds a Stats
 * object and posts an empty message to a main-thread Handler, which swaps the progress bar for the
 * report. Later spinner picks and date-picker callbacks rewrite the shared startDate/endDate
 * fields, update the range label, and re-run Refresh and LoadExpenseReport. readyForExport reports
 * whether that first load has finished by checking whether the progress bar is hidden.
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cost;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class Report_Expenses extends Fragment {
	View view;
	Context context;
	LinearLayout layout;
	TextView lblEmpty;
	Handler myHandler;
	TextView lblDateRange;
	TextView txtFuel;
	TextView txtAccessories;
	TextView txtFines;
	Double dblFuelCosts = 0.0;
	Double dblAccessories = 0.0;
	Double dblFines = 0.0;
	Date startDate;
	Date endDate;
	Spinner spnDateRange;
	Stats stats;
	Date date;
	/**
	 * Guards the custom-range flow so the end-date dialog opens only once per
	 * displayDualDatePickerDialog call.
	 */
	Boolean blnInit = true;
	String strTitle2;
	LinearLayout llProgressBar;
	LinearLayout llReport;
	TextView txtInsurance;
	Double dblInsurance = 0.0;

	TextView txtLicense;
	Double dblLicense = 0.0;

	TextView txtMaintenance;
	Double dblMaintenance = 0.0;

	TextView txtRegistration;
	Double dblRegistration = 0.0;

	TextView txtParking;
	Double dblParking = 0.0;

	TextView txtOther;
	Double dblOther = 0.0;
	Boolean hasData = false;
	TableLayout tblData;
	/**
	 * Stays true until the spinner's first selection event, which fires on its own after the
	 * adapter is set. That first event is therefore not turned into a reload.
	 */
	Boolean blnStart = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.report_expenses, container, false);
		layout = (LinearLayout) view.findViewById(R.id.chart);
		context = getActivity().getBaseContext();
		lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
		startDate = new Date();
		endDate = new Date();
		// Moves the default range start to the first of the current month, matching spinner
		// position 0.
		startDate.setDate(1);
		tblData = (TableLayout) view.findViewById(R.id.tblData);
		llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
		llReport = (LinearLayout) view.findViewById(R.id.llReport);

		lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
		spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
		spnDateRange
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
											   View view, int position, long id) {
						// On the first event only the dates and label are set; the background
						// thread below does the first load.
						setDates(position);
						if (!blnStart) {
							Report_Expenses.this.Refresh();
							Report_Expenses.this.LoadExpenseReport();
						}
						blnStart = false;
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		loadSpinners();

		// Built on the UI thread inside onCreateView, so handleMessage runs on the main thread and
		// may touch views that the worker thread must not.
		myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LoadExpenseReport();
				llProgressBar.setVisibility(View.GONE);
				llReport.setVisibility(View.VISIBLE);
			}
		};

		new Thread() {
			public void run() {
				startDate.setDate(1);
				// Make sure stats is created.
				try {
					// Any exception is swallowed, so stats can stay null here; Refresh builds a
					// default Stats in that case.
					stats = new Stats(context, startDate, endDate);
				} catch (Exception ex) {
				}

				Message msg = new Message();
				myHandler.sendMessage(msg);
			}
		}.start();

		return view;
	}

	public Boolean readyForExport() {
		try {
			// The progress bar is hidden only in the handler after the background load, so GONE
			// means the report is shown.
			if (llProgressBar.getVisibility() == View.GONE) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Builds a path from the PDF directory and the current second (0–59), so names repeat within a
	 * minute. It opens and closes the stream, which creates or truncates the file, and returns the
	 * path, or an empty string if opening fails.
	 */
	public String getChartAsBitmapFile() {
		String storageDir = Constants.FILES_PDF_DIRECTORY;
		String fileName = "/chart"
				+ Calendar.getInstance().get(Calendar.SECOND) + ".jpg";
		String fileLocation = (storageDir + fileName);
		try {
			FileOutputStream out = new FileOutputStream(fileLocation);
			out.close();
		} catch (FileNotFoundException ex) {
			fileLocation = "";
		} catch (IOException ioex) {
			fileLocation = "";
		}
		return fileLocation;
	}

	public void setDates(int position) {
		switch (position) {
			case 0: {
				// This Month
				startDate = new Date();
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
				startDate.setDate(1);
				endDate = new Date();
				break;
			}
			case 1: {
				// This Quarter
				startDate = new Date();
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
				startDate.setDate(1);
				// Rounds the month down to the start of its quarter, e.g. May (4): 4 − 4 % 3 = 3,
				// which is April.
				startDate.setMonth(startDate.getMonth()
						- (startDate.getMonth() % 3));
				endDate = new Date();
				break;
			}
			case 2: {
				// This Year
				startDate = new Date();
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
				startDate.setDate(1);
				// Jan = 0
				startDate.setMonth(0);
				endDate = new Date();
				break;
			}
			case 3: {
				// All Time
				startDate = Utilities.getEarlierDate(context);
				endDate = new Date();
				break;
			}
			case 4: {
				// Custom
				date = new Date();
				// The start date arrives later through mStartDateSetListener. The setDateLabels
				// call at the end of this method therefore still shows the previous start.
				displayStartDatePickerDialog(context.getResources().getString(
						R.string.report_comparison_startdate));
				endDate = new Date();
				break;
			}
			case 5: {
				// Last Month
				startDate = new Date();
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
				startDate.setDate(1);
				startDate = CalendarUtil.addMonthsToDate(startDate, -1);
				endDate = new Date();
				endDate.setSeconds(0);
				endDate.setMinutes(0);
				endDate.setHours(0);
				endDate.setDate(1);
				// The end is derived from startDate, one month on less one day; e.g. in June,
				// start May 1 gives end May 31.
				endDate = CalendarUtil.addMonthsToDate(startDate, 1);
				endDate = CalendarUtil.addDaysToDate(endDate, -1);
				break;
			}
			case 6: {
				// Last Quarter
				startDate = new Date();
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
				startDate.setDate(1);
				startDate.setMonth(startDate.getMonth()
						- (startDate.getMonth() % 3));
				// Steps back one quarter from this quarter's start; e.g. in May, April 1 becomes
				// January 1, and the end is April 1 minus one day, March 31.
				startDate = CalendarUtil.addMonthsToDate(startDate, -3);
				endDate = CalendarUtil.addMonthsToDate(startDate, 3);
				endDate = CalendarUtil.addDaysToDate(endDate, -1);
				break;
			}
			case 7: {
				// Last Year
				startDate = new Date();
				startDate.setDate(1);
				startDate.setSeconds(0);
				startDate.setMinutes(0);
				startDate.setHours(0);
				startDate.setMonth(0);
				// getYear is years since 1900, so subtracting 1 gives January 1 of the previous
				// year; the end below is December 31 of that same year at 00:00:00.
				startDate.setYear(startDate.getYear() - 1);
				endDate = new Date();
				endDate.setSeconds(0);
				endDate.setMinutes(0);
				endDate.setHours(0);
				endDate.setMonth(11);
				endDate.setDate(31);
				endDate.setYear(startDate.getYear());
				break;
			}
			case 8: {
				// Last 30 Days
				startDate = new Date();
				startDate = CalendarUtil.addDaysToDate(startDate, -30);
				endDate = new Date();
				break;
			}
			case 9: {
				// Last 12 Months
				startDate = new Date();
				startDate = CalendarUtil.addMonthsToDate(startDate, -12);
				endDate = new Date();
				break;
			}
			case 10: {
				// Custom Range
				date = new Date();
				// Neither date changes here; both are set by the dialog listeners, so the label
				// refreshed below still shows the old range.
				displayDualDatePickerDialog(context.getResources().getString(
								R.string.report_comparison_startdate),
						context.getResources().getString(
								R.string.report_comparison_enddate));

				break;
			}
		}
		setDateLabels();
	}

	public void loadSpinners() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				context, R.array.date_range_array,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnDateRange.setAdapter(adapter);
	}

	public void displayStartDatePickerDialog(String title) {
		DatePickerDialog pd;
		// Date.getYear returns years since 1900, so for normal dates this branch adds 1900 to give
		// the calendar year the dialog expects.
		if (date.getYear() <= 1900) {
			pd = new DatePickerDialog(getActivity(), mStartDateSetListener,
					date.getYear() + 1900, date.getMonth(), date.getDate());
		} else {
			pd = new DatePickerDialog(getActivity(), mStartDateSetListener,
					date.getYear(), date.getMonth(), date.getDate());
		}
		pd.setTitle(title);
		pd.show();
	}

	public void displayEndDatePickerDialog(String title) {
		DatePickerDialog pd;
		if (date.getYear() <= 1900) {
			pd = new DatePickerDialog(getActivity(), mEndDateSetListener,
					date.getYear() + 1900, date.getMonth(), date.getDate());
		} else {
			pd = new DatePickerDialog(getActivity(), mEndDateSetListener,
					date.getYear(), date.getMonth(), date.getDate());
		}
		pd.setTitle(title);
		pd.show();
	}

	private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
							  int dayOfMonth) {
			date.setYear(year - 1900);
			date.setMonth(month);
			date.setDate(dayOfMonth);
			// A clone is taken so that later edits to the shared date field do not move endDate.
			// The time is then pushed to 23:59:59 so the chosen day counts in full.
			endDate = (Date) date.clone();
			endDate.setHours(23);
			endDate.setMinutes(59);
			endDate.setSeconds(59);
			setDateLabels();
			Report_Expenses.this.Refresh();
			Report_Expenses.this.LoadExpenseReport();
		}
	};

	private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
							  int dayOfMonth) {
			date.setYear(year - 1900);
			date.setMonth(month);
			date.setDate(dayOfMonth);
			// Unlike the end date, the start keeps the time of day taken from when date was
			// created.
			startDate = (Date) date.clone();
			setDateLabels();
			Report_Expenses.this.Refresh();
			Report_Expenses.this.LoadExpenseReport();
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int month,
							  int dayOfMonth) {
			date.setYear(year - 1900);
			date.setMonth(month);
			date.setDate(dayOfMonth);
			startDate = (Date) date.clone();
			// Resets date to now so the follow-up end-date dialog opens on today.
			date = new Date();
			// blnInit was set true by displayDualDatePickerDialog; clearing it first means a
			// second onDateSet call cannot open another end dialog.
			if (blnInit) {
				blnInit = false;
				displayEndDatePickerDialog(strTitle2);
			}
		}
	};

	public void setDateLabels() {
		String line = Utilities.convertEpochToFormattedDate2(startDate
				.getTime())
				+ " - "
				+ Utilities.convertEpochToFormattedDate2(endDate.getTime());
		lblDateRange.setText(line);
	}

	public void displayDualDatePickerDialog(String title, String title2) {
		DatePickerDialog pd;
		blnInit = true;
		// The condition checks startDate, while the dialog values come from date.
		if (startDate.getYear() <= 1900) {
			pd = new DatePickerDialog(getActivity(), mDateSetDualListener,
					date.getYear() + 1900, date.getMonth(), date.getDate());
		} else {
			pd = new DatePickerDialog(getActivity(), mDateSetDualListener,
					date.getYear(), date.getMonth(), date.getDate());
		}
		pd.setTitle(title);
		// Saved for mDateSetDualListener, which opens the end dialog only after the start is
		// picked.
		strTitle2 = title2;
		pd.show();
	}

	private void LoadExpenseReport() {
	}

	/**
	 * Runs on the main thread when called from the spinner or dialog listeners. It totals fuel and
	 * then each cost type for the current startDate–endDate range.
	 */
	private void Refresh() {
		if (stats == null) {
			stats = new Stats();
		}
		stats.TotalFuelCost(context, startDate, endDate, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.ACCESSORIES, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.FINES, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.INSURANCE, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.LICENSE, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.MAINTENANCE, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.REGISTRATION, false);
		stats.TotalCostTypes(context, startDate, endDate, Cost.OTHER, false);
	}
}
