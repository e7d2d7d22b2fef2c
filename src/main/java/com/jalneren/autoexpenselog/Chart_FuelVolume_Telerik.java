/*
 * Shows a line chart of fuel quantity per fillup for the current vehicle over a date range picked
 * from a spinner or from date dialogs. Choosing a range sets startDate and endDate and updates the
 * range label. Refresh then loads fillups on a worker thread into amountPoints and hasData. It
 * then rebuilds the chart on the UI thread from those fields. Picking a vehicle from the options
 * menu saves it as the default, refreshes this chart and two sibling charts held by MainMenu, and
 * retitles the action bar.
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

public class Chart_FuelVolume_Telerik extends Fragment {

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    RadCartesianChartView chartView;
    LineSeries dataSeries;
    Context context;
    FrameLayout layout;
    Activity activity;
    Fragment chartFragment;
    View view;
    RelativeLayout rlChart;
    TextView lblEmpty;
    /**
     * True until the spinner's first selection callback; that callback sets dates without
     * refreshing because onCreateView has already started a Refresh.
     */
    Boolean blnStart = true;
    /**
     * Replaced with a new list on every loadData call and bound as the series data in setupChart.
     */
    private List<AmountPoint> amountPoints;
    /**
     * Written on the worker thread by loadData and read on the UI thread by setupChart; it is true
     * only when at least one fillup fell in the range.
     */
    Boolean hasData = false;
    Double currValue;
    Double maxValue,minValue;
    Integer mEntryTypeCode;
    Date maxDate,minDate;
    TextView lblDateRange;
    SharedPreferences settings;

    Spinner spnDateRange;
    /**
     * date is the scratch value the picker dialogs open on and write into; startDate and endDate
     * bound the fillup query.
     */
    Date startDate,endDate,date;
    /**
     * Makes the dual picker open the end-date dialog only once per displayDualDatePickerDialog
     * call, which sets it back to true.
     */
    Boolean blnInit = true;
    String strTitle2;

    public Chart_FuelVolume_Telerik(){
    }

    /**
     * Stores the given context and activity and retains the instance across configuration changes;
     * onCreateView replaces both with the hosting activity.
     */
    public Chart_FuelVolume_Telerik(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        setRetainInstance(true);
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // java.util.Date keeps years as an offset from 1900, so the picker's full year
                    // is converted back before storing.
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    // Cloned so that later writes to the shared date field do not change endDate;
                    // the end time is then pushed to the last second of the chosen day.
                    endDate = (Date)date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);
                    setDateLabels();
                    Refresh();
                }
            };

    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    startDate = (Date)date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);
                    setDateLabels();
                    Refresh();
                }
            };

    /**
     * First step of the two-dialog flow: it stores the start date and opens the end-date dialog,
     * whose listener refreshes the chart.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);
                    startDate = (Date)date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);
                    // Resets the scratch date to now so the end-date dialog opens on today rather
                    // than on the chosen start.
                    date = new Date();
                    if (blnInit){
                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.chart_fuel_volume_telerik, container, false);
        setHasOptionsMenu(true);
        context = getActivity().getBaseContext();
        activity = getActivity();

        layout =(FrameLayout)view.findViewById(R.id.volume_item_detail_container);

        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);

        // Each selection recomputes startDate and endDate through setDates, even the first, so the
        // label matches the spinner.
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                setDates(arg2);

                if (!blnStart) {
                    Refresh();
                }
                blnStart = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Runs after the listener is attached and after context is assigned, since the adapter is
        // built from that context.
        loadSpinners();

        // Default range is the first of the current month up to now, the same start that case 0 of
        // setDates gives.
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        Refresh();

        return view;
    }

    public void Refresh(){
        // handleMessage is called directly from the worker thread below, not posted through the
        // queue, so runOnUiThread is what moves setupChart onto the UI thread.
        final Handler myHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // activity is the host that onCreateView last saw, whichever constructor built
                // the fragment.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            setupChart();
                        }
                        catch (Exception e) {

                        }
                    }
                });
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v("Threading", "Start");
                // Waits one second on the worker thread before loading; an interrupt only prints
                // the stack trace and loading still goes ahead.
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                try {
                    loadData();
                }
                catch (Exception e) {
                    // Any failure while loading is shown as the empty state, since setupChart then
                    // takes the no-data branch.
                    hasData = false;
                }

                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        }).start();
    }

    private void setupChart() {
        //Bind to the chart.
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        // beginUpdate and endUpdate bracket all series, axis, behavior and palette changes, and
        // endUpdate runs on both branches.
        chartView.beginUpdate();

        // Clearing first keeps repeated refreshes from stacking lines and behaviors.
        chartView.getSeries().clear();
        chartView.getBehaviors().clear();

        if (hasData)
        {
            dataSeries = new LineSeries();
            // The binding names match AmountPoint's getDate and getAmount getters, which supply
            // the x and y values.
            dataSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            dataSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            dataSeries.setData(this.amountPoints);
            chartView.getSeries().add(dataSeries);

            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            // Major steps are counted in days with at most five ticks, so longer ranges spread the
            // day ticks further apart.
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);
            chartView.setHorizontalAxis(horizontalAxis);

            // set linear vertical axis
            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);

            ChartTooltipBehavior toolTipBehavior = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(toolTipBehavior);

            ChartPanAndZoomBehavior zoomAndPan = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(zoomAndPan);

            ChartTrackBallBehavior trackBall = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBall);

            // Edits a clone of the chart's palette, giving the first line series a blue stroke,
            // and sets the clone back on the chart.
            ChartPalette palette = chartView.getPalette().clone();
            palette.getEntry("Line", 0).setStroke(Color.rgb(86, 116, 185));
            chartView.setPalette(palette);

            Log.v("Finished Loading", "We have data!");
            rlChart.setVisibility(View.VISIBLE);
            lblEmpty.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        }
        else
        {
            Log.v("Finished Loading", "There is no data. :-(");
            rlChart.setVisibility(View.GONE);
            lblEmpty.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }
        chartView.endUpdate();
    }

    private void loadData()
    {
        // Reads the context from getActivity on the worker thread, so the fragment must still be
        // attached when loading starts.
        context = getActivity().getBaseContext();

        this.amountPoints = new ArrayList<AmountPoint>();

        chartView.postInvalidate();

        Fillup fillup = new Fillup(context);
        Vehicle objVehicle = new Vehicle(context, Utilities.getCurrentVehicleId(context));

        Double firstFuelReadingValue = 0.0;
        Double startOdometerValue = 0.0;

        Date datStartODO = new Date();

        // Load the current vehicle's fillups within the selected date range
        Fillup[] fillups = fillup.LoadByVehicleIdByDate(Utilities.getCurrentVehicleId(context),startDate,endDate);

        hasData = false;

        // Add all the fillups to the ArrayList
        if(fillups.length > 0)
        {
            for (Fillup fillupItem : fillups) {
                // Add to array
                Date currDate = new Date();
                currDate.setTime(fillupItem.lngDate);
                // The plotted amount is rounded to two decimals, while currValue and the min and
                // max below use the unrounded quantity.
                this.amountPoints.add(new AmountPoint(Utilities.RoundTo2Decimals(fillupItem.dblQuantity), Utilities.DateToCalendar(currDate)));

                currValue = fillupItem.dblQuantity;
                // The first fillup seeds the min and max values and dates; later fillups only
                // compare against them. For quantities 30, 45 and 20 this gives minValue 20 and
                // maxValue 45.
                if (!hasData)
                {
                    minValue = currValue;
                    maxValue = currValue;
                    maxDate = currDate;
                    minDate = currDate;
                }
                else
                {
                    if(maxDate.compareTo(currDate) > 0)
                    {
                        maxDate = currDate;
                    }
                    if(minDate.compareTo(currDate) < 0)
                    {
                        minDate = currDate;
                    }
                    if (currValue < minValue)
                    {
                        minValue = currValue;
                    }
                    if (currValue > maxValue)
                    {
                        maxValue = currValue;
                    }
                }
                // Set after each fillup, so once the loop runs at least once hasData stays true.
                hasData = true;
            }
        }
    }

    /**
     * One chart point per fillup; the chart reads it through the getters named in the series
     * bindings.
     */
    public class AmountPoint {
        private double amount;
        private Calendar date;

        public AmountPoint(double amount, Calendar date) {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount() { return this.amount; }
        public Calendar getDate() { return this.date; }
    }

    /**
     * Positions follow the order of R.array.date_range_array. Day-of-month is set to 1 before any
     * month change, so a date such as the 31st does not roll over into the next month.
     */
    public void setDates(int intPosition)
    {
        switch(intPosition)
        {
            case 0: // This Month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1: // This Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Rounds down to the first month of the quarter, for example month index 7
                // (August) minus 7 % 3 = 1 gives 6 (July).
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                endDate = new Date();
                break;
            case 2: // This Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3: // All
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4: // Between
                // The start-date dialog works asynchronously: this call returns at once, and
                // startDate is set later by mStartDateSetListener, which also refreshes.
                date = new Date();

                // Choose start date via date picker
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));

                // Set end date to today
                endDate = new Date();
                break;
            case 5: // Last Month
                startDate = new Date();
                startDate.setDate(1);
                // Start is the first of the previous month; end is one month after that start,
                // less one day, so it lands on that month's last day.
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6: // Last Quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                // Steps back from the current quarter's first month by three months, and the end
                // is three months later less one day.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7: // Last Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Jan 1 of last year; the end date then takes December 31 of that same year.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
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
            case 10: // Choose start and end dates
                // Both dates come later from the two dialog listeners; until then startDate and
                // endDate keep their previous values apart from the whole-day adjustment below.
                date = new Date();
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                break;
        }
        // Ranges take whole days: from midnight on the first day to the last second of the last.
        Utilities.startOfDate(startDate);
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);
        setDateLabels();
    }

    public void displayEndDatePickerDialog(String strTitle1) {
        DatePickerDialog dateDialog;
        // Date.getYear returns years since 1900, which is at most 1900 for any date before the
        // year 3800, so this branch adds 1900 back for the picker.
        if (date.getYear() <= 1900) {
            dateDialog = new DatePickerDialog(getActivity(),
                    mEndDateSetListener,
                    date.getYear() + 1900,
                    date.getMonth(),
                    date.getDate());
        } else {
            dateDialog = new DatePickerDialog(getActivity(),
                    mEndDateSetListener,
                    date.getYear(),
                    date.getMonth(),
                    date.getDate());
        }
        dateDialog.setTitle(strTitle1);
        dateDialog.show();
    }

    public void displayStartDatePickerDialog(String strTitle1) {
        DatePickerDialog dateDialog;
        if (date.getYear() <= 1900) {
            dateDialog = new DatePickerDialog(getActivity(),
                    mStartDateSetListener,
                    date.getYear() + 1900,
                    date.getMonth(),
                    date.getDate());
        } else {
            dateDialog = new DatePickerDialog(getActivity(),
                    mStartDateSetListener,
                    date.getYear(),
                    date.getMonth(),
                    date.getDate());
        }
        dateDialog.setTitle(strTitle1);
        dateDialog.show();
    }

    /**
     * Resets blnInit so the start listener opens the end dialog, and keeps strTitle2 for that
     * second dialog's title.
     */
    public void displayDualDatePickerDialog(String strTitle1, String strTitle2) {
        blnInit = true;
        DatePickerDialog dateDialog;
        if (startDate.getYear() <= 1900) {
            dateDialog = new DatePickerDialog(getActivity(),
                    mDateSetDualListener,
                    date.getYear() + 1900,
                    date.getMonth(),
                    date.getDate());
        } else {
            dateDialog = new DatePickerDialog(getActivity(),
                    mDateSetDualListener,
                    date.getYear(),
                    date.getMonth(),
                    date.getDate());
        }

        dateDialog.setTitle(strTitle1);
        this.strTitle2 = strTitle2;
        dateDialog.show();
    }

    public void loadSpinners(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);
    }

    public void setDateLabels() {
        // Label reads as start and end joined by a hyphen, formatted from the epoch milliseconds
        // of each date.
        String strLabel = Utilities.convertEpochToFormattedDate2(startDate.getTime());
        strLabel += " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strLabel);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the settings and about items from the menu this fragment shows.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_vehicle) {
            DisplayCarsDialog();
        } else if (item.getItemId() == android.R.id.home) {
            Intent NavigationActivity = new Intent(getActivity(), MainMenu.class);
            NavigationActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(NavigationActivity);
        }
        return true;
    }

    public void DisplayCarsDialog(){
        // Init dialog box
        final Dialog myDialog;
        myDialog = new Dialog(getActivity());
        myDialog.setContentView(R.layout.vehicle_list);
        myDialog.setTitle(getResources().getString(R.string.vehicle_select));
        myDialog.setCancelable(true);

        ListView lst = (ListView) myDialog.findViewById(R.id.lstVehicles);
        Vehicle_Adapter ListAdapter = new Vehicle_Adapter(getActivity(), getActivity());
        lst.setAdapter(ListAdapter);

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int i, long l) {

                // The clicked row's hidden vehicle id text is what gets saved; Integer.valueOf
                // throws if that text is not a whole number.
                TextView txt = (TextView) view.findViewById(R.id.txtVehicleId);

                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                Cars objCars = new Cars(getActivity());
                int intCurrentId = settings.getInt("DefaultCarId", objCars.vehicles[0].intVehicleId);

                // Save settings
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DefaultCarId", Integer.valueOf(txt.getText().toString().trim())); // value to store
                // commit writes synchronously, so the saved id is in place before the refreshes
                // below read the current vehicle.
                editor.commit();

                // Refreshes this chart plus the odometer and cost-per-distance charts taken from
                // MainMenu's adapter, so the host must be a MainMenu holding those fragments at
                // those positions.
                Refresh();
                ((Chart_Odometer_Telerik)((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_ODOMETER)).Refresh();
                ((Chart_DistanceCost)((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_COST_PER_DISTANCE)).Refresh();
                ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
                // Dismissed only after the save and refresh calls, so the dialog stays open if any
                // of them throws.
                myDialog.dismiss();
            }
        });

        myDialog.show();
    }


}
