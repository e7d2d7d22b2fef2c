/*
 * Charts the current vehicle's fuel consumption over a date range chosen in a spinner, or picked
 * in date dialogs, as a zoomable line chart. A spinner choice or a picked date sets startDate and
 * endDate and calls Refresh. Refresh runs loadData on a worker thread, which turns the fillups in
 * that range into a list of AmountPoint values and sets hasData. It then rebuilds the chart on the
 * UI thread in setupChart, or shows the empty label. The dates, amountPoints and hasData are
 * fields shared by the spinner, the dialogs, the worker thread and the UI thread. Picking a
 * vehicle from the menu stores its id in preferences and refreshes this chart and the fuel price
 * chart.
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

public class Chart_FuelConsumption_Telerik extends Fragment
{
    View view;
    FrameLayout layout;
    Context context;
    SharedPreferences settings;
    /**
     * Not read or written anywhere in this class; vehicle changes reach the other chart through
     * the host MainMenu's own chartFragment.
     */
    Fragment chartFragment;

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;


    /**
     * Replaced with a new list on each loadData run and read by setupChart as the series data, so
     * it must be filled before setupChart runs.
     */
    private List<AmountPoint> amountPoints;

    /**
     * Running minimum, maximum and latest consumption values, set in loadData from the points it
     * adds.
     */
    Double minValue, maxValue, currValue;
    Date minDate, maxDate;

    RelativeLayout rlChart;
    TextView lblEmpty, lblDateRange;

    /**
     * The range loadData queries. startDate should sit at the start of its day and endDate at the
     * last second of its day; setDates and the picker listeners both keep that form. date is the
     * scratch value the picker dialogs open on and write into.
     */
    Date startDate, endDate, date;

    RadCartesianChartView chartView;
    /**
     * Written on the worker thread in loadData and read on the UI thread in setupChart to choose
     * between the chart and the empty label.
     */
    Boolean hasData = false;

    Integer mEntryTypeCode;

    LineSeries dataSeries;

    Spinner spnDateRange;
    /**
     * blnInit makes the dual picker open the end-date dialog once per start choice. blnStart marks
     * the first spinner event, so that event skips Refresh.
     */
    Boolean blnInit = true;
    Boolean blnStart = true;

    Activity activity;

    public Chart_FuelConsumption_Telerik(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;

        // The fragment is kept across configuration changes; onCreateView sets the context and
        // activity again from the new host.
        setRetainInstance(true);
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     * A fragment built this way gets its context and activity in onCreateView.
     */
    public Chart_FuelConsumption_Telerik(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Allow us to show an action menu and catch the call
        this.view = inflater.inflate(R.layout.chart_fc_telerik, container, false);
        setHasOptionsMenu(true);

        // This replaces any context and activity from the constructor with the current activity's.
        context = getActivity().getBaseContext();
        activity = getActivity();
        layout = (FrameLayout) view.findViewById(R.id.fc_item_detail_container);

        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);

        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);

        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setDates(position);
                // The first selection event comes from the spinner's initial selection once the
                // adapter is set. onCreateView already calls Refresh, so that event only sets the
                // dates and labels.
                if (!blnStart) {
                    Refresh();
                }
                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadSpinners();
        // Starts on the first of this month and ends now, the same range as spinner position 0, so
        // the first Refresh has a range before any spinner event arrives.
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        Refresh();

        Log.v("Fuel Consumption", "Recreating");

        return view;

    }

    public void Refresh() {
        // Load the data in the background, then rebuild the chart on the UI thread
        final Handler myHandler = new Handler() {

            public void handleMessage(Message msg) {
                // handleMessage is called directly from the worker thread, not posted through the
                // queue, so it still runs on that thread. runOnUiThread is what moves the chart
                // rebuild onto the UI thread. activity is the host that onCreateView last saw.
                Chart_FuelConsumption_Telerik.this.activity.runOnUiThread(new Runnable() {
                    public void run() {
                    try {
                            setupChart();
                        }
                        catch(Exception e)
                        {
                        }
                    }
                });
            }
        };

        // Each call starts its own thread. The one-second sleep delays loading before the query
        // runs.
        new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");

                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                try {
                    // If loadData fails, the error is dropped and the chart is still rebuilt, with
                    // the empty label.
                    loadData();
                } catch (Exception e){hasData = false;}

                Message msg = new Message();
                myHandler.handleMessage(msg);
            }
        }).start();
    }

    private void setupChart()
    {
        Log.v("Setting up", "Fuel Consumption Chart");
        // Looked up again from the saved view, so the chart used is the one in the layout this
        // fragment inflated last.
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        // The series rebuild is wrapped in beginUpdate and endUpdate, and the old series and
        // behaviors are cleared so each refresh shows a single line and one of each behavior.
        chartView.beginUpdate();
        chartView.getSeries().clear();
        chartView.getBehaviors().clear();

        if (hasData)
        {
            // A new series each time, bound by the property names Date and Amount. These must
            // match AmountPoint's getDate and getAmount.
            dataSeries = new LineSeries();

            dataSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            dataSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));

            dataSeries.setData(amountPoints);
            chartView.getSeries().add(dataSeries);


            // A date axis with labels rotated to fit, day steps and at most five ticks, so a long
            // range does not crowd the axis.
            DateTimeContinuousAxis horizAxis = new DateTimeContinuousAxis();
            horizAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizAxis.setMajorStepUnit(TimeInterval.DAY);
            horizAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(horizAxis);

            LinearAxis vertAxis = new LinearAxis();

            chartView.setVerticalAxis(vertAxis);

            chartView.getBehaviors().add(new ChartTooltipBehavior(context));

            // Add an ability to see and scroll the data
            ChartPanAndZoomBehavior zoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(zoomBehavior);
            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBallBehavior);

            // Change the color
            ChartPalette newPalette = chartView.getPalette().clone();

            newPalette.getEntry("Line",0).setStroke(Color.rgb(86, 116, 185));

            chartView.setPalette(newPalette);

            Log.v("Finished Loading FC", "We have data!");

            rlChart.setVisibility(View.VISIBLE);
            lblEmpty.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        }
        else
        {

            // The no-data branch also looks these views up again before hiding the chart and
            // showing lblEmpty.
            lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
            rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);
            chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

            Log.v("Finished Loading FC", "There is no data. :-(");

            rlChart.setVisibility(View.GONE);
            lblEmpty.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }

        // Pairs with the beginUpdate above. Both branches reach it, so the chart always leaves
        // update mode.
        chartView.endUpdate();

    }


    private void loadData()
    {
        // Runs on the worker thread. getActivity must still return the host here, or this line
        // throws and Refresh's catch sets hasData to false.
        context = getActivity().getBaseContext();

        // postInvalidate is the variant of invalidate that may be called off the UI thread.
        chartView.postInvalidate();

        amountPoints = new ArrayList<AmountPoint>();

        // Read in all of the fillups
        Fillup fillups = new Fillup(context);
        Vehicle currVehicle = new Vehicle(context, Utilities.getCurrentVehicleId(context));

        Double prevOdometer = 0.0;
        Double dblAmount = 0.0;
        Date dtDate = new Date();

        Fillup[] data = fillups.LoadByVehicleIdByDate(Utilities.getCurrentVehicleId(context), startDate, endDate);

        hasData = false;

        // Fewer than three fillups in the range give no points, and hasData stays false. The first
        // fillup never adds a point either, because prevOdometer is still zero.
        if (data.length > 2) {

            for (int i = 0; i < data.length; i++ )
            {
                Fillup fillup = data[i];

                Double currentOdometer = fillup.dblOdometer;

                // A point needs a full fill and an earlier odometer reading. The distance is
                // measured from the fillup just before, even a partial one. With readings 1000,
                // 1300 full, 1650 partial and 1900 full, points come at 1300 over 300 and at 1900
                // over 250.
                if (!fillup.blnPartialFill && prevOdometer > 0) {
                    // The rate comes from the fillup, given the vehicle's consumption type and the
                    // distance since the last reading. The point stores it rounded to two
                    // decimals, while currValue keeps the unrounded value.
                    dblAmount = fillup.getConsumptionRateValue(currVehicle.intConsumptionType, currentOdometer - prevOdometer);

                    dtDate = new Date();
                    dtDate.setTime(fillup.lngDate);

                    amountPoints.add(new AmountPoint(Utilities.RoundTo2Decimals(dblAmount), Utilities.DateToCalendar(dtDate)));

                    currValue = dblAmount;

                    // The first point seeds the running values. Later points update them by
                    // comparison.
                    if (!hasData) {
                        minValue = currValue;
                        maxValue = currValue;
                        maxDate = dtDate;
                        minDate = dtDate;
                    } else {

                        if (maxDate.compareTo(dtDate) > 0)
                            maxDate = dtDate;

                        if (minDate.compareTo(dtDate) < 0)
                            minDate = dtDate;

                        if (currValue < minValue)
                            minValue = currValue;

                        if (currValue > maxValue)
                            maxValue = currValue;
                    }

                    hasData = true;
                    Log.v("FC Data", "Found");
                }

                // Updated for every fillup, partial or not, so the next distance always starts
                // from the reading just before.
                prevOdometer = currentOdometer;
            }
        }
    }

    public void setDates(int index)
    {
        // 0 - This Month
        // 1 - This Quarter
        // 2 - This Year
        // 3 - All

        // 4 - Custom
        // 5 - Last Month
        // 6 - Last Quarter
        // 7 - Last Year
        // 8 - Last 30 days
        // 9 - Last 12 months

        // 10 - Custom start and end dates
        switch (index) {
            // Position 0 runs from the first of this month to now, before the whole-day adjustment
            // at the end of this method.
            case 0:
                startDate = new Date();
                startDate.setDate(1); // First of the month
                endDate = new Date();
                break;
            case 1:
                startDate = new Date();
                startDate.setDate(1);
                // Steps back to the first month of the quarter. In August, month 7, 7 % 3 is 1, so
                // the start becomes month 6, July 1.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                endDate = new Date();
                break;
            case 2:
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3:
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4:
                date = new Date();
                // Only opens the start dialog. The chosen start arrives later in
                // mStartDateSetListener, which refreshes again. Until then the old startDate stays
                // in use.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;
            case 5:
                // Last month
                startDate = new Date();
                startDate.setDate(1);
                // From the first of this month, one month back gives the first of last month. The
                // end is that start plus one month minus one day. Today March 15 gives February 1
                // to the last day of February.
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6:
                // Last quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));

                // From the first day of this quarter, three months back gives the start of the
                // last quarter. Adding three months and taking away a day gives its last day, such
                // as July 1 back to April 1, ending June 30.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);

                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);

                break;
            case 7:
                // Last year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Date years count from 1900. Taking one away gives January 1 of last year, and
                // the end below is December 31 of that same year.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;
            case 8:
                // Last 30 days
                startDate = new Date();
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9:
                // Last 12 months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10:
                // Custom - start and end dates
                date = new Date();
                // Leaves endDate as it was. The pickers then set startDate, and then endDate
                // through the end dialog, which refreshes once both are chosen.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                break;
        }
        // Ranges take whole days: from midnight on the first day to the last second of the last.
        Utilities.startOfDate(startDate);
        // Needs endDate set on every path. Case 10 relies on the value left by an earlier call.
        endDate.setHours(23);
        endDate.setMinutes(59);
        endDate.setSeconds(59);

        setDateLabels();
    }

    /////////////////////////////// DATE SELECTORS
    // Single date
    public void displayEndDatePickerDialog(String strTitle)
    {
        DatePickerDialog datePicker;
        // Date's getYear counts from 1900, so a normal date falls in this branch and has 1900
        // added to make the calendar year the dialog expects.
        if (date.getYear() <= 1900) {
            datePicker = new DatePickerDialog(getActivity(), mEndDateSetListener,
                    date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            datePicker = new DatePickerDialog(getActivity(), mEndDateSetListener,
                    date.getYear(), date.getMonth(),date.getDate());
        }

        datePicker.setTitle(strTitle);
        datePicker.show();
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The picker gives a calendar year, which is converted back to Date's
                    // years-since-1900 form. The end date is the last second of the chosen day.
                    date.setYear(year - 1900);
                    date.setMonth(month);
                    date.setDate(day);

                    // Cloned so that later changes to date, such as the dual picker resetting it,
                    // do not move endDate.
                    endDate = (Date) date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);

                    setDateLabels();
                    Refresh();
                }
            };

    public void displayStartDatePickerDialog(String strTitle)
    {
        DatePickerDialog datePicker;
        if (date.getYear() <= 1900) {
            datePicker = new DatePickerDialog(getActivity(), mStartDateSetListener,
                    date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else
        {
            datePicker = new DatePickerDialog(getActivity(), mStartDateSetListener,
                    date.getYear(), date.getMonth(),date.getDate());
        }
        datePicker.setTitle(strTitle);
        datePicker.show();
    }

    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    date.setYear(year - 1900);
                    date.setMonth(month);
                    date.setDate(day);

                    // Cloned and set to midnight, so the range takes in the whole first day.
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0); // Set this to the very first

                    setDateLabels();
                    Refresh();
                }
            };

    // Two dates
    public void displayDualDatePickerDialog(String strTitle, String strTitle2)
    {
        DatePickerDialog datePicker;

        blnInit = true;
        // The dialog opens on date, which setDates case 10 has just set to now.
        if (startDate.getYear() <= 1900) {
            datePicker = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        }
        else
        {
            datePicker = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(),date.getDate());
        }

        datePicker.setTitle(strTitle);

        // Kept in a field because the end dialog opens later, from mDateSetDualListener, after
        // this method has returned.
        this.strTitle2 = strTitle2;

        datePicker.show();
    }
    String strTitle2;

    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    date.setYear(year - 1900);
                    date.setMonth(month);
                    date.setDate(day);

                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // Reset to now so the end dialog opens on today, not on the chosen start day.
                    // This listener does not refresh; the end listener does, once the end date is
                    // set.
                    date = new Date();

                    // Ask for the end date once the start date is chosen
                    if (blnInit) {
                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };

    // Fill the date range spinner
    public void loadSpinners()
    {
        // Spinner positions come from the date_range_array resource, and setDates reads them by
        // index. The array's order must match the cases there.
        ArrayAdapter<CharSequence> spinnerDates = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        spinnerDates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(spinnerDates);
    }

    public void setDateLabels()
    {
        // Need to show the range applied!
        String strDate = Utilities.convertEpochToFormattedDate2(startDate.getTime());

        strDate += " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());

        lblDateRange.setText(strDate);
    }

    /////////////////////////////// MENU STUFF
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Both items must be in the menu the activity built, since findItem returns null for an id
        // it lacks and setVisible would then throw.
        MenuItem item1 = menu.findItem(R.id.menu_settings);
        item1.setVisible(false);

        MenuItem item2 = menu.findItem(R.id.menu_about);
        item2.setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_vehicle)
        {
            // Show the vehicle selection dialog
            DisplayCarsDialog();
        }
        else if (item.getItemId() == android.R.id.home) {

            Intent i = new Intent(getActivity(), MainMenu.class);
            // CLEAR_TOP brings an existing MainMenu to the top by closing the activities above it,
            // instead of stacking a new copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        // Returns true for every item, so each one counts as handled here.
        return true;
    }

    public void DisplayCarsDialog() {

        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstVehicles = (ListView) dialog.findViewById(R.id.lstVehicles);
        lstVehicles.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));

        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);

                // The chosen id is read from the row's hidden id label and must parse as an
                // integer. Refresh and the other chart read the current vehicle from the
                // DefaultCarId value saved here.
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                Cars cars = new Cars(getActivity());
                settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                editor.commit();

                // Refreshes after commit, so the worker thread's query sees the new vehicle. The
                // host must be a MainMenu for the casts that follow.
                Refresh();

                ((Chart_FuelPrice_Telerik)((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_FUEL_PRICE)).Refresh();

                ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * A single chart point. The series bindings in setupChart read it through getDate and
     * getAmount, so those names must match the binding strings.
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
}
