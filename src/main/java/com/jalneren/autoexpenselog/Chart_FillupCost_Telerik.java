/*
 * Charts the cost of each fuel fillup (unit price times quantity) for the current vehicle over a
 * chosen date range, as a Telerik line chart. Picking an item in the range spinner calls setDates,
 * which fills startDate and endDate. Refresh then runs loadData on a worker thread and setupChart
 * on the UI thread. The fields startDate, endDate, amountPoints and hasData carry state between
 * these steps, so loadData must finish before setupChart reads them. The custom-range date pickers
 * set the range themselves and call Refresh, and the vehicle dialog stores a new vehicle and
 * refreshes this chart and two sibling charts.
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

public class Chart_FillupCost_Telerik extends Fragment {

    View view;
    /**
     * Reset to false at the start of loadData and set true once any fillup is read; setupChart
     * uses it to choose between the chart and the empty label.
     */
    Boolean hasData = false;
    /**
     * Range passed to LoadByVehicleIdByDate; setDates widens it to whole days, and the picker
     * listeners overwrite one end at a time.
     */
    Date startDate;
    Date endDate;

    RelativeLayout rlChart;
    FrameLayout layout;
    TextView lblEmpty;

    // Date Range Controls
    TextView lblDateRange;
    Spinner spnDateRange;
    /**
     * Scratch date that the picker dialogs open on and that their listeners write the picked day
     * into; setDates sets it to now before opening a picker.
     */
    Date date;
    /**
     * Lets mDateSetDualListener open the end-date picker only once after each
     * displayDualDatePickerDialog call.
     */
    Boolean blnInit = true;
    /**
     * Starts true and turns false after the spinner's first onItemSelected, so only later
     * selections call Refresh.
     */
    Boolean blnStart = true;
    /**
     * End-date dialog title, saved by displayDualDatePickerDialog for mDateSetDualListener to use
     * later.
     */
    String strTitle2;
    Fragment chartFragment;

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    /**
     * Running cost and its extremes in loadData, seeded from the first fillup of each load.
     */
    Double currValue;
    Date maxDate;
    Date minDate;
    Double maxValue;
    Double minValue;

    SharedPreferences settings;

    RadCartesianChartView chartView;

    LineSeries dataSeries;
    /**
     * Points bound to the line series; loadData replaces it with a new list on every load.
     */
    private List<AmountPoint> amountPoints;

    Context context;
    Activity activity;

    public Chart_FillupCost_Telerik() { }
    public Chart_FillupCost_Telerik(Context c, Activity a) {
        context = c;
        activity = a;
        // Keeps this instance across configuration changes, so the context and activity fields set
        // here survive. The no-argument constructor is what the framework uses when it recreates
        // the fragment; onCreateView sets both fields from the host either way.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.chart_fill_cost_telerik, container, false);

        setHasOptionsMenu(true);
        context = getActivity().getBaseContext();
        activity = getActivity();

        layout = (FrameLayout) view.findViewById(R.id.fillcost_item_detail_container);

        // UI
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);

        rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);

        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);

        // Event Handlers
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                setDates(position);

                // Skip the refresh triggered by the initial selection
                if (!blnStart) Refresh();
                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Needs context, which is set above, because the adapter is built from a resource array.
        loadSpinners();
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        Refresh();

        return view;
    }

    /**
     * Loads the data off the UI thread, then rebuilds the chart on the UI thread. Each call starts
     * a new thread, and overlapping calls all write the same shared fields.
     */
    public void Refresh () {

        // Initialize our handler for the second threading loop
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // Perform action on UI Thread
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Any exception from setupChart is dropped without logging, so the
                            // views stay as they were.
                            setupChart();
                        } catch (Exception e) {}
                    }
                });
            }
        };
        // Initialize a second threading loop to refresh the layout
        Thread T2 = new Thread(new Runnable() {
            @Override
            public void run() {

                // Indicate the process has started
                Log.v("Threading", "Start");

                try {
                    // Delays every load by one second before the data is read.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Populate the fillup collection
                try {
                    loadData();
                } catch (Exception e) {
                    // A failed load shows the empty label. amountPoints may hold only the points
                    // added before the failure.
                    hasData = false;
                }

                Message msg = new Message();
                // handleMessage is called directly on this worker thread rather than through the
                // Handler's queue; the switch to the UI thread comes from runOnUiThread.
                myHandler.handleMessage(msg); // Finished Loading

            }
        });

        // Kick off the thread
        T2.start();
    }

    /**
     * Must run on the UI thread. It rebuilds the series, axes, behaviors and palette from scratch
     * on each call, reading amountPoints and hasData as loadData left them.
     */
    private void setupChart() {

        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        // We pause updating the chart view. This will prevent the chart from taking care of the data load overhead.

        chartView.beginUpdate();

        // Clear the series and behaviors. This will remove any currently present ones.
        chartView.getSeries().clear();
        // Without this clear, each refresh would add another tooltip, pan/zoom and trackball
        // behavior on top of the earlier ones.
        chartView.getBehaviors().clear();

        if (hasData) {

            // Create a line series
            dataSeries = new LineSeries();

            // We must initialize the data source in order for the series to draw any points on the screen.
            //The series uses property name data bindings to map the properties of AmountPoint to one of the categorical axis label. In the case of BarSeries and LineSeries the property that is bound to the categorical axis is called CategoryBinding and the other one - ValueBinding.
            dataSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            // The names "Date" and "Amount" match the getDate and getAmount getters of
            // AmountPoint; renaming either side breaks the binding.
            dataSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            dataSeries.setData(amountPoints);

            // Add the line series to the chart.
            chartView.getSeries().add(dataSeries);

            // Time axis stepping by day with at most five ticks; labels rotate when they would
            // overlap.
            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(horizontalAxis);

            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);

            ChartTooltipBehavior toolTip = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(toolTip);

            ChartPanAndZoomBehavior panAndZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panAndZoomBehavior);

            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBallBehavior);

            ChartPalette defaultPalette = chartView.getPalette();

            // The palette is cloned so that only the chart's copy changes; only the stroke of the
            // first line entry is recolored.
            ChartPalette newPalette = defaultPalette.clone();

            newPalette.getEntry("Line", 0).setStroke(Color.rgb(86, 116, 185));
            chartView.setPalette(newPalette);

            Log.v("Finished Loading", "We have data!");
            rlChart.setVisibility(View.VISIBLE);
            lblEmpty.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);

        } else {
            Log.v("Finished Loading", "There is no data. :-(");

            // Update the layout to notify no data was found
            rlChart.setVisibility(View.GONE);
            lblEmpty.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }

        // Pairs with beginUpdate above; both branches reach it, so the chart always resumes
        // drawing.
        chartView.endUpdate();

    }

    /**
     * Runs on the worker thread from Refresh. It calls getActivity(), so the fragment must still
     * be attached, and anything it throws is caught in Refresh.
     */
    private void loadData() {

        context = getActivity().getBaseContext();

        // GRAB FUELLUP HISTORY FOR CHART
        amountPoints = new ArrayList<AmountPoint>();

        // postInvalidate is the invalidate call meant for use off the UI thread.
        chartView.postInvalidate();

        // initialize fillup object
        Fillup f = new Fillup(context);

        // get current vehicle id
        int currVehicleId = Utilities.getCurrentVehicleId(context);

        // get vehicle object for car selected
        Vehicle curVehicle = new Vehicle(context, currVehicleId);

        Double lastOdometer = 0.0;
        Double lastOdometerTrip = 0.0;
        Date lastValidFillupDate = new Date();

        // get fillup history for selected car
        Fillup[] arrF = f.LoadByVehicleIdByDate(Utilities.getCurrentVehicleId(context), startDate, endDate);

        // Reset before the loop, so an empty result leaves hasData false and shows the empty
        // label.
        hasData = false;

        //loop through fillup collection
        if (arrF.length > 0) {

            for (Fillup fillup : arrF) {

                Date date =  new Date();
                date.setTime(fillup.lngDate);

                // The plotted amount goes through RoundTo2Decimals, while currValue below keeps
                // the unrounded product. For example, a unit price of 3.5 and a quantity of 12
                // give 42.0.
                amountPoints.add(new AmountPoint(Utilities.RoundTo2Decimals(fillup.dblUnitPrice * fillup.dblQuantity), Utilities.DateToCalendar(date)));

                // Fillup cost
                currValue = fillup.dblUnitPrice * fillup.dblQuantity;

                // The first fillup seeds all the extremes; later fillups only widen them.
                if (!hasData) {

                    minValue = currValue;
                    maxValue = currValue;
                    maxDate = date;
                    minDate = date;

                } else {

                    if (maxDate.compareTo(date) > 0) {
                        maxDate = date;
                    }

                    if (minDate.compareTo(date) < 0) {
                        minDate = date;
                    }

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
     * Maps a spinner position to startDate and endDate, then widens the range to whole days and
     * updates the label. The pickers in cases 4 and 10 finish later, in their listeners.
     */
    public void setDates(int position) {

        switch(position) {

            case 0: // This Month

                startDate = new Date();
                startDate.setDate(1);

                endDate = new Date();
                break;

            case 1: // This Quarter

                startDate = new Date();
                startDate.setDate(1);

                // getMonth is zero-based, so this snaps to the quarter's first month. August is 7,
                // 7 % 3 is 1, and 7 − 1 = 6, which is July.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));

                endDate = new Date();
                break;

            case 2: // This Year

                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);

                endDate = new Date();
                break;

            case 3: // All Dates

                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;

            case 4: // Date Range

                date = new Date();
                // Only opens the picker; startDate is set later in mStartDateSetListener.
                // setDateLabels below still shows the previous start until a date is picked.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));

                endDate = new Date();
                break;

            case 5: // Last Month

                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate,-1);

                endDate = new Date();
                endDate.setDate(1);
                // The end is built from startDate, which overrides the setDate(1) above. From 20
                // March, the start becomes 1 February, one month later is 1 March, and one day
                // back gives 28 or 29 February.
                endDate = CalendarUtil.addMonthsToDate(startDate,1);
                endDate = CalendarUtil.addDaysToDate(endDate,-1);
                break;

            case 6: // Last Quarter

                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));

                // From August, the start snaps to 1 July and then moves back to 1 April; the end
                // is 1 July minus one day, which is 30 June.
                startDate = CalendarUtil.addMonthsToDate(startDate,-3);

                endDate = CalendarUtil.addMonthsToDate(startDate,3);
                endDate = CalendarUtil.addDaysToDate(endDate,-1);
                break;

            case 7: // Last Year

                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);

                // getYear and setYear count years since 1900, so this moves the start back one
                // calendar year.
                startDate.setYear(startDate.getYear() - 1);

                endDate = new Date();
                // December is set before day 31 because days above the current month's length roll
                // into the next month. In February, setDate(31) first would give 3 March, and
                // setMonth(11) would then make it 3 December.
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;

            case 8: // Last 30 Days

                startDate = new Date();
                // Goes back exactly 30 days from now.
                startDate = CalendarUtil.addDaysToDate(startDate, -30);

                endDate = new Date();
                break;

            case 9: // Last 12 Months

                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);

                endDate = new Date();
                break;

            case 10: // Comparison

                // endDate is not set in this case; it keeps its previous value until the chained
                // end picker sets it.
                date = new Date();
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate),
                        context.getResources().getString(R.string.report_comparison_enddate));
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

        // Date.getYear returns years since 1900 (for example 125), so this branch normally applies
        // and adds 1900 to give the full year that DatePickerDialog expects.
        if (date.getYear() <= 1900) {
            dateDialog = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dateDialog = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        dateDialog.setTitle(strTitle1);
        dateDialog.show();

    }

    public void displayStartDatePickerDialog(String strTitle1) {

        DatePickerDialog dateDialog;

        if (date.getYear() <= 1900) {
            dateDialog = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dateDialog = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        dateDialog.setTitle(strTitle1);
        dateDialog.show();

    }

    public void displayDualDatePickerDialog(String strTitle1, String strTitle2) {

        blnInit = true;

        DatePickerDialog dateDialog;

        // The year test reads startDate, but the dialog opens on the fields of date, which
        // setDates just set to now.
        if (startDate.getYear() <= 1900) {
            dateDialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            dateDialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }

        dateDialog.setTitle(strTitle1);
        this.strTitle2 = strTitle2;

        dateDialog.show();

    }

    /**
     * Converts the picked year back to years since 1900, sets endDate to the last second of the
     * picked day, then updates the label and reloads.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    endDate = (Date) date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);

                    setDateLabels();

                    Refresh();
                }
            };

    /**
     * Sets startDate to midnight of the picked day, then updates the label and reloads.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    setDateLabels();
                    Refresh();
                }
            };

    /**
     * Sets only startDate, with no reload or label update. The chart and label change once the
     * chained end picker calls mEndDateSetListener; if that picker is dismissed, startDate has
     * changed but nothing redraws.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // Resets date so the end picker opens on today instead of the picked start
                    // day.
                    date = new Date();

                    // Chain into the end date picker once
                    if (blnInit) {

                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);

                    }

                }
            };

    /**
     * Fills the range spinner from the date_range_array resource; setDates depends on the
     * positions in that array.
     */
    public void loadSpinners() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnDateRange.setAdapter(adapter);
    }

    /**
     * Shows the current range as two formatted dates separated by a dash; called after every
     * change to the range.
     */
    public void setDateLabels() {

        String strDate = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());

        lblDateRange.setText(strDate);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Hides the settings and about entries while this chart is showing.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);

        return;
    }

    /**
     * Returns true for every item, so each selection counts as handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_vehicle) {
            DisplayCarsDialog();
        } else if (item.getItemId() == android.R.id.home) {

            Intent intent = new Intent(getActivity(), MainMenu.class);

            // all other activities on top of it will be closed and this Intent will be delivered to the (now on top) activity:
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }

        return true;
    }

    /**
     * Lists the vehicles in a dialog; tapping one makes it the default vehicle and reloads the
     * charts that depend on it.
     */
    public void DisplayCarsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstCars = (ListView) dialog.findViewById(R.id.lstVehicles);
        lstCars.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));

        lstCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final  View view, int position, final long id) {

                TextView lblCarId = (TextView) view.findViewById(R.id.txtVehicleId);
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                Cars carCars = new Cars(getActivity());
                int intDefaultId = settings.getInt("DefaultCarId", carCars.vehicles[0].intVehicleId);
                SharedPreferences.Editor editor = settings.edit();

                // The id comes from the text of the tapped row's txtVehicleId view, trimmed before
                // it is parsed.
                int intId = Integer.valueOf(lblCarId.getText().toString().trim());

                editor.putInt("DefaultCarId", intId);
                // commit writes synchronously, so the new id is stored before the reloads below
                // start.
                editor.commit();

                // Refresh this chart
                Refresh();

                // The sibling charts are fetched from MainMenu's chart adapter and reloaded too;
                // this cast assumes the host activity is MainMenu.
                Chart_FuelPrice_Telerik chartFuelPriceFragment = (Chart_FuelPrice_Telerik) ((MainMenu) getActivity()).chartFragment.adapter.getItem(Constants.CHART_FUEL_PRICE);
                chartFuelPriceFragment.Refresh();

                Chart_Odometer_Telerik chartOdometerFragment = (Chart_Odometer_Telerik) ((MainMenu) getActivity()).chartFragment.adapter.getItem(Constants.CHART_ODOMETER);
                chartOdometerFragment.Refresh();

                ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

                dialog.dismiss();
            }

        });

        dialog.show();
    }

    /**
     * Holds one point for the series; the data bindings in setupChart read its getters.
     */
    public class AmountPoint {

        private double amount;
        private Calendar date;

        public AmountPoint(double amount, Calendar date) {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount() {
            return amount;
        }

        public Calendar getDate() {
            return date;
        }
    }


}
