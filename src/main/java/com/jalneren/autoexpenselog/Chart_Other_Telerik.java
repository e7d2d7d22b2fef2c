/*
 * Shows a bar chart of a vehicle's non-fuel costs over the last thirteen months, with one bar
 * series per cost type. onCreateView binds the views and calls Refresh, which runs loadData on a
 * worker thread and then setupChart on the UI thread. loadData fills the eight point lists and the
 * hasData flag, and setupChart reads them, so within one refresh loadData must finish before
 * setupChart runs. Choosing a vehicle from the options menu stores it in the shared preferences,
 * then refreshes this chart and the cost-per-distance chart.
 */
package com.jalneren.autoexpenselog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.behaviors.ChartPanAndZoomBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTooltipBehavior;
import com.telerik.widget.chart.visualization.behaviors.ChartTrackBallBehavior;
import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.axes.CategoricalAxis;
import com.telerik.widget.chart.visualization.cartesianChart.axes.LinearAxis;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.palettes.ChartPalette;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Chart_Other_Telerik extends Fragment {
    LinearLayout llLegend;
    FrameLayout layout;
    View view;
    TextView lblEmpty;

    RadCartesianChartView chartView;
    BarSeries serAccessories;
    BarSeries serFines;
    BarSeries serInsurance;
    BarSeries serLicense;
    BarSeries serMaintenance;
    BarSeries serParking;
    BarSeries serRegistration;
    BarSeries serOther;
    RelativeLayout rlChart;

    SharedPreferences settings;

    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    Fragment chartFragment;
    /**
     * Written by loadData on the worker thread and read by setupChart on the UI thread. It is true
     * when any cost, of any type, falls in any of the thirteen months.
     */
    Boolean hasData = false;
    Context context;

    Activity activity;

    Date startDate;
    Date endDate;

    Integer mEntryTypeCode;

    Cost[] costs;

    /**
     * Each list holds one point per month, in month order, for one cost type. loadData replaces
     * these lists on every refresh, and setupChart hands them to the series.
     */
    private List<AmountPoint> pntAccessories;
    private List<AmountPoint> pntFines;
    private List<AmountPoint> pntInsurance;
    private List<AmountPoint> pntLicense;
    private List<AmountPoint> pntMaintenance;
    private List<AmountPoint> pntParking;
    private List<AmountPoint> pntRegistration;
    private List<AmountPoint> pntOther;


    /**
     * The no-argument constructor lets the system recreate the fragment; onCreateView fills in
     * context and activity either way.
     */
    public Chart_Other_Telerik() {

    }

    public Chart_Other_Telerik(Context myContext, Activity myActivity) {
        context = myContext;
        activity = myActivity;
        // Keeps this instance across configuration changes of the host activity, so its fields
        // outlive a recreated view.
        setRetainInstance(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.chart_other_telerik, container, false);
        // Without this, the menu callbacks below are never invoked for this fragment.
        setHasOptionsMenu(true);

        // Replaces any context and activity passed to the constructor with the host's, each time
        // the view is created.
        context = getActivity().getBaseContext();
        activity = getActivity();

        layout = (FrameLayout)view.findViewById(R.id.item_detail_container);

        lblEmpty = (TextView) view.findViewById(R.id.lblEmpty);
        llLegend = (LinearLayout) view.findViewById(R.id.llLegend);
        rlChart = (RelativeLayout) view.findViewById(R.id.rlChart);
        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);

        startDate = new Date();
        startDate.setDate(1);
        endDate = new Date();

        // Must come after the views are found, since setupChart writes to chartView, rlChart and
        // lblEmpty.
        Refresh();

        return view;

    }

    public void Refresh(){
        // handleMessage is called directly from the worker thread below rather than through a
        // posted message, so it runs on that thread. runOnUiThread is what moves setupChart onto
        // the UI thread. Any exception from setupChart is swallowed, leaving the views as they
        // were.
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message mesg) {
                // Build the chart on the UI thread once the data is loaded
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            setupChart();
                        } catch (Exception ex) {

                        }
                    }
                });
            }
        };

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.v("Threading", "Start");
                try {
                    // Waits one second before loading; an interruption only prints a stack trace,
                    // and the load still runs.
                    Thread.sleep(1000);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A failure in loadData is ignored. setupChart still runs, and shows the empty
                // label.
                try {
                    loadData();
                } catch (Exception ex) {
                    hasData = false;
                }
                // The message carries nothing; handleMessage ignores its argument.
                Message m = new Message();
                myHandler.handleMessage(m);
            }
        }).start();
    }

    /**
     * Must run on the UI thread. All series changes sit between beginUpdate and endUpdate, so the
     * chart redraws once. Clearing the series and behaviors first makes a refresh replace the
     * previous bars and behaviors instead of adding to them.
     */
    private void setupChart() {
        chartView.beginUpdate();

        chartView.getSeries().clear();
        chartView.getBehaviors().clear();

        // With no data, no series, axes or behaviors are added, and only the empty label shows.
        if (hasData) {

            // Each series binds its category to AmountPoint.getMonth and its value to getAmount
            // through the property names "Month" and "Amount", so renaming those getters breaks
            // the binding. All eight series use the same thirteen month labels, so each month gets
            // one bar per cost type.
            serAccessories = new BarSeries();
            serAccessories.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serAccessories.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serAccessories.setData(pntAccessories);
            serAccessories.setFillColor(getResources().getColor(R.color.red));
            chartView.getSeries().add(serAccessories);

            serFines = new BarSeries();
            serFines.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serFines.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serFines.setData(pntFines);
            serFines.setFillColor(getResources().getColor(R.color.orange));
            chartView.getSeries().add(serFines);

            serInsurance = new BarSeries();
            serInsurance.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serInsurance.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serInsurance.setData(pntInsurance);
            serInsurance.setFillColor(getResources().getColor(R.color.yellow));
            chartView.getSeries().add(serInsurance);

            serLicense = new BarSeries();
            serLicense.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serLicense.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serLicense.setData(pntLicense);
            serLicense.setFillColor(getResources().getColor(R.color.green));
            chartView.getSeries().add(serLicense);

            serMaintenance = new BarSeries();
            serMaintenance.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serMaintenance.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serMaintenance.setData(pntMaintenance);
            serMaintenance.setFillColor(getResources().getColor(R.color.blue));
            chartView.getSeries().add(serMaintenance);

            serParking = new BarSeries();
            serParking.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serParking.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serParking.setData(pntParking);
            serParking.setFillColor(getResources().getColor(R.color.indigo));
            chartView.getSeries().add(serParking);

            serRegistration = new BarSeries();
            serRegistration.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serRegistration.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serRegistration.setData(pntRegistration);
            serRegistration.setFillColor(getResources().getColor(R.color.violet));
            chartView.getSeries().add(serRegistration);

            serOther = new BarSeries();
            serOther.setCategoryBinding(new PropertyNameDataPointBinding("Month"));
            serOther.setValueBinding(new PropertyNameDataPointBinding("Amount"));
            serOther.setData(pntOther);
            serOther.setFillColor(getResources().getColor(R.color.grey));
            chartView.getSeries().add(serOther);

            // New axes are set on every refresh that has data; the categorical axis takes its
            // categories from the month labels.
            CategoricalAxis horizontalAxis = new CategoricalAxis();
            chartView.setHorizontalAxis(horizontalAxis);

            LinearAxis verticalAxis = new LinearAxis();
            chartView.setVerticalAxis(verticalAxis);

            // The tooltip and trackball behaviors take the context that onCreateView set from the
            // host activity.
            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);
            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior panAndZoomBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(panAndZoomBehavior);

            ChartTrackBallBehavior trackBallBehavior = new ChartTrackBallBehavior(context);
            chartView.getBehaviors().add(trackBallBehavior);

            // Edits a clone of the chart's palette and assigns it back, setting the stroke of the
            // first "Line" entry to Colours.LightBlue at full alpha.
            ChartPalette palette = chartView.getPalette().clone();
            palette.getEntry("Line", 0).setStroke(Colours.LightBlue(255));
            chartView.setPalette(palette);

            Log.v("Finished Loading Other", "We have data!");

            // rlChart and the chart are shown together, always in the opposite state to lblEmpty.
            rlChart.setVisibility(View.VISIBLE);
            lblEmpty.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        }
        else {
            Log.v("Finished Loading Other", "There is no data. :-(");

            rlChart.setVisibility(View.GONE);
            lblEmpty.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }

        chartView.endUpdate();
    }
    /**
     * Builds thirteen monthly totals per cost type for the current vehicle, from the start of the
     * same month a year ago through the current month. Each month is a separate query, and its
     * costs are summed by intCostType and rounded to two decimals. It runs on the worker thread
     * and creates new point lists before filling them, so a refresh never appends to the previous
     * lists.
     */
    private void loadData() {
        Double dblAccessories = 0.00;
        Double dblFines = 0.00;
        Double dblInsurance = 0.00;
        Double dblLicense = 0.00;
        Double dblMaintenance = 0.00;
        Double dblParking = 0.00;
        Double dblRegistration = 0.00;
        Double dblOther = 0.00;

        pntAccessories = new ArrayList<AmountPoint>();
        pntFines = new ArrayList<AmountPoint>();
        pntInsurance = new ArrayList<AmountPoint>();
        pntLicense = new ArrayList<AmountPoint>();
        pntMaintenance = new ArrayList<AmountPoint>();
        pntParking = new ArrayList<AmountPoint>();
        pntRegistration = new ArrayList<AmountPoint>();
        pntOther = new ArrayList<AmountPoint>();

        // The first window starts at midnight on the 1st of the current month one year back. For
        // example, in mid-March it starts on the 1st of last year's March.
        Date dtStart = new Date();
        Date dtEnd = new Date();
        dtStart.setDate(1);
        dtStart.setYear(dtEnd.getYear() - 1);
        dtStart.setSeconds(0);
        dtStart.setMinutes(0);
        dtStart.setHours(0);

        // The end of the window is the start plus one month minus one millisecond, the end of the
        // month's last day. For example, the 1st of March goes to the 1st of April, then back to
        // the 31st of March, 23:59:59.
        dtEnd = (Date) dtStart.clone();
        dtEnd = CalendarUtil.addMonthsToDate(dtEnd, 1);
        dtEnd = new Date(dtEnd.getTime() - 1);

        Cost cost = new Cost(getActivity().getBaseContext());
        hasData = false;
        // Thirteen passes cover last year's month through the current month inclusive. For March,
        // that is March, April and so on through February, and then this March.
        for (Integer intMonth = 0; intMonth < 13; intMonth++) {
            //all entries
            this.costs = cost.LoadByVehicleId(getActivity().getBaseContext(), Utilities.getCurrentVehicleId(getActivity().getBaseContext()), dtStart, dtEnd);

            // Totals restart at zero for each month.
            dblAccessories = 0.00;
            dblFines = 0.00;
            dblInsurance = 0.00;
            dblLicense = 0.00;
            dblMaintenance = 0.00;
            dblParking = 0.00;
            dblRegistration = 0.00;
            dblOther = 0.00;
            // The type codes are distinct, so each cost adds to at most one total. A cost whose
            // type matches none of the eight codes adds to no total.
            for (Cost costmonth : this.costs) {
                if (costmonth.intCostType == Constants.COST_TYPE_ACCESSORIES)
                    dblAccessories += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_FINES)
                    dblFines += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_INSURANCE)
                    dblInsurance += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_LICENSE)
                    dblLicense += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_MAINTENANCE)
                    dblMaintenance += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_PARKING)
                    dblParking += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_REGISTRATION)
                    dblRegistration += costmonth.dblCost;
                if (costmonth.intCostType == Constants.COST_TYPE_OTHER)
                    dblOther += costmonth.dblCost;

                // Set for every cost returned, including costs of an unmatched type, so a month
                // with only such costs still counts as data.
                hasData = true;
            }

            String myMonth = CalendarUtil.getMonthName(dtStart.getMonth());
            // The first and thirteenth months have the same name a year apart. The trailing space
            // keeps their two category labels distinct strings.
            if (intMonth == 0)
                myMonth = myMonth + " ";

            // Every list gets a point each month, even when the total is zero, so all eight lists
            // stay thirteen long and line up by index.
            pntAccessories.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblAccessories)));
            pntFines.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblFines)));
            pntInsurance.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblInsurance)));
            pntLicense.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblLicense)));
            pntMaintenance.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblMaintenance)));
            pntParking.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblParking)));
            pntRegistration.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblRegistration)));
            pntOther.add(new AmountPoint(myMonth, Utilities.RoundTo2Decimals(dblOther)));

            // Moves the window on by one month. The end is recomputed from a clone of the new
            // start, as the end of the last day of that month.
            dtStart = CalendarUtil.addMonthsToDate(dtStart, 1);
            dtEnd = CalendarUtil.addMonthsToDate((Date) dtStart.clone(), 1);
            dtEnd = new Date(dtEnd.getTime() - 1);
        }
    }


    /**
     * Holds one bar: the month label and its rounded total. The series bindings read it through
     * getMonth and getAmount. As an inner class, each instance keeps a reference to the fragment.
     */
    public class AmountPoint {
        private double amount;
        private String month;

        public AmountPoint(String month, double amount) {
            this.amount = amount;
            this.month = month;
        }

        public double getAmount() {
            return this.amount;
        }

        public String getMonth() {
            return this.month;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // findItem returns null for an item the menu lacks, so the host must have already added
        // both items, or setVisible throws.
        MenuItem mnuSettings = menu.findItem(R.id.menu_settings);
        mnuSettings.setVisible(false);

        MenuItem mnuAbout = menu.findItem(R.id.menu_about);
        mnuAbout.setVisible(false);


    }
    /**
     * Returns true for every item, so every selection counts as handled here, including items this
     * fragment does nothing with.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == R.id.menu_vehicle) {
            DisplayCarsDialog();
        } else if (item.getItemId() == android.R.id.home) {
            // Up navigation: CLEAR_TOP returns to a running MainMenu in the task and closes the
            // activities above it, instead of stacking a new one.
            Intent upIntent = new Intent(getActivity(), MainMenu.class);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        }

        return true;
    }

    /**
     * Shows a cancelable list of vehicles. Picking one makes it the default vehicle, then
     * refreshes both charts and the action bar title.
     */
    public void DisplayCarsDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstVehicles = (ListView) dialog.findViewById(R.id.lstVehicles);

        Vehicle_Adapter adapter = new Vehicle_Adapter(getActivity(), getActivity());
        lstVehicles.setAdapter(adapter);

        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> AdapterView,
                                    View view, int row, long id) {
                // The row's txtVehicleId holds the vehicle id as text; Integer.valueOf throws if
                // the trimmed text is not a whole number.
                TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);

                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);
                Cars cars = new Cars(getActivity());
                // Java evaluates the default argument even when the key exists, so cars.vehicles
                // must hold at least one entry.
                int defaultCar = settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);

                SharedPreferences.Editor editor = settings.edit();
                // commit finishes the write before Refresh starts reloading.
                editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                editor.commit();

                Refresh();

                // Needs the host to be MainMenu with chartFragment set. The chart at position
                // CHART_COST_PER_DISTANCE in its adapter is cast to Chart_DistanceCost.
                Chart_DistanceCost chart_distanceCost = (Chart_DistanceCost) ((MainMenu)getActivity()).chartFragment.adapter.getItem(Constants.CHART_COST_PER_DISTANCE);
                chart_distanceCost.Refresh();

                ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

                // Dismissed only after both Refresh calls return; this chart's load still
                // continues on its worker thread.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
