/*
 * Shows a line chart for the current vehicle over a date range picked from a spinner or from date
 * dialogs: each fill-up's quantity divided by the distance driven since the fill-up before it.
 * Choosing a range sets startDate and endDate through setDates. Refresh then loads fill-ups on a
 * worker thread with loadData and draws them on the UI thread with setupChart. The worker and the
 * UI thread share hasData and distancePoints, which loadData writes before setupChart reads them.
 * The options menu opens a vehicle list; picking a vehicle stores it as the default and refreshes
 * this chart and two sibling charts held by the host MainMenu.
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

public class Chart_DistanceCost_Telerik extends Fragment {
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    RadCartesianChartView chartView;

    Integer mEntryTypeCode;
    Fragment chartFragment;
    Date date;
    Date startDate;
    Date endDate;
    TextView lblDateRange;
    TextView lblEmpty;
    TextView lblLoading;
    RelativeLayout rlChart;

    Spinner spnDateRange;
    FrameLayout layout;
    Context context;
    Activity activity;
    SharedPreferences settings;

    View view;
    /**
     * Set by loadData on the worker thread and read by setupChart on the UI thread to choose
     * between drawing the chart and showing the empty label.
     */
    Boolean hasData = false;
    LineSeries distanceSeries = null;
    Double minValue = null;
    Double maxValue = null;
    /**
     * Holds the last computed ratio. It carries over between loop steps and between refreshes, so
     * a point with no new ratio repeats it.
     */
    Double currValue = 0.0;
    Date minDate = null;
    Date maxDate = null;
    /**
     * Guards the dual range flow so that exactly one end date dialog follows each start date pick.
     */
    Boolean blnInit = true;
    /**
     * True until the spinner reports its first selection. That callback then skips Refresh because
     * onCreateView already starts one.
     */
    Boolean blnStart = true;
    String strTitle2;

    /**
     * The framework uses a public no-argument constructor when it recreates the fragment; context
     * and activity are then filled in by onCreateView.
     */
    public Chart_DistanceCost_Telerik(){

    }

    public Chart_DistanceCost_Telerik(Context context, Activity activity){
        this.context=context;
        this.activity=activity;
        // Retaining the instance keeps the context and activity fields across configuration
        // changes. onCreateView sets them again from the current host.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_distance_cost_telerik, container, false);

        this.setHasOptionsMenu(true);
        // context and activity are reassigned from the current host each time the view is built,
        // so they refer to the live activity rather than the one given to the constructor.
        context = getActivity().getBaseContext();
        activity = getActivity();

        layout = (FrameLayout) view.findViewById(R.id.distance_cost_item_detail_container);
        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        lblLoading = (TextView) view.findViewById(R.id.lblLoading);
        rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For the custom and dual ranges, setDates only opens dialogs, so the Refresh
                // below runs with the earlier start date; the dialog listeners refresh again once
                // a date is picked.
                setDates(position);
                // The first selection fires during setup; the initial load is done below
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

        // The starting range is the current month, the same as spinner position 0: from the first
        // of this month to now.
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        // Initial load. The spinner's first selection only sets dates, because blnStart suppresses
        // its Refresh.
        Refresh();
        return view;
    }

    /**
     * Each call starts a new worker thread, so calls in quick succession load and draw
     * independently and the last one to draw decides what is shown.
     */
    public void Refresh() {
        Handler myHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                // Views may only be touched on the UI thread. activity is the host that
                // onCreateView last saw.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Any exception thrown while building the chart is caught and dropped
                        // without logging.
                        try {
                            Log.v("Distance", "setting up chart");
                            setupChart();
                        } catch (Exception e) {

                        }

                    }
                });
            }
        };
        new Thread(new Runnable() {
            public void run() {

                try {
                    // The worker waits one second before loading; an interrupt only prints the
                    // trace and the load goes ahead.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // Exceptions from loadData are swallowed; setupChart still runs and shows the
                    // empty label.
                    loadData();
                } catch (Exception e) {
                    hasData = false;
                }
                Message msg = new Message();
                // handleMessage is called directly on the worker thread rather than sent through
                // the handler's queue; runOnUiThread inside it is what moves setupChart to the UI
                // thread.
                myHandler.handleMessage(msg);
            }
        }).start();
    }

    /**
     * One chart point. The series binds by the property names Date and Amount, which correspond to
     * getDate and getAmount, so renaming these getters would break the binding.
     */
    public class AmountPoint {

        private double amount;
        private Calendar date;

        public AmountPoint(double amount, Calendar date) {
            this.amount = amount;
            this.date = date;
        }

        public double getAmount() {
            return this.amount;
        }

        public Calendar getDate() {
            return this.date;
        }
    }

    /**
     * Replaced by a new list on each loadData and handed to the line series in setupChart.
     */
    private List<AmountPoint> distancePoints;

    private void setupChart() {
        // The chart view is looked up again from the current view so that a rebuilt layout is
        // used.
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        // The old series and behaviors are cleared and new ones are built on every call.
        // beginUpdate and endUpdate batch these changes into one redraw.
        chartView.getSeries().clear();
        chartView.getBehaviors().clear();
        chartView.beginUpdate();

        if (hasData) {

            distanceSeries = new LineSeries();
            distanceSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            distanceSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            distanceSeries.setData(distancePoints);

            chartView.getSeries().add(distanceSeries);


            // Time axis with a day as the major step unit and at most five ticks; labels rotate
            // when they do not fit.
            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(horizontalAxis);

            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);


            // The tooltip, pan-and-zoom and trackball behaviors are added anew on each call
            // because the behavior list was cleared above.
            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panAndZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panAndZoomBehavior);


            ChartTrackBallBehavior trackball = new ChartTrackBallBehavior(context);

            chartView.getBehaviors().add(trackball);

            // A copy of the current palette gets the new stroke for the first Line entry and is
            // then set on the chart.
            ChartPalette palette = chartView.getPalette().clone();

            palette.getEntry("Line", 0).setStroke(Color.rgb(86, 116, 185));

            chartView.setPalette(palette);

            lblEmpty.setVisibility(View.GONE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
            Log.v("Distance", "Data");
        } else {
            // Without data only the empty label is shown; the loading label is hidden on both
            // paths.
            Log.v("Distance", "No Data");
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }

        // Pairs with beginUpdate above and runs on both branches.
        chartView.endUpdate();
    }

    private void loadData() {

        // Runs on the worker thread. getActivity returns null once the fragment is detached; the
        // resulting exception is caught in Refresh, which leaves hasData false.
        context = getActivity().getBaseContext();
        this.distancePoints = new ArrayList<AmountPoint>();
        // postInvalidate is the View call meant for use from threads other than the UI thread.
        this.chartView.postInvalidate();
        Fillup ent = new Fillup(context);

        Date currDate = new Date();
        Double prevOdometer = 0.0;
        Double dblOdometer = 0.0;

        Fillup[] ents = ent.LoadByVehicleId(Utilities.getCurrentVehicleId(context), startDate, endDate);

        hasData = false;
        // At least three fill-ups are needed; with fewer, hasData stays false and the empty label
        // is shown.
        if (ents.length > 2) {

            // The first fill-up only gives the odometer that the next distance starts from.
            prevOdometer = ents[0].dblOdometer;
            for (int i = 1; i < ents.length; i++) {
                ent = ents[i];
                dblOdometer = ent.dblOdometer;

                // Only a positive odometer increase gives a new ratio. Example: odometers 1000
                // then 1400, with 40 in the later fill-up, give 40 / 400 = 0.1.
                if (dblOdometer - prevOdometer > 0) {


                    currDate = new Date();
                    currDate.setTime(ent.lngDate);
                    // Quantity per distance travelled since the previous fill-up
                    currValue = ent.dblQuantity / (dblOdometer - prevOdometer);

                    // The first ratio of this run seeds minValue, maxValue, minDate and maxDate;
                    // later ratios are compared against them.
                    if (!hasData) {

                        minValue = currValue;
                        maxValue = currValue;

                        maxDate = currDate;
                        minDate = currDate;

                    } else {

                        if (maxDate.compareTo(currDate) > 0) {
                            maxDate = currDate;
                        }

                        if (minDate.compareTo(currDate) < 0) {
                            minDate = currDate;
                        }

                        if (currValue < minValue) {
                            minValue = currValue;
                        }

                        if (currValue > maxValue) {
                            maxValue = currValue;
                        }

                    }

                }

                // Set for every later fill-up, even when no ratio has been computed yet in this
                // run. Such a first point then uses currValue from an earlier refresh, or 0.0,
                // together with the current time.
                hasData = true;
                // A point is added for every later fill-up, not only those with a new ratio. When
                // the odometer did not increase, the point reuses the previous currValue and
                // currDate.
                this.distancePoints.add(new AmountPoint(currValue, Utilities.DateToCalendar(currDate)));
                // prevOdometer always moves to the current reading, so a lower reading becomes the
                // base for the next distance.
                prevOdometer = dblOdometer;

            }
        } else {
            hasData = false;
        }

    }

    /**
     * Maps a spinner position, in the order of date_range_array, to startDate and endDate and
     * updates the range label. Cases 4 and 10 open dialogs and leave startDate as it was until a
     * date is picked.
     */
    public void setDates(int intOption){

        switch(intOption){
            case 0: // Current Month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;

            case 1: // Current Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Rounds the month down to the first month of its quarter: August is month 7, and
                // 7 - 7 % 3 = 6, which is July.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth()%3));
                endDate = new Date();
                break;

            case 2: // Current Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;

            case 3: // All Years

                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;

            case 4: //Custom Range
                date = new Date();
                // Only the start date is asked for; endDate stays today, and the start listener
                // refreshes the chart.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;

            case 5: //Previous Month
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate,-1);
                endDate = new Date();
                endDate.setDate(1);
                // endDate is computed from startDate as one month later minus one day, which is
                // the last day of the previous month. In March this gives 1 February to the last
                // day of February.
                endDate = CalendarUtil.addMonthsToDate(startDate,1);
                endDate = CalendarUtil.addDaysToDate(endDate,-1);
                break;

            case 6: // Previous Quarter (3 months ago)
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                // Going three months back from the first month of this quarter gives the previous
                // quarter's start; three months on, minus a day, gives its end. In August this is
                // 1 April to 30 June.
                startDate = CalendarUtil.addMonthsToDate(startDate,-3);
                endDate = CalendarUtil.addMonthsToDate(startDate,3);
                endDate = CalendarUtil.addDaysToDate(endDate,-1);
                break;

            case 7: // Previous Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // getYear counts years since 1900, so subtracting one moves to last year; endDate
                // takes 31 December of that same year.
                startDate.setYear(startDate.getYear()-1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;

            case 8: // Last 30 Days
                startDate = new Date();
                startDate = CalendarUtil.addDaysToDate(startDate,-30);
                endDate = new Date();
                break;

            case 9: // Last 12 Months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate,-12);
                endDate = new Date();
                break;

            case 10: //Dual Date Range
                date = new Date();
                // Both dates come from dialogs. endDate is left unchanged here, and the end date
                // listener refreshes the chart.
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

    /**
     * Opens a date picker seeded from date; the chosen day becomes endDate through
     * mEndDateSetListener.
     */
    public void displayEndDatePickerDialog(String strTitle) {

        DatePickerDialog datePickerDialog;
        // Date.getYear counts years since 1900, so a stored value up to 1900 gets 1900 added to
        // make the full year the picker expects.
        if (date.getYear() <= 1900) {
            datePickerDialog = new DatePickerDialog(
                    getActivity(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(
                    getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }

        datePickerDialog.setTitle(strTitle);
        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                    // The picker gives a full year, so 1900 is subtracted to match Date.setYear.
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // endDate is a clone, so later changes to date do not move it. It is then set
                    // to the last second of the chosen day.
                    endDate = (Date) date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);

                    setDateLabels();
                    // This listener ends the dual range flow, so it updates the label and reloads
                    // the chart.
                    Refresh();
                }
            };

    public void displayStartDatePickerDialog(String strTitle) {

        DatePickerDialog datePickerDialog;
        if (date.getYear() <= 1900) {
            datePickerDialog = new DatePickerDialog(
                    getActivity(), mStartDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(
                    getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        }

        datePickerDialog.setTitle(strTitle);
        datePickerDialog.show();
    }


    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // startDate is a clone of date, set to midnight of the chosen day.
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    setDateLabels();
                    // Refreshes with endDate as setDates left it; for the custom range that is the
                    // end of today.
                    Refresh();
                }
            };

    public void displayDualDatePickerDialog(String strTitle, String strTitle2) {
        DatePickerDialog datePickerDialog;

        // Reset on each dual request so that one end date dialog follows the start pick.
        blnInit = true;

        if (startDate.getYear() <= 1900) {
            datePickerDialog = new DatePickerDialog(
                    getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(
                    getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());

        }

        datePickerDialog.setTitle(strTitle);
        // Kept in a field because the listener opens the end date dialog later.
        this.strTitle2 = strTitle2;
        datePickerDialog.show();
    }


    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {

                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // No label update or refresh happens here; both wait for the end date
                    // listener.
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // date is reset to now so the end date dialog opens on today rather than on
                    // the chosen start.
                    date = new Date();

                    // After the start date is picked, ask for the end date once
                    if (blnInit) {
                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };



    public void loadSpinners() {

        // Spinner entries come from date_range_array; their positions are the values setDates
        // switches on.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);

    }


    public void setDateLabels(){
        // Both ends are formatted through Utilities from their epoch milliseconds.
        String strDateRange = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strDateRange);
    }


    /**
     * The hidden items must already be in the menu, since findItem returns null otherwise and
     * setVisible would throw.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);

    }

    /**
     * Returns true for every item, so items other than the two handled here are also reported as
     * consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if( item.getItemId() == R.id.menu_vehicle){
            DisplayCarsDialog();
        }
        else if (item.getItemId() == android.R.id.home) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainMenu and closes the activities
            // above it instead of stacking a new one.
            Intent i=new Intent(getActivity(), MainMenu.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

        }
        return true;
    }

    /**
     * Shows the vehicle list in a cancelable dialog; picking a row saves it as the default vehicle
     * and reloads the charts.
     */
    public void DisplayCarsDialog(){

        // Create custom dialog object
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        // Set dialog title
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstVehicle = (ListView) dialog.findViewById(R.id.lstVehicles) ;
        lstVehicle.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));

        lstVehicle.setOnItemClickListener(
                new AdapterView.OnItemClickListener(){
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);

                        settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                        Cars v = new Cars(getActivity());

                        settings.getInt("DefaultCarId", v.vehicles[0].intVehicleId);

                        SharedPreferences.Editor editor = settings.edit();
                        // The id is parsed from the row's txtVehicleId text; Integer.valueOf
                        // throws NumberFormatException if that text is not a whole number.
                        editor.putInt("DefaultCarId",Integer.valueOf(txtVehicleId.getText().toString().trim()));

                        // commit writes the setting synchronously, before the refreshes below
                        // start.
                        editor.commit();

                        // The fuel volume and other costs charts are refreshed as well, through
                        // the host's chart adapter. The casts require the host to be MainMenu and
                        // those adapter positions to hold those classes.
                        Refresh();
                        ((Chart_FuelVolume_Telerik) ((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_FUEL_VOLUME)).Refresh();
                        ((Chart_Other_Telerik) ((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_OTHER_COSTS)).Refresh();

                        ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));


                        // The dialog closes only after the charts are refreshed and the action bar
                        // title is updated.
                        dialog.dismiss();

                    }
                }
        );

        dialog.show();

    }

}
