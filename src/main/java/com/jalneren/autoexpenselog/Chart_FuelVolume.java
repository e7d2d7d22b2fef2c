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

public class Chart_FuelVolume extends Fragment {
    View view;
    Context context;
    FrameLayout layout;
    TextView lblEmpty;
    TextView lblDateRange;
    Spinner spnDateRange;

    Fragment chartFragment;

    Date startDate;
    Date endDate;
    Date date;

    Integer mEntryTypeCode;

    Boolean blnInit = true;
    Boolean blnStart = true;

    String strTitle2;

    // Do Not Use, for Android System Use Only
    public Chart_FuelVolume()
    {
    }

    // Constructor
    public Chart_FuelVolume(Context context)
    {
        this.context = context;
        // Keeps this fragment instance, and its chosen dates, when the activity is recreated.
        setRetainInstance(true);
    }

    // Create View
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.chart_fuel_volume, container, false);
        // The system recreates the fragment through the no-argument constructor, which leaves
        // context unset, so it is taken from the activity here before loadSpinners needs it.
        context = getActivity().getBaseContext();

        // Controls
        layout = (FrameLayout)view.findViewById(R.id.volume_item_detail_container);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);

        // Initialize Spinner
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);

        // Spinner Event Listener
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Set Dates
                setDates(i);

                // Refresh Data
                if (!blnStart) Refresh();

                // De-Init
                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });

        // Default Items
        loadSpinners();
        // A retained instance keeps the range it had.
        if (startDate == null)
        {
            startDate = new Date();
            // The default range is the current month, the same as spinner option 0.
            startDate.setDate(1);
            endDate = new Date();
        }

        // Get Data
        Refresh();

        // Return
        return view;
    }

    // Refresh Data
    private void Refresh()
    {
        // Async Message Handling
        Handler handler = new Handler() {
            public void handleMessage(Message message)
            {
            }
        };

        // Get Report Data
        new Thread(new Runnable()
        {
            public void run()
            {
            }
        }).start();

    }

    // Change Date Range
    public void setDates(int option) {

        // Check Option
        switch (option) {
            case 0: // Current Month
                startDate = new Date();
                startDate.setDate(1);

                endDate = new Date();
                break;


            case 1: // Current Quarter
                startDate = new Date();
                // The day is set to 1 before the month changes, because a day such as 31 would
                // roll over in a shorter target month, e.g. 31 May moved to April becomes 1 May.
                startDate.setDate(1);
                // Moves back to the first month of the quarter, e.g. May (month 4) gives 4 - 4 % 3
                // = 3, which is April.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));

                endDate = new Date();
                break;


            case 2: // Current Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);

                endDate = new Date();
                break;


            case 3: // All Dates
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;


            case 4: // Custom Dates
                date = new Date();
                // Only the start date comes from the dialog; the labels below still show the
                // previous start date until a date is picked.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));

                endDate = new Date();
                break;


            case 5: // Previous Month
                // Start Date
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);

                // End Date
                endDate = new Date();
                endDate.setDate(1);
                // The month after the start, minus one day, is that month's last day, e.g. 1 March
                // gives 1 April, then 31 March.
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;


            case 6: // Previous Quarter
                // Start Date
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                // Goes back one quarter from the current quarter's start, e.g. in February: 1
                // January minus 3 months gives 1 October of last year.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);

                // End Date
                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                // The quarter start plus 3 months minus one day is the quarter's last day, e.g. 1
                // January minus one day gives 31 December.
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;


            case 7: // Previous Year
                // Start Date
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                startDate.setYear(startDate.getYear() - 1);

                // End Date
                endDate = new Date();
                // The month is set to December before the day is set to 31, so a 30-day current
                // month does not roll over into the next month.
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;


            case 8: // Last 30 Days
                startDate = new Date();
                startDate = CalendarUtil.addDaysToDate(startDate, -30);

                endDate = new Date();
                break;


            case 9: // Last 12 Months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);

                endDate = new Date();
                break;


            case 10: // Select Dates
                date = new Date();
                // The dates are set by the chained pickers; the end-date listener updates the
                // labels and refreshes once both are chosen.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                break;

            default:
                break;

        }

        // Update Labels
        setDateLabels();
    }

    // Start Date Dialog
    public void displayStartDatePickerDialog(String title) {
        DatePickerDialog dlgDate;

        // Build Dialog Box
        if (date.getYear() <= 1900) {
            dlgDate = new DatePickerDialog(getActivity(), startDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dlgDate = new DatePickerDialog(getActivity(), startDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        // Set Custom Title
        dlgDate.setTitle(title);

        // Show Dialog
        dlgDate.show();
    }

    // Start Date Set Action
    private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Set Start Date Using Chosen Date
            date.setYear(year - 1900);
            date.setMonth(month);
            date.setDate(dayOfMonth);
            startDate = (Date) date.clone();
            // The start time is cleared to midnight so the whole first day falls inside the range;
            // the end date is the last second of its day.
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            // Update Labels
            setDateLabels();

            // Refresh Data
            Refresh();
        }
    };

    // End Date Dialog
    public void displayEndDatePickerDialog(String title) {
        DatePickerDialog dlgDate;

        // Build Dialog Box
        if (date.getYear() <= 1900) {
            dlgDate = new DatePickerDialog(getActivity(), endDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dlgDate = new DatePickerDialog(getActivity(), endDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        // Set Custom Title
        dlgDate.setTitle(title);

        // Show Dialog
        dlgDate.show();
    }

    // End Date Set Action
    private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Figure Out End Date
            date.setYear(year - 1900);
            date.setMonth(month);
            date.setDate(dayOfMonth);
            endDate = (Date) date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            // Update Labels
            setDateLabels();

            // Refresh Data
            Refresh();
        }
    };

    // Dual Date Dialog
    public void displayDualDatePickerDialog(String title, String title2) {
        DatePickerDialog dlgDate;
        blnInit = true;

        // Build Dialog Box
        if (startDate.getYear() <= 1900) {
            dlgDate = new DatePickerDialog(getActivity(), dualDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dlgDate = new DatePickerDialog(getActivity(), dualDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        // Set Custom Title
        dlgDate.setTitle(title);

        // Set Data
        strTitle2 = title2;

        // Show Dialog
        dlgDate.show();
    }

    // Dual Date Set Action
    private DatePickerDialog.OnDateSetListener dualDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
            // Figure Out Start Date
            date.setYear(year - 1900);
            date.setMonth(month);
            date.setDate(dayOfMonth);
            startDate = (Date) date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            // Resets date to today, so the end-date picker opened next starts on today rather than
            // on the chosen start date.
            date = new Date();

            // Depending on Init
            if (blnInit) {
                blnInit = false;

                // End Date Dialog
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    // Load Spinners For Report Date Ranges
    public void loadSpinners() {
        // Create An ArrayAdapter using the string array and a default spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        spnDateRange.setAdapter(adapter);
    }

    // Update Date Labels
    public void setDateLabels() {
        String strDatesLabel = "";

        // Date Range Label
        strDatesLabel = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strDatesLabel);
    }

}
