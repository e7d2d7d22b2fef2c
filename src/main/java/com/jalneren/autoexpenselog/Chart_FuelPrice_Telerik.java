/*
 * Plots the per-unit fuel price of the current vehicle's fillups over a chosen date range as a
 * line chart inside a fragment. A spinner picks the range. setDates turns that choice into
 * startDate and endDate, and custom choices go through date picker dialogs whose listeners fill
 * the dates in. Refresh then runs loadData on a worker thread, after which setupChart rebuilds the
 * chart on the UI thread. loadData and setupChart share amountPoints and hasData, so loading must
 * finish before the chart reads them. Picking a vehicle from the menu dialog saves it as the
 * default and refreshes this chart and two sibling charts.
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

public class Chart_FuelPrice_Telerik extends Fragment {
    View view;
    FrameLayout layout;
    Fragment chartFragment;

    Context context;
    Activity activity;

    TextView lblEmpty;
    RelativeLayout rlChart;
    TextView lblDateRange;

    /**
     * Scratch date shared by the picker dialogs and loadData. The pickers open on it, and their
     * listeners write the picked day into it before copying it into startDate or endDate.
     */
    Date date;
    Date startDate;
    Date endDate;
    String strTitle2;
    /**
     * blnInit lets the dual picker open the end-date dialog only once per
     * displayDualDatePickerDialog call. blnStart makes the spinner's first selection skip Refresh.
     */
    Boolean blnInit = true;
    Boolean blnStart = true;

    Spinner spnDateRange;

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    RadCartesianChartView chartView;
    LineSeries dataSeries;
    Double maxValue, minValue, currValue;
    Date maxDate, minDate;
    SharedPreferences settings;
    Integer mEntryTypeCode;

    /**
     * Written by loadData on the worker thread and read by setupChart on the UI thread to choose
     * between the chart and the empty label.
     */
    Boolean hasData = false;

    /**
     * Replaced by a new list on each loadData and handed to the line series as its data.
     */
    private List<AmountPoint> amountPoints;

    /**
     * One chart point: a fillup's unit price and its date as a Calendar. The series bindings read
     * these getters by the names Amount and Date.
     */
    public class AmountPoint {
        private Calendar date;
        private double amount;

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

    public Chart_FuelPrice_Telerik(Context Context, Activity activity) {
        this.context = Context;
        this.activity = activity;
        // Keeps this instance across configuration changes so context and activity survive.
        // Refresh relies on activity, which onCreateView sets again from the current host.
        setRetainInstance(true);
    }

    /**
     * Used when the framework re-creates the fragment. context and activity stay null until
     * onCreateView assigns them.
     */
    public Chart_FuelPrice_Telerik() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get View
        view = inflater.inflate(R.layout.chart_price_telerik, container, false);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected below to be called for this
        // fragment.
        setHasOptionsMenu(true);

        // Find Views
        context = getActivity().getBaseContext();
        activity = getActivity();
        layout = view.findViewById(R.id.price_item_detail_container);
        lblEmpty = view.findViewById(R.id.lblEmpty);
        rlChart = view.findViewById(R.id.rlChart);
        lblDateRange = view.findViewById(R.id.lblDateRange);
        spnDateRange = view.findViewById(R.id.spnDateRange);

        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setDates(position);
                // A spinner reports its initial selection once the adapter is set, and
                // onCreateView already refreshes, so that first callback only sets the dates.
                if (!blnStart)
                    Refresh();
                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Must run after spnDateRange and context are assigned above, since the adapter is built
        // from context.
        loadSpinners();

        // Setup chart
        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        Refresh();

        return view;

    }

    /**
     * Loads data off the UI thread and then redraws. It can be called repeatedly, from the
     * spinner, the date listeners and the vehicle dialog, and each call starts a new thread.
     */
    public void Refresh() {
        // handleMessage is called directly from the worker thread below rather than through a
        // message queue, so the chart work is posted to the UI thread with runOnUiThread.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        setupChart();
                    }
                });
            }
        };

        Thread myThread = new Thread(new Runnable() {
            public void run() {
                Log.v("Threading", "Start");
                try {
                    // The load starts after a one-second pause; an interruption is only logged,
                    // and loading goes on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // A failed load is swallowed, and setupChart still runs below with the empty label.
                try {
                    loadData();
                } catch (Exception e) {
                    // can't load
                    hasData = false;
                }
                Message m = new Message();
                myHandler.handleMessage(m);
            }
        });

        myThread.start();
    }

    /**
     * Touches views, so it must run on the UI thread, and only after loadData has set amountPoints
     * and hasData.
     */
    private void setupChart() {
        chartView = view.findViewById(R.id.chart);
        chartView.beginUpdate();
        // Clearing the series and behaviors first stops repeated refreshes from stacking them.
        // beginUpdate and endUpdate batch the changes into one redraw.
        chartView.getSeries().clear();
        chartView.getBehaviors().clear();

        if (hasData) {
            dataSeries = new LineSeries();
            // These property names must match AmountPoint's getDate and getAmount, or the series
            // cannot read its points.
            dataSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            dataSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            dataSeries.setData(amountPoints);
            chartView.getSeries().add(dataSeries);

            // Dates run along a continuous time axis with at most five ticks stepped in days, and
            // labels rotate when they do not fit.
            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);

            chartView.setHorizontalAxis(horizontalAxis);
            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);

            // Tooltip, pan and zoom, and trackball behaviors are added again on every rebuild,
            // which is why the behaviors list is cleared above.
            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panZoomBehavior);

            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBallBehavior);

            // The palette is cloned, its first line entry restroked, then set back, so the chart
            // gets a changed copy of its palette.
            ChartPalette palette = chartView.getPalette().clone();
            int iColor = Color.rgb(86, 116, 185);

            palette.getEntry("Line", 0).setStroke(iColor);
            chartView.setPalette(palette);

            Log.v("Finished Loading", "We have data!");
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

    /**
     * Fills amountPoints with one point per fillup of the current vehicle between startDate and
     * endDate. It sets hasData true only if at least one fillup is found.
     */
    private void loadData() {
        context = getActivity().getBaseContext();

        amountPoints = new ArrayList<AmountPoint>();

        Fillup Fillup = new Fillup(context);
        Vehicle Vehicle = new Vehicle(context, Utilities.getCurrentVehicleId(context));
        // The range comes from startDate and endDate as set by setDates or the picker listeners,
        // so they must be set before Refresh runs.
        Fillup[] fillups = Fillup.LoadByVehicleIdByDate(Utilities.getCurrentVehicleId(context), startDate, endDate);

        hasData = false;

        // Each fillup is plotted; with none, hasData stays false and the empty label is shown.
        if (fillups.length > 0) {
            for (int j = 0; j < fillups.length; j++) {

                Fillup fillup = fillups[j];

                date = new Date();
                // lngDate holds the fillup time in epoch milliseconds.
                date.setTime(fillup.lngDate);
                amountPoints.add(new AmountPoint(fillup.dblUnitPrice, Utilities.DateToCalendar(date)));

                currValue = fillup.dblUnitPrice;

                // Get the min/max values for scaling
                if (!hasData) {
                    minValue = currValue;
                    maxValue = currValue;
                    maxDate = date;
                    minDate = date;
                } else {
                    if (maxDate.compareTo(date) > 0)
                        maxDate = date;
                    if (minDate.compareTo(date) < 0)
                        minDate = date;

                    if (currValue < minValue)
                        minValue = currValue;
                    if (currValue > maxValue)
                        maxValue = currValue;
                }

                hasData = true;
            }
        }
    }

    /**
     * position is the spinner index, so the cases must follow the order of date_range_array. Every
     * case leaves startDate and endDate set and then redraws the label. Only the picker listeners
     * call Refresh.
     */
    public void setDates(int position) {
        switch (position) {
            case 0: // This month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1: // This quarter
                startDate = new Date();
                startDate.setDate(1);
                // Moves back to the first month of the quarter. For August, month 7, 7 % 3 = 1,
                // giving July, the first of July.
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                endDate = new Date();
                break;
            case 2: // This year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3: // All time
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4: // Custom date range
                date = new Date();
                // Only the start is picked here. endDate is set to today, and the label is redrawn
                // from the listener once a date is chosen.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));

                endDate = new Date();
                break;
            case 5: // Last month
                startDate = new Date();
                startDate.setDate(1);
                // For a day in March this gives 1 February, and the end below becomes 1 March
                // minus one day, so the last day of February in any year.
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6: // Last quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - (startDate.getMonth() % 3));
                // For May, month 4, the quarter starts in April. Three months back is January, and
                // the end is April 1 minus one day, March 31.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7: // Last year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Date years count from 1900, so this steps back one calendar year, giving January
                // 1 of last year.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                endDate.setMonth(11);
                endDate.setDate(31);
                // The end takes the start's year, so the range is January 1 to December 31 of last
                // year.
                endDate.setYear(startDate.getYear());
                break;
            case 8: // 30 days
                startDate = new Date();
                // Counts back 30 days from now, so the range spans 31 calendar days after day
                // normalization.
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9: // 12 months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10: // Custom date range
                date = new Date();
                // Neither date changes here. The label shows the earlier range until the dual
                // listener sets startDate and the end listener sets endDate and calls Refresh.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate), context.getResources().getString(R.string.report_comparison_enddate));
                break;
            default:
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
     * Opens a picker on the scratch date whose choice becomes endDate.
     */
    public void displayEndDatePickerDialog(String title) {
        DatePickerDialog dp;

        // Date.getYear counts from 1900, for example 124 for 2024, so this branch adds 1900 to
        // give the picker a full year.
        if (date.getYear() <= 1900)
            dp = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dp = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        dp.setTitle(title);
        dp.show();
    }

    public void displayStartDatePickerDialog(String title) {
        DatePickerDialog dp;

        if (date.getYear() <= 1900)
            dp = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dp = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        dp.setTitle(title);
        dp.show();
    }

    /**
     * Starts a two-step pick: this dialog sets startDate, then its listener opens the end picker
     * with title2, kept in strTitle2.
     */
    public void displayDualDatePickerDialog(String title, String title2) {
        DatePickerDialog dp;
        blnInit = true;

        if (startDate.getYear() <= 1900)
            dp = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dp = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());

        dp.setTitle(title);
        strTitle2 = title2;

        dp.show();
    }

    /***********************************************/
    /* Helper functions
    /***********************************************/

    public void loadSpinners() {
        // Entries come from date_range_array, whose order must match the cases in setDates.
        ArrayAdapter<CharSequence> Adapter1 = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        Adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(Adapter1);
    }

    public void setDateLabels() {
        // Both ends are formatted from epoch milliseconds and joined with a dash.
        String sDateRange = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(sDateRange);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // findItem returns null for an item not in the menu, so both items must already be in the
        // menu here.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every item, so this fragment consumes every menu selection it receives.
        if (item.getItemId() == R.id.menu_vehicle) {
            DisplayCarsDialog();
        } else if (item.getItemId() == android.R.id.home) {
            Intent mainActivity = new Intent(getActivity(), MainMenu.class);
            mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainActivity);
        }

        return true;
    }

    /**
     * Lists the vehicles in a dialog. Tapping one stores its id as DefaultCarId, refreshes the
     * price, consumption and fillup-cost charts, and sets the action bar title to the vehicle
     * name.
     */
    public void DisplayCarsDialog() {
        // custom dialog
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstVehicles = dialog.findViewById(R.id.lstVehicles);
        Vehicle_Adapter Adapter = new Vehicle_Adapter(getActivity(), getActivity());
        lstVehicles.setAdapter(Adapter);

        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                TextView txtVehicleId = arg1.findViewById(R.id.txtVehicleId);
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                Cars cars = new Cars(getActivity());

                int defVehicle = settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);
                SharedPreferences.Editor editor2 = settings.edit();
                // The id is parsed from the row's TextView, so its text must be an integer, or
                // Integer.valueOf throws NumberFormatException.
                editor2.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                // commit writes before returning, so the refreshes below read the newly chosen
                // vehicle.
                editor2.commit();

                // The sibling charts are looked up through the host MainMenu's chart adapter, so
                // this works only while MainMenu is the host activity.
                Refresh();
                ((Chart_FuelConsumption_Telerik) ((MainMenu) getActivity()).chartFragment.adapter.getItem(Constants.CHART_FUEL_CONSUMPTION)).Refresh();
                ((Chart_FillupCost_Telerik) ((MainMenu) getActivity()).chartFragment.adapter.getItem(Constants.CHART_FILLUP_COSTS)).Refresh();
                ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sets endDate to the picked day at 23:59:59, then updates the label and reloads.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    // The picker gives a full year, for example 2024, while Date.setYear takes
                    // years since 1900, hence 124.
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
     * Sets startDate to the picked day at midnight, then updates the label and reloads.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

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
     * Sets startDate to midnight of the picked day and opens the end picker. The reload happens
     * only in the end listener after the second pick.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);
                    // Resets the scratch date so the end picker opens on today rather than on the
                    // start date.
                    date = new Date();

                    if (blnInit) {
                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };
}
