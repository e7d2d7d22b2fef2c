/*
 * Shows the current vehicle's odometer readings as a line chart over a date range the user picks
 * from a spinner or from date-picker dialogs. A range choice sets startDate and endDate through
 * setDates or a picker listener. Refresh then loads the vehicle's fill-ups in that range on a
 * worker thread into amountPoints and hasData, and setupChart reads these on the UI thread to
 * rebuild the chart or show the empty label. The options menu lets the user pick another vehicle,
 * which is saved as the default in shared preferences before this chart and two sibling charts are
 * refreshed.
 */
package com.jalneren.autoexpenselog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;
import com.telerik.widget.chart.engine.axes.common.AxisLabelFitMode;
import com.telerik.widget.chart.engine.axes.common.TimeInterval;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTrackBallBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.DateTimeContinuousAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.LineSeries;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Chart_Odometer_Telerik extends Fragment {

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    View view;
    Context context;
    Activity activity;

    Integer mEntryTypeCode;
    FrameLayout layout;
    TextView lblEmpty;

    RadCartesianChartView chartView;
    RelativeLayout rlChart;
    TextView lblDateRange;
    Spinner spnDateRange;

    Fragment chartFragment;

    /**
     * Scratch date shared by all picker dialogs; each listener writes the picked year, month and
     * day into it and then clones it into startDate or endDate.
     */
    Date date;

    SharedPreferences settings;

    // Data
    LineSeries dataSeries;
    /**
     * Replaced by a new list on each loadData call; setupChart hands the current list to the
     * series.
     */
    private List<AmountPoint> amountPoints;

    // Dates
    Date startDate;
    Date endDate;

    // Data
    Boolean hasData = false;
    /**
     * Range statistics filled by loadData; the first fill-up of a load seeds all of them.
     */
    Date maxDate;
    Date minDate;
    Double maxValue;
    Double minValue;
    Double currValue;

    /**
     * blnInit is cleared by the first start-date callback of the dual picker, so only one end-date
     * picker opens. blnStart skips the refresh on the first selection the spinner reports, because
     * onCreateView already starts one.
     */
    Boolean blnInit = true;
    Boolean blnStart = true;
    /**
     * Title for the end-date picker, kept between the dual picker's two dialogs.
     */
    String strTitle2;

    // Empty constructor
    public Chart_Odometer_Telerik() { }

    // Define constructor
    public Chart_Odometer_Telerik(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // Retained across configuration changes, so the fields survive while the view is rebuilt.
        // Refresh needs the activity field, which onCreateView sets again, because its handler
        // posts to that activity.
        this.setRetainInstance(true);
    }

    /**
     * Each call inflates a new view, rebinds every view field and the spinner listener, and starts
     * a refresh. The spinner's first reported selection then applies setDates to its position,
     * which also fills the date label.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_odometer_telerik, container, false);
        setHasOptionsMenu(true);
        // Replaces the constructor's context and activity with the host's each time the view is
        // created.
        context = getActivity().getBaseContext();
        activity = getActivity();
        layout = (FrameLayout)view.findViewById(R.id.odometer_item_detail_container);
        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);
        rlChart = (RelativeLayout)view.findViewById(R.id.rlChart);
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Every selection updates the dates and the label; only selections after the first
            // start a refresh.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Determine start and end dates based on spinner selection
                setDates(pos);

                // Refresh the chart with new dates
                if (!blnStart)
                    Refresh();

                // Indicate that we've initialized spinners
                blnStart = false;
            }

            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // Load static spinners
        loadSpinners();

        // Set start date range to beginning of this month, end date to today
        startDate = new Date();
        // Only the day is set to 1; the time of day stays at now, unlike the ranges built by
        // setDates.
        startDate.setDate(1);
        endDate = new Date();

        // Refresh chart
        Refresh();

        // Return view
        return view;
    }

    /**
     * Loads data on a worker thread after a one-second pause, then draws on the UI thread.
     * handleMessage is called directly on the worker, so only runOnUiThread moves setupChart to
     * the UI thread. If loadData throws, setupChart still runs, with hasData false (the empty
     * label). Exceptions in setupChart are discarded.
     */
    public void Refresh(){

        // Create a thread to refresh the chart
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            setupChart();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        };

        // Each call starts a separate thread and nothing stops an earlier one, so several
        // refreshes may be in flight; the last to finish sets the fields the chart reads.
        new Thread(new Runnable(){
            public void run() {
                // Pause 1 second before refreshing the chart
                Log.v("Threading", "Start");
                try { Thread.sleep( 1000 ); } catch ( InterruptedException e ) { e.printStackTrace(); }
                try {
                    loadData();
                } catch (Exception ex){hasData = false;};

                // The message carries nothing; it only satisfies the handleMessage signature.
                Message message = new Message();
                myHandler.handleMessage(message);
            }
        }).start();
    }

    /*
    * Preparing Various Settings for Chart
    * */
    private void setupChart() {

        // Looked up again from the current view, which is a new layout after the view is
        // recreated.
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        // beginUpdate and endUpdate bracket every change. Series and behaviors are cleared first
        // so that a repeated refresh does not add a second line or duplicate the tooltip, pan-zoom
        // and trackball handlers.
        chartView.beginUpdate();
        chartView.getSeries().clear();
        chartView.getBehaviors().clear();

        if (hasData) {
            dataSeries = new LineSeries();
            // The bindings name AmountPoint's Date and Amount properties, so each point is plotted
            // at its fill-up date with its rounded odometer value.
            dataSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            dataSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            dataSeries.setData(amountPoints);

            chartView.getSeries().add(dataSeries);

            // Setup the Horizontal axis
            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            // Major steps are whole days with at most five ticks, and labels rotate when they do
            // not fit.
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(horizontalAxis);

            // Setup the Vertical axis
            LinearAxis verticalAxis = new LinearAxis();

            chartView.setVerticalAxis(verticalAxis);

            // Setup tooltips
            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panAndZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panAndZoomBehavior);

            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBallBehavior);

            // The line colour is changed on a copy of the chart's palette, and the copy is then
            // assigned to the chart.
            ChartPalette palette = chartView.getPalette().clone();
            palette.getEntry("Line", 0).setStroke(Color.rgb(0x56, 0x74, 0xb9));
            chartView.setPalette(palette);


            // Display chart
            Log.v("Finished Loading", "We have data!");
            // The chart area is shown and the empty label hidden; the else branch does the
            // reverse.
            rlChart.setVisibility(View.VISIBLE);
            lblEmpty.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);

        } else {
            Log.v("Finished Loading", "There is no data. :-(");
            rlChart.setVisibility(View.GONE);
            lblEmpty.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }
        chartView.endUpdate();
    }

