/*
 * A fragment that lets the user pick a reporting date range from a spinner, turns that choice into
 * the startDate and endDate fields, shows both in a label and then calls Refresh. setDates maps
 * each spinner position to a range; the custom choices open DatePickerDialogs instead. Those
 * dialogs share the scratch field date: each listener writes the picked day into it, then copies
 * it into startDate or endDate. For the dual range, the start listener opens the end dialog, using
 * blnInit and strTitle2 to carry state between the two dialogs.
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

public class Chart_FuelPrice extends Fragment {

    View view;
    Context context;
    /**
     * startDate and endDate bound the shown range; date is scratch state that a DatePickerDialog
     * opens on and that its listener fills in.
     */
    Date startDate, endDate, date;
    Spinner spnDateRange;
    Fragment chartFragment;
    FrameLayout layout;
    TextView lblEmpty, lblDateRange;
    /**
     * Title for the end dialog, stored by displayDualDatePickerDialog until the start date is
     * picked.
     */
    String strTitle2;
    Integer mEntryTypeCode;
    /**
     * Makes the dual start listener open the end dialog only once per displayDualDatePickerDialog
     * call.
     */
    Boolean blnInit = true;
    /**
     * Lets the spinner's first selection callback only set dates, because onCreateView already
     * calls Refresh itself.
     */
    Boolean blnStart = true;


    /**
     * setRetainInstance keeps this fragment instance when the activity is recreated on a
     * configuration change.
     */
    public Chart_FuelPrice(Context context) {
        this.context = context;
        setRetainInstance(true);
    }

    /**
     * Android needs a no-argument constructor to re-create fragments; context then stays null
     * until onCreateView sets it.
     */
    public Chart_FuelPrice() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_price, container, false);
        // Resets context here so it is set even when the no-argument constructor was used.
        context = getActivity().getBaseContext();

        layout = (FrameLayout) view.findViewById(R.id.price_item_detail_container);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);

        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // A Spinner reports its initial selection once after layout, so this runs at least
                // once without user input.
                setDates(pos);
                if (!blnStart)
                    Refresh();
                blnStart = false;
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        loadSpinners();

        // Defaults to position 0, from day 1 of the current month to now, so the first Refresh has
        // a range before any selection arrives.
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        Refresh();

        return view;
    }

    private void Refresh() {
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
            }
        });
        worker.start();
    }


    /**
     * Positions must match the order of R.array.date_range_array. The preset cases keep the
     * current time of day, because only the day, month or year fields are changed.
     */
    public void setDates(int pos) {
        switch (pos) {
            case 0:
                // This Month.
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1:
                // This Quarter.
                startDate = new Date();
                startDate.setDate(1);
                // Rounds the month index down to the start of its quarter, e.g. index 7 gives 7 -
                // 7 % 3 = 6.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                endDate = new Date();
                break;
            case 2:
                // This Year.
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3:
                // Entire Range.
                startDate = Utilities.getEarlierDate(context);
                // The custom start dialog is asynchronous: show returns at once, so the label
                // below still shows the old startDate until the listener runs.
                endDate = new Date();
                break;
            case 4:
                // Custom Range.
                date = new Date();
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;
            case 5:
                // Last Month.
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                // Derived from the new startDate, so the setDate(1) above is overwritten. If the
                // current month is index 2, start becomes day 1 of index 1 and end is one day
                // before day 1 of index 2, the last day of that month.
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6:
                // Last Quarter.
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                // Ends one day before the current quarter starts, e.g. start at month index 3,
                // plus 3 months is index 6, minus one day is the last day of index 5.
                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7:
                // Last Year.
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Date years are counted from 1900, so subtracting 1 moves back one calendar year.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                // Copies the already-decremented year, so the end is December 31 of the same year
                // as the start.
                endDate.setYear(startDate.getYear());
                break;
            case 8:
                // Last 30 Days.
                startDate = new Date();
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9:
                // Last 12 Months.
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10:
                // Dual Custom Range.
                date = new Date();
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                // endDate is left unchanged here; only the end dialog's listener replaces it.
                break;
        }
        // Configure Date Range Label.
        setDateLabels();
    }


    public void displayEndDatePickerDialog(String title) {
        DatePickerDialog dlg;
        // Date.getYear returns the year minus 1900, so a current date takes this branch and the
        // dialog gets the full calendar year.
        if (date.getYear() <= 1900)
            dlg = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dlg = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        dlg.setTitle(title);
        dlg.show();
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The dialog reports a full year and a zero-based month; Date expects year
                    // minus 1900 and the same zero-based month.
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    // Cloned so that later writes to the shared date do not move endDate. Setting
                    // 23:59:59 makes the range include the whole chosen day.
                    endDate = (Date) date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);
                    setDateLabels();
                    Refresh();
                }
            };

    public void displayStartDatePickerDialog(String title) {
        DatePickerDialog dlg;
        if (date.getYear() <= 1900)
            dlg = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dlg = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        dlg.setTitle(title);
        dlg.show();
    }

    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    // Midnight start makes the range begin at the very start of the chosen day.
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);
                    setDateLabels();
                    Refresh();
                }
            };

    public void displayDualDatePickerDialog(String title, String title2) {
        blnInit = true;
        DatePickerDialog dlg;
        // This checks startDate, but the dialog opens on date, which setDates has just set to now.
        if (startDate.getYear() <= 1900)
            dlg = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dlg = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        dlg.setTitle(title);
        strTitle2 = title2;
        dlg.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);
                    // Resets date so the end dialog opens on the current day rather than on the
                    // chosen start day.
                    date = new Date();
                    if (blnInit) {
                        blnInit = false;
                        // This listener does not call Refresh or update the label; the end
                        // listener does both once the end day is chosen.
                        displayEndDatePickerDialog(strTitle2); // Get the End Date after the Start Date is selected.
                    }
                }
            };


    public void loadSpinners() {
        // The adapter reads its entries from the string array, and each index selects the matching
        // case in setDates.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);
    }


    public void setDateLabels() {
        // Both bounds are formatted from their epoch milliseconds; callers must have set startDate
        // and endDate first.
        String ret = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(ret);
    }
}
