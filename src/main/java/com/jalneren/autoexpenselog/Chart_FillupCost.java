/*
 * Lets the user pick a date range for a fill-up cost chart and shows it in a label. The spinner
 * passes its position to setDates, which turns codes 0 to 10 into startDate and endDate and then
 * calls setDateLabels. The custom choices open DatePickerDialogs instead. Their listeners set the
 * dates later, through the shared date field, and then relabel and call Refresh. The dual choice
 * chains two dialogs, with blnInit making sure the end dialog opens only once. Dates use
 * java.util.Date's deprecated fields, where getYear counts years since 1900 and months start at
 * zero.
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

public class Chart_FillupCost extends Fragment {
    Context context;
    View view;
    Date startDate;
    Date endDate;
    Date date;

    FrameLayout layout;
    Fragment chartFragment;
    Integer mEntryTypeCode;
    TextView lblEmpty;
    TextView lblDateRange;
    Spinner spnDateRange;
    Boolean blnInit = true;
    String strTitle2;

    public Chart_FillupCost(){

    }

    /**
     * Stores the context and calls setRetainInstance(true), so the same fragment instance is kept
     * when the activity is recreated.
     */
    public Chart_FillupCost(Context context){
        this.context = context;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_fill_cost, container, false);
        // Overwrites context with the activity's base context, so it is set even when the
        // no-argument constructor was used.
        context = getActivity().getBaseContext();

        layout = (FrameLayout)view.findViewById(R.id.fillcost_item_detail_container);
        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);

        lblDateRange = (TextView)view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner)view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setDates(position);
                // A Spinner reports its initial selection once it is laid out. blnStart skips
                // Refresh on that first callback because onCreateView has already refreshed, and
                // later selections do refresh.
                if(!blnStart){
                    Refresh();
                }
                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadSpinners();

        // Default range is the same as case 0: the first of the current month up to now.
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        Refresh();
        return view;
    }
    Boolean blnStart= true;

    private void Refresh(){
        new Handler() {
            public void handleMessage(Message msg) {
            }
        };
        new Thread(new Runnable() {
            public void run() {
            }
        }).start();
    }

    /**
     * Needs onCreateView to have run first, because setDateLabels writes to lblDateRange.
     * Positions outside 0 to 10 leave both dates unchanged but still relabel.
     */
    public void setDates(int intDateRange){
        // Get Dates
        switch (intDateRange) {
            case 0: //This Month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1: //This Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Rounds the zero-based month down to the first month of its quarter. For example,
                // August is 7, 7 - 7%3 = 6, which gives July 1.
                int startMonthQuarter = startDate.getMonth() - startDate.getMonth()%3;
                startDate.setMonth(startMonthQuarter);
                endDate = new Date();
                break;
            case 2: //This Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3: //All Time
                // Start comes from Utilities.getEarlierDate, read through the current context.
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4: //Custom Time
                date = new Date();
                // The dialog returns at once, so setDateLabels below still shows the old start;
                // startDateSetListener sets the real start later.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;
            case 5: //Last Month
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                // End is taken from the new startDate: moved forward one month, then back one day,
                // using CalendarUtil. This replaces the endDate built just above.
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6: //Last Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Same quarter rounding as case 1, after which the start is moved three months
                // back and the end is that start plus three months minus one day.
                startDate.setMonth(startDate.getMonth() - startDate.getMonth()%3);
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);

                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7: //Last Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Gives January 1 of the previous year. The end is then set to December 31, and
                // its year is copied from startDate so it falls in that same year.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;
            case 8: //Last 30 Days
                startDate = new Date();
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9: //Last 12 Months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10: // DUAL Custom Dates
                date = new Date();
                // No dates are set here; both come later from dualDateSetListener and
                // endDateSetListener.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                break;
        }
        setDateLabels();
    }
    public void displayEndDatePickerDialog(String dialogTitle) {
        DatePickerDialog datePickerDialog;
        // Turns Date's offset year into the calendar year the dialog expects. For example, 2024 is
        // stored as 124, and 124 + 1900 = 2024 is passed.
        if(date.getYear() <= 1900){
            datePickerDialog = new DatePickerDialog(getActivity(),
                    endDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(),
                    endDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        datePickerDialog.setTitle(dialogTitle);
        datePickerDialog.show();
    }

    public void displayStartDatePickerDialog(String dialogTitle) {
        DatePickerDialog datePickerDialog;
        if(date.getYear() <= 1900){
            datePickerDialog = new DatePickerDialog(getActivity(),
                    startDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(),
                    startDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        datePickerDialog.setTitle(dialogTitle);
        datePickerDialog.show();
    }

    public void displayDualDatePickerDialog(String dialogTitle1, String dialogTitle2) {
        DatePickerDialog datePickerDialog;
        blnInit = true;


        // Uses the same year conversion; the condition is tested on startDate, but the dialog's
        // values come from date.
        if(startDate.getYear() <= 1900){
            datePickerDialog = new DatePickerDialog(getActivity(),
                    dualDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(getActivity(),
                    dualDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        datePickerDialog.setTitle(dialogTitle1);
        // Keeps the second title for the end dialog that dualDateSetListener opens.
        this.strTitle2 = dialogTitle2;
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Turns the dialog's calendar year back into Date's years-since-1900 form.
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            // Clones so that later changes to the shared date do not alter endDate. Setting
            // 23:59:59 makes the range include the whole chosen day.
            endDate = (Date)date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            setDateLabels();
            Refresh();
        }
    };

    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Cloned and set to midnight, so the range starts at the very beginning of the chosen
            // day.
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            setDateLabels();
            Refresh();
        }
    };

    private DatePickerDialog.OnDateSetListener dualDateSetListener = new DatePickerDialog.OnDateSetListener(){
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            // Resets date to today so the end dialog opens on the current day, not on the chosen
            // start.
            date = new Date();

            // First pick sets the start date, then the end date dialog follows
            if(blnInit == true) {
                // blnInit is set true again by each displayDualDatePickerDialog call; clearing it
                // stops a second end dialog. This listener neither relabels nor refreshes;
                // endDateSetListener does both once the end is picked.
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    public void loadSpinners(){
        // Each spinner position is passed unchanged to setDates, so the order of date_range_array
        // must match the switch cases.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);
    }

    public void setDateLabels(){
        // Formats both dates from their epoch milliseconds and joins them as "start - end".
        String strDateValue = Utilities.convertEpochToFormattedDate2(startDate.getTime());
        strDateValue = strDateValue + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strDateValue);
    }

}