/*
* Retrieving data from DataBase
* */
    private void loadData() {

        // Runs on the worker thread. If the fragment has no activity at this moment, this line
        // throws and Refresh's catch leaves hasData false.
        context = getActivity().getBaseContext();

        amountPoints = new ArrayList<AmountPoint>();
        // postInvalidate is the invalidate variant that may be called off the UI thread.
        chartView.postInvalidate();

    Fillup fu = new Fillup(context);
    Vehicle car = new Vehicle(context, Utilities.getCurrentVehicleId(context));
    Double dblOdometer = 0.0;
    Double dblPrevOdometer = 0.0;
    Date dtCurrent = new Date();
    // Fill-ups of the vehicle stored as current, limited to startDate through endDate.
    Fillup[] Fillups = fu.LoadByVehicleIdByDate(Utilities.getCurrentVehicleId(context), startDate, endDate);

    hasData = false;
                // Fewer than three fill-ups leave hasData false, so 0, 1 or 2 readings show the
                // empty label instead of a line.
                if (Fillups.length > 2) {

        for (int i = 0; i < Fillups.length; i++) {
            Fillup ThisFillup = Fillups[i];
            Date dtDate = new Date();
            // lngDate holds epoch milliseconds; it becomes a Date here and a Calendar for the
            // point.
            dtDate.setTime(ThisFillup.lngDate);

            // The plotted value is rounded to two decimals, while currValue below keeps the
            // unrounded reading.
            amountPoints.add(new AmountPoint(Utilities.RoundTo2Decimals(ThisFillup.dblOdometer), Utilities.DateToCalendar(dtDate)));

                currValue = ThisFillup.dblOdometer;

                // hasData turns true at the end of the first iteration, so this branch seeds the
                // statistics from the first fill-up only and every later one goes to the else
                // branch.
                if (!hasData) {
                    minValue = maxValue = currValue;
                    maxDate = minDate = dtDate;

                } else {
                    if (maxDate.compareTo(dtDate) > 0) {
                        maxDate = dtDate;
                    }

                    if (minDate.compareTo(dtDate) < 0) {
                        minDate = dtDate;
                    }

                    // E.g. readings 1000, 1400 and 1250 end with minValue 1000 and maxValue 1400.
                    if (currValue < minValue) {
                        minValue = currValue;
                    }

                    if (currValue > maxValue) {
                        maxValue = currValue;
                    }
                }

            hasData = true;
        }
    }
    }

    /**
     * The cases follow the spinner positions of R.array.date_range_array. Positions 4 and 10 open
     * dialogs whose listeners set the dates and refresh later, so the steps after the switch first
     * run on the range held before the dialog.
     */
    public void setDates(int pos) {
        // Determine start and end dates based on spinner selection
        switch (pos) {
            case 0: // This month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1: // This quarter
                startDate = new Date();
                startDate.setDate(1);
                // Moves back to the first month of the quarter: in May (month 4), 4 - 4 % 3 = 3,
                // which is April.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                endDate = new Date();
                break;
            case 2: // This year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3: // All
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4: // Custom
                date = new Date();
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                // The end is set to now at once; the start keeps its old value until the picker's
                // listener replaces it.
                endDate = new Date();
                break;
            case 5: // Last month
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                // The end is derived from the new start: on the 15th of March, start is 1 February
                // and end is 1 March minus one day, the last day of February.
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6: // Last quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                // E.g. in May the quarter starts in April, so start is 1 January and end is 1
                // April minus one day, which is 31 March.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7: // Last year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Date years count from 1900, so subtracting one gives the previous calendar year;
                // after being set to 31 December, the end copies that year.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;
            case 8: // Last 30 days
                startDate = new Date();
                // Thirty days back from now; the time of day is cleared below.
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9: // Last 12 months
                startDate = new Date();
                // Twelve months back from now, keeping the day of month; the time is cleared
                // below.
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10: // Dual Date Picker
                date = new Date();
                // No endDate is set here; the end picker's listener sets it after the start picker
                // is answered.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                break;
        }
        // Ranges take whole days: from midnight on the first day to the last second of the last.
        Utilities.startOfDate(startDate);
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);

        // Set the text of the labels to display the selected range
        setDateLabels();
    }

    /*
    *
    * 	EndDate DatePickerDialog
    *
    */

    public void displayEndDatePickerDialog(String strTitle) {

        DatePickerDialog myDatePicker = null;
        // Date.getYear counts from 1900 while DatePickerDialog takes a full year, so a year up to
        // 1900 is shifted by 1900 and a larger one is passed as is. Months are 0-based in both, so
        // the month is passed unchanged.
        if (date.getYear() <= 1900)
            myDatePicker = new DatePickerDialog(getActivity(), mEndDateSetListener, (date.getYear() + 1900), date.getMonth(), date.getDate());
        else
            myDatePicker = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        myDatePicker.setTitle(strTitle);
        myDatePicker.show();
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The picker reports a full year, which is converted back to Date's 1900-based year.
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Set the end date
            endDate = (Date)date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            // Set the text of the labels
            setDateLabels();

            // Refresh the chart with the new dates
            Refresh();
        }
    };

    /*
    *
    * 	StartDate DatePickerDialog
    *
    */

    public void displayStartDatePickerDialog(String strTitle) {

        DatePickerDialog myDatePicker = null;
        // Same year handling as the end-date picker, but answered by the start-date listener.
        if (date.getYear() <= 1900)
            myDatePicker = new DatePickerDialog(getActivity(), mStartDateSetListener, (date.getYear() + 1900), date.getMonth(), date.getDate());
        else
            myDatePicker = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        myDatePicker.setTitle(strTitle);
        myDatePicker.show();
    }

    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Set the start date
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            // Set the text of the labels
            setDateLabels();

            // Refresh the chart
            Refresh();
        }
    };

    /*
    *
    * 	DualDatePickerDialog
    *
    */

    public void displayDualDatePickerDialog(String strTitle, String strTitle2) {

        // Initialize date picker dialogs for start date
        blnInit = true;
        // blnInit is re-armed for each dual dialog, and the picker opens at the scratch date,
        // which setDates(10) has just set to now.
        DatePickerDialog myDatePicker = null;
        if (startDate.getYear() <= 1900)
            myDatePicker = new DatePickerDialog(getActivity(), mDateSetDualListener, (date.getYear() + 1900), date.getMonth(), date.getDate());
        else
            myDatePicker = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());

        // Display date picker for start date
        myDatePicker.setTitle(strTitle);
        // Kept in a field because the start listener opens the end picker and needs this title.
        this.strTitle2 = strTitle2;
        myDatePicker.show();
    }

    /**
     * Sets only the start date and opens the end picker; that picker's listener sets the end and
     * does the refresh.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Set start date
            startDate = (Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            // Prompt user for end date
            date = new Date();
            // The scratch date was reset to now just above, so the end picker opens at today;
            // blnInit lets only the first callback open it.
            if (blnInit){
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    /*
    *
    *	Load spinners with static values
    *
    */
    public void loadSpinners() {

        // Load date range options
        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        // Uses the framework's stock layouts for the closed spinner and for its dropdown.
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter2);
    }

    /*
    *
    * Update the range labels to display the currently selected range values
    *
    */
    public void setDateLabels() {
        // Both ends are formatted through Utilities from epoch milliseconds and joined with " - ".
        String strDateRange = "";

        // Update date range label with startdate to enddate
        strDateRange = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strDateRange);
    }

    /**
     * Point type for the line series. setupChart binds to its Date and Amount properties by name,
     * and these are read through the getters below, so renaming the getters breaks the binding.
     */
    public class AmountPoint {
        private double amount;
        private Calendar date;

        public AmountPoint(double amt, Calendar date) {
            this.amount = amt;
            this.date = date;
        }

        public double getAmount() {
            return amount;
        }

        public Calendar getDate() {
            return date;
        }
    }

 /*
 *
 *	Hide settings and about menu items for this form
 *
 */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // pass through
        super.onCreateOptionsMenu(menu,inflater);

        // Find the menu item you want to remove by using the item's id
        MenuItem removeItem = menu.findItem(R.id.menu_settings);
        // Hides settings and about while this fragment's menu is shown.
        removeItem.setVisible(false);
        removeItem = menu.findItem(R.id.menu_about);
        removeItem.setVisible(false);
    }

    /*
     *
     *	Handle action bar button click events
     *
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The vehicle item opens the vehicle dialog; the home button returns to MainMenu and
        // clears the activities above it.
        if (item.getItemId() == R.id.menu_vehicle)
            DisplayCarsDialog();
        else if (item.getItemId() == android.R.id.home)
        {

            Intent intent = new Intent(getActivity(), MainMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }
        // Returns true for every item, so items not handled above are also reported as consumed.
        return true;
    }

    /*
     *
     *	Vehicle List DialogBox
     *
     */
    public void DisplayCarsDialog() {
        // Create Dialog for entry of vehicle from list
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        // Set vehicle list data source
        ListView lstVehicles = (ListView)dialog.findViewById(R.id.lstVehicles);
        // Each row shows one vehicle from Vehicle_Adapter.
        lstVehicles.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));

        // add a click listener to the list
        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row carries its vehicle id as text in txtVehicleId; the text is trimmed and
                // parsed, so a non-numeric value throws NumberFormatException.
                TextView textView = (TextView) view.findViewById(R.id.txtVehicleId);
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                Cars cars = new Cars(getActivity());
                // The first vehicle from Cars is the fallback when no default is saved yet.
                int intDefaultVehicle = settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);

                // Save new default vehicle
                SharedPreferences.Editor editor = settings.edit();
                // The new default is committed before the refreshes below start.
                editor.putInt("DefaultCarId", Integer.valueOf(textView.getText().toString().trim()));

                // Commit the edits
                editor.commit();

                // Refresh the chart to show the latest vehicle
                Refresh();

                // The sibling charts are fetched from the host's chart adapter at their Constants
                // positions, so this needs the host to be MainMenu with those fragment types at
                // those positions.
                Chart_FillupCost_Telerik chartFillupCostFragment = (Chart_FillupCost_Telerik)((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_FILLUP_COSTS);
                chartFillupCostFragment.Refresh();

                Chart_FuelVolume_Telerik chartFuelVolumeFragment = (Chart_FuelVolume_Telerik)((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_FUEL_VOLUME);
                chartFuelVolumeFragment.Refresh();

                ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

                // Closed only after all refreshes have started and the title shows the new
                // vehicle's name.
                dialog.dismiss();
            }
        });

        // Display the dialog
        dialog.show();
    }

}
