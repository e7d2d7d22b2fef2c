/*
 * A fragment that lets the user choose a reporting date range and shows it as a label above a
 * chart container. A spinner selection feeds setDates, which either computes startDate and endDate
 * directly or opens date picker dialogs whose listeners fill them in later. Every path ends by
 * relabelling through setDateLabels, and most also call Refresh, which starts a background thread.
 * The fields startDate, endDate and the scratch date are shared by the spinner handler and all
 * three picker listeners, so each dialog must be shown only after date has been set.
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

public class Chart_FuelConsumption extends Fragment {
    View view;
    FrameLayout layout;
    TextView lblEmpty, lblDateRange;
    Spinner spnDateRange;

    Context context;
    /**
     * date is a scratch value: setDates assigns it before opening any picker, and the listeners
     * write the picked day into it before cloning it into startDate or endDate.
     */
    Date startDate, endDate, date;
    /**
     * blnInit limits the dual-picker flow to one end-date dialog per range choice; blnStart
     * suppresses the spinner's first selection callback.
     */
    Boolean blnInit = true, blnStart = true;
    String strTitle2;
    Integer mEntryTypeCode;
    Fragment chartFragment;
    public Chart_FuelConsumption() {
    }

    /**
     * Retaining the instance keeps the computed range and fields across configuration changes; the
     * no-argument constructor remains for framework recreation.
     */
    public Chart_FuelConsumption(Context context) {
        this.context = context;
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_fc, container, false);

        // Replaces any context passed to the constructor, so resources and adapters always come
        // from the hosting activity.
        context = getActivity().getBaseContext();
        layout = (FrameLayout) view.findViewById(R.id.fc_item_detail_container);

        // Get a reference to the TextView that we show when the chart is empty
        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);
        lblDateRange = (TextView)view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Android fires onItemSelected once when the spinner is first laid out; blnStart
                // skips that call's Refresh because onCreateView has already refreshed with the
                // default range.
                setDates(pos);
                if (!blnStart) {
                    Refresh();
                }
                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        loadSpinners();
        // Default range matches spinner position 0: first day of the current month through now.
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
        // run task on background thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

            }
        });
        thread.start();

    } // end Refresh

    /**
     * Each branch recomputes both ends from the current time, except the two picker cases, whose
     * chosen dates arrive later through the listeners.
     */
    public void setDates(int pos) {
        switch (pos) {
            case 0: // current month
                startDate = new Date();
                // The day is set to 1 before any month change so a day like the 31st cannot roll
                // into the following month.
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1: // current quarter
                startDate = new Date();
                startDate.setDate(1);
                // Rounds the zero-based month down to its quarter start, e.g. month 7 gives 7 - 7
                // % 3 = 6.
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3);
                endDate = new Date();
                break;
            case 2: // current year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3: // all
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4: // custom
                date = new Date();
                // show() returns at once, so setDateLabels below briefly shows the previous
                // startDate until mStartDateSetListener relabels.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;
            case 5: // last month
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                // Built from the new startDate: first of last month plus one month, minus one day,
                // yields last month's final day.
                endDate = CalendarUtil.addMonthsToDate(startDate, +1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6: // last quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3);
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                // Quarter start from the current quarter minus three months, then forward three
                // months less one day, giving the previous quarter's last day.
                endDate = CalendarUtil.addMonthsToDate(startDate, +3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7: // last year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                // Aligns the end to 31 December of the same year as startDate, i.e. last year.
                endDate.setYear(startDate.getYear());
                break;
            case 8: // last 30 days
                startDate = new Date();
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9: // last 12 months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10: // custom range
                date = new Date();
                // No endDate is set here; mDateSetDualListener chains into the end picker after
                // the start date is chosen.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate),
                        context.getResources().getString(R.string.report_comparison_enddate));
                break;
        }

        setDateLabels();
    }

    /**
     * Date.getYear() returns years since 1900, so a value at or below 1900 is treated as such an
     * offset and converted to the full year the picker expects.
     */
    public void displayEndDatePickerDialog(String title)
    {
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog;
        if(date.getYear() <= 1900)
        {
            dialog =  new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            dialog =  new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        dialog.setTitle(title);
        dialog.show();
    }

    public void displayStartDatePickerDialog(String title)
    {
        DatePickerDialog dialog;
        if(date.getYear() <= 1900)
        {
            dialog =  new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            dialog =  new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        dialog.setTitle(title);

        dialog.show();
    }

    public void displayDualDatePickerDialog(String title1, String title2)
    {
        DatePickerDialog dialog;
        // Re-arming blnInit lets each new custom-range choice open its end-date dialog again.
        blnInit = true;
        if (startDate.getYear() <= 1900){
            dialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        }else{
            dialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }
        dialog.setTitle(title1);
        // Saved because the second dialog is opened later from the listener, which only has fields
        // to read.
        strTitle2 = title2;
        dialog.show();

    }

    public void loadSpinners() {
        // Position order in date_range_array must match the case numbers in setDates.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context,
                R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);

    } // end loadSpinners

    public void setDateLabels() {
        String strDateRange = Utilities.convertEpochToFormattedDate2(startDate.getTime())
                + " - "
                + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strDateRange);
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The picker reports full years, while Date stores years since 1900.
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            // Cloning keeps endDate independent of the scratch date that later pickers overwrite.
            endDate = (Date)date.clone();
            // Stretching to 23:59:59 makes the chosen end day count in full.
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            setDateLabels();
            Refresh();
        }
    };

    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            startDate = (Date)date.clone();
            // Midnight start so the whole chosen first day falls inside the range.
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            setDateLabels();
            Refresh();

        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            // Resets the scratch date so the end-date dialog opens on today rather than on the
            // chosen start date.
            date = new Date();
            // Without the flag, every start-date confirmation would reopen the end picker; only
            // the first one per range selection does.
            if (blnInit) {
                //keep this from looping
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };
}
