/*
 * Shows a dashboard for the current vehicle with two cards: fuel economy worked out from its most
 * recent fillups, and one month's expenses as a doughnut chart plus per-category totals.
 * onCreateView binds the views, opens the database and sets a one-month window starting at
 * midnight on the first of the current month, then calls Refresh. Refresh reloads a newest-first
 * cursor of fillups and fills the fuel card at once. The expense card is split across threads: a
 * worker thread fills pieData, hasData and the category totals, and then a Handler message makes
 * the UI thread show the text and rebuild the chart. The toggle button moves startDate and endDate
 * together one month back or forward and refreshes.
 */
package com.jalneren.autoexpenselog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.NewEntry_Adapter;
import com.jalneren.autoexpenselog.listadapters.Vehicle;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;
import com.telerik.widget.chart.engine.dataPoints.DataPoint;
import com.telerik.widget.chart.engine.databinding.PropertyNameDataPointBinding;
import com.telerik.widget.chart.visualization.pieChart.DoughnutSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeries;
import com.telerik.widget.chart.visualization.pieChart.PieSeriesLabelRenderer;
import com.telerik.widget.chart.visualization.pieChart.RadPieChartView;
import com.telerik.widget.chart.visualization.pieChart.SliceStyle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Dashboard extends Fragment {

    /**
     * Root view inflated in onCreateView; displayExpenseValues looks up its total text views
     * through it on every refresh.
     */
    View vwDashboard;

    TextView lblFuelEconomy;
    TextView lblVehicle;
    TextView lblFuelEconomyPast1;
    TextView lblPastDate1;
    TextView lblPastMileage1;
    TextView lblFuelEconomyPast2;
    TextView lblPastDate2;
    TextView lblPastMileage2;
    TextView lblFuelEconomyPast3;
    TextView lblPastDate3;
    TextView lblPastMileage3;
    TextView lblExpensesMonth;
    TextView lblRecentDate;
    TextView txtAccessories;
    TextView txtFines;
    TextView txtInsurance;
    TextView txtLicense;
    TextView txtMaintenance;
    TextView txtRegistration;
    TextView txtParking;
    TextView txtOther;
    TextView txtFuel;
    TextView expensesNoData;

    Button btnToggleMonth;

    CardView cardFuelEconomy;
    CardView cardNoData;
    CardView cardExpenses;

    LinearLayout llPastEconomy1;
    LinearLayout llPastEconomy2;
    LinearLayout llPastEconomy3;
    LinearLayout llExpenses;

    FloatingActionButton btnAddNew;

    /**
     * Expense window passed to every Stats query: startDate is midnight on the first day of a
     * month, endDate is one month later, and the toggle always shifts both ends together.
     */
    Date startDate;
    Date endDate;

    /**
     * Replaced on each updateMonthlyExpenseCard call; it is created on the calling UI thread, so
     * its handleMessage runs there.
     */
    Handler myHandler;

    SharedPreferences settings;
    SharedPreferences.Editor editor;

    RadPieChartView chartView;
    private List<AmountPoint> pieData;
    /**
     * Fillups of the current vehicle, newest first; updateFuelEconomyCard reads the record id from
     * column 0 of each row, starting at the first row.
     */
    Cursor objDR;
    private DataBaseHelper objDB;
    /**
     * True while the window covers the current month; the toggle only flips between this month and
     * the one before, so the window is never more than one month back.
     */
    Boolean currMonth = true;
    /**
     * Set by loadExpenseValues when any category total is above zero; loadReportChart uses it to
     * show either the chart or the no-data text.
     */
    Boolean hasData;
    /**
     * Created lazily in initData; displayExpenseValues shows its total strings.
     */
    Stats stats;
    /**
     * Category totals for the window, written on the worker thread and read on the UI thread after
     * the message. loadReportChart repeats their "> 0" tests so that the slice colours line up
     * with pieData.
     */
    Double dblFuelCosts = 0.0;
    Double dblAccessories = 0.0;
    Double dblFines = 0.0;
    Double dblInsurance = 0.0;
    Double dblLicense = 0.0;
    Double dblMaintenance = 0.0;
    Double dblRegistration = 0.0;
    Double dblParking = 0.0;
    Double dblOther = 0.0;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Set content view
        vwDashboard = inflater.inflate(R.layout.dashboard, container, false);

        // Without this the fragment's onPrepareOptionsMenu and onOptionsItemSelected would not be
        // called.
        setHasOptionsMenu(true);

        // Any exception while binding the add button is swallowed, so the rest of the dashboard
        // still loads.
        try {
            btnAddNew = (FloatingActionButton) vwDashboard.findViewById(R.id.btnAddNew);

            btnAddNew.setOnClickListener (
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            displayAddEntryDialog();
                        }
                    }
            );
        } catch (Exception e) {
        }

        cardFuelEconomy = (CardView) vwDashboard.findViewById(R.id.cardFuelEconomy);
        cardNoData = (CardView) vwDashboard.findViewById(R.id.cardNoData);
        cardExpenses = (CardView) vwDashboard.findViewById(R.id.cardExpenses);
        lblFuelEconomy = (TextView) vwDashboard.findViewById(R.id.lblRecentFuelEconomy);
        lblRecentDate = (TextView) vwDashboard.findViewById(R.id.lblRecentDate);
        lblExpensesMonth = (TextView) vwDashboard.findViewById(R.id.lblExpensesMonth);
        // The helper opened here stays in objDB for Refresh and the vehicle dialog, so it must be
        // ready before the Refresh call at the end of this method.
        objDB = new DataBaseHelper(getContext());
        objDB.openDataBase();

        lblFuelEconomyPast1 = (TextView) vwDashboard.findViewById(R.id.lblFuelEconomyPast1);
        lblPastMileage1 = (TextView) vwDashboard.findViewById(R.id.lblPastMileage1);
        lblPastDate1 = (TextView) vwDashboard.findViewById(R.id.lblPastDate1);
        llPastEconomy1 = (LinearLayout) vwDashboard.findViewById(R.id.llPastEconomy1);
        lblFuelEconomyPast2 = (TextView) vwDashboard.findViewById(R.id.lblFuelEconomyPast2);
        lblPastMileage2 = (TextView) vwDashboard.findViewById(R.id.lblPastMileage2);
        lblPastDate2 = (TextView) vwDashboard.findViewById(R.id.lblPastDate2);
        llPastEconomy2 = (LinearLayout) vwDashboard.findViewById(R.id.llPastEconomy2);
        lblFuelEconomyPast3 = (TextView) vwDashboard.findViewById(R.id.lblFuelEconomyPast3);
        lblPastMileage3 = (TextView) vwDashboard.findViewById(R.id.lblPastMileage3);
        lblPastDate3 = (TextView) vwDashboard.findViewById(R.id.lblPastDate3);
        llPastEconomy3 = (LinearLayout) vwDashboard.findViewById(R.id.llPastEconomy3);

        lblVehicle = (TextView) vwDashboard.findViewById(R.id.lblVehicle);

        chartView = (RadPieChartView) vwDashboard.findViewById(R.id.chart);

        btnToggleMonth = (Button) vwDashboard.findViewById(R.id.btnToggleMonth);

        llExpenses = (LinearLayout) vwDashboard.findViewById(R.id.llExpenses);
        expensesNoData = (TextView) vwDashboard.findViewById(R.id.expensesNoData);

        btnToggleMonth.setOnClickListener (
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // From the current month the window steps back one month and the button
                        // offers the way back; from the previous month it steps forward again.
                        if (currMonth) {
                            startDate = Utilities.addMonths(startDate, -1);
                            endDate = Utilities.addMonths(endDate, -1);
                            btnToggleMonth.setText(getResources().getString(R.string.current_month));
                        }
                        else {
                            startDate = Utilities.addMonths(startDate, 1);
                            endDate = Utilities.addMonths(endDate, 1);
                            btnToggleMonth.setText(getResources().getString(R.string.previous_month));
                        }

                        // Flipped after the shift so that the next click goes the other way.
                        currMonth = !currMonth;

                        lblExpensesMonth.setText(Utilities.monthYearFormat(startDate));

                        // Rebuilds both cards; only the expense card depends on the window.
                        Refresh(false);

                    }
        });

        // The deprecated Date setters zero the time of day and set the day to 1, giving midnight
        // on the first of the current month in local time.
        startDate = new Date();
        startDate.setSeconds(0);
        startDate.setMinutes(0);
        startDate.setHours(0);
        startDate.setDate(1);

        // One calendar month after the start, so the window spans the whole month.
        endDate = Utilities.addMonths(startDate, 1);
        currMonth = true;

        lblExpensesMonth.setText(Utilities.monthYearFormat(startDate));

        // Initialize dashboard data
        Refresh(false);

        return vwDashboard;

    }

    /**
     * Adds no items; onPrepareOptionsMenu works on whatever menu the host activity has built.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // findItem returns null when the menu has no such item, so the host menu must contain
        // menu_share or setVisible throws.
        MenuItem share = menu.findItem(R.id.menu_share);
        share.setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only menu_vehicle is handled. It returns false when the host's fragId is not
        // FRAGMENT_ENTRIES, so the item can be handled elsewhere; every other id goes to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.menu_vehicle:
                // Cast requires the host activity to be MainMenu; any other host throws
                // ClassCastException.
                MainMenu currentAct = (MainMenu)getActivity();

                if (currentAct.fragId == Utilities.FRAGMENT_ENTRIES) {
                    DisplayChooseCarDialog();
                }
                else {
                    return false;
                }

                return true;
        }

        return super.onOptionsItemSelected(item);

    }

        /**
         * Lists the vehicles in a cancelable dialog. Tapping a row saves that vehicle's id as
         * DefaultCarId, refreshes with resend_sync true so the activity's log fragment also
         * reloads, and then closes the dialog.
         */
        public void DisplayChooseCarDialog() {
        Dialog customDialog;

        //Display Vehicle List
        customDialog = new Dialog(getContext());
        customDialog.setContentView(R.layout.vehicle_list);
        customDialog.setTitle(getResources().getString(R.string.vehicle_select));
        customDialog.setCancelable(true);

        ListView list = (ListView)customDialog.findViewById(R.id.lstVehicles);
        list.setAdapter(new Vehicle_Adapter(getContext(), getActivity()));

        final Dialog dialog = customDialog;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View cont, int position, long id) {
                // The vehicle id is read from the row's txtVehicleId text; after trimming it must
                // parse as an integer or Integer.valueOf throws NumberFormatException.
                TextView txtId = (TextView) cont.findViewById(R.id.txtVehicleId);
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);

                Cars carAdapter = new Cars(getContext());
                settings.getInt("DefaultCarId", carAdapter.vehicles[0].intVehicleId);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DefaultCarId", Integer.valueOf(txtId.getText().toString().trim()));
                // commit writes synchronously, so the new default vehicle is stored before Refresh
                // runs.
                editor.commit();

                objDR = objDB.getFillupsByVehicleIdDesc(Utilities.getCurrentVehicleId(getContext()));

                Refresh(true);

                dialog.dismiss();
            }
        });

        customDialog.show();

    }

    /**
     * Runs on the worker thread inside loadExpenseValues and fills the stats strings for fuel plus
     * six cost types. Parking has no call here, and displayExpenseValues builds the parking text
     * from dblParking instead.
     */
    private void initData() {
        if(stats == null){
            stats = new Stats();
        }
        stats.TotalFuelCost(getContext(), startDate, endDate, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_ACCESSORIES, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_FINES, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_INSURANCE, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_LICENSE, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_MAINTENANCE, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_REGISTRATION, false);
        stats.TotalCostTypes(getContext(), startDate, endDate, Constants.COST_TYPE_OTHER, false);
    }

    private void updateMonthlyExpenseCard(){

        // Paired with the endUpdate call in loadReportChart, which runs only after the worker's
        // message arrives.
        chartView.beginUpdate();

        // Values are loaded off the UI thread, then shown once the handler gets the message
        myHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    displayExpenseValues();
                    loadReportChart();
                }
            };

        // Database queries run on this thread. The message carries no data: it only signals
        // completion, and the results travel through the fields.
        new Thread() {
            public void run() {
                loadExpenseValues();
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        }.start();

    }

    /**
     * Builds a new doughnut series on each refresh and replaces the chart's old series with it.
     */
    private void loadReportChart(){
        DoughnutSeries series1 = new DoughnutSeries();
        series1.setInnerRadiusFactor(.65F);
        series1.setShowLabels(true);

        // Gives each slice label the currency amount of its AmountPoint.
        series1.setLabelRenderer(new CustomLabelRenderer(series1));

        // Binds slice size to the Amount property, which AmountPoint exposes through getAmount.
        series1.setValueBinding(new PropertyNameDataPointBinding("Amount"));

        series1.setData(pieData);

        // One style per non-empty category, in the same order as pieData
        List<SliceStyle> sliceStyles = new ArrayList<SliceStyle>();
        // Styles are added under the same category order and the same "> 0" tests that
        // loadExpenseValues uses. For example, with fuel 0, accessories 12.5, fines 0 and
        // insurance 80, pieData is [Accessories, Insurance] and the styles are [red, green].
        // Reordering either side would put the wrong colour on a slice.
        SliceStyle blue = new SliceStyle();
        blue.setFillColor(Colours.PastelBlue(255));
        if (dblFuelCosts > 0){
            sliceStyles.add(blue);
        }

        SliceStyle red = new SliceStyle();
        red.setFillColor(Colours.PastelRed(255));
        if (dblAccessories > 0){
            sliceStyles.add(red);
        }

        SliceStyle purple = new SliceStyle();
        purple.setFillColor(Colours.PastelCyanBlue(255));
        if (dblFines > 0) {
            sliceStyles.add(purple);
        }

        SliceStyle green = new SliceStyle();
        green.setFillColor(Colours.PastelGreen(255));
        if (dblInsurance > 0) {
            sliceStyles.add(green);
        }

        SliceStyle lightBlue = new SliceStyle();
        lightBlue.setFillColor(Colours.LightBlue(255));
        if (dblLicense > 0) {
            sliceStyles.add(lightBlue);
        }

        SliceStyle lightGreen = new SliceStyle();
        lightGreen.setFillColor(Colours.LightGreen(255));
        if (dblMaintenance > 0) {
            sliceStyles.add(lightGreen);
        }

        SliceStyle lightRed = new SliceStyle();
        lightRed.setFillColor(Colours.LightRed(255));
        if (dblRegistration > 0) {
            sliceStyles.add(lightRed);
        }

        SliceStyle darkBlue = new SliceStyle();
        darkBlue.setFillColor(Colours.Blue(255));
        if (dblParking > 0) {
            sliceStyles.add(darkBlue);
        }

        SliceStyle orange = new SliceStyle();
        orange.setFillColor(Colours.Orange(255));
        if (dblOther > 0) {
            sliceStyles.add(orange);
        }

        series1.setSliceStyles(sliceStyles);

        // Cleared first so that the chart only ever holds this one series.
        chartView.getSeries().clear();
        chartView.getSeries().add(series1);
        chartView.endUpdate();

        // With no category above zero the chart is hidden and the no-data text takes its place.
        if (hasData) {
            chartView.setVisibility(View.VISIBLE);
            expensesNoData.setVisibility(View.GONE);
            Log.v("Chart View", "Visible");
        }
        else {
            chartView.setVisibility(View.GONE);
            expensesNoData.setVisibility(View.VISIBLE);
            Log.v("Chart View", "GONE");
        }


        // The totals list follows the chart's visibility, so both hide together when there is no
        // data.
        llExpenses.setVisibility(chartView.getVisibility());

    }

    /**
     * Worker-thread half of the expense card. It refreshes stats, then queries each category in a
     * fixed order, adding a rounded AmountPoint to pieData only when the total is above zero. For
     * example, parking 7.5 and every other category 0 leaves pieData as [Parking 7.5] and hasData
     * true.
     */
    private void loadExpenseValues(){


        initData();

        // A new list is built rather than cleared, so the list held by the chart's current series
        // is not changed while this runs.
        pieData = new ArrayList<AmountPoint>();
        hasData = false;

        Log.v("Start Date", startDate.toString());
        Log.v("End Date", endDate.toString());

        dblFuelCosts = Stats.TotalFuelCostValue(getContext(), startDate, endDate, false);
        if(dblFuelCosts > 0) {

            hasData = true;
            // The slice gets the value rounded to two decimals; dblFuelCosts keeps the unrounded
            // total for the style test.
            pieData.add(new AmountPoint("Fuel", Utilities.RoundTo2Decimals(dblFuelCosts)));
        }

        dblAccessories = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_ACCESSORIES, false);
        if(dblAccessories > 0) {
            hasData = true;
            pieData.add(new AmountPoint("Accessories", Utilities.RoundTo2Decimals(dblAccessories)));
        }

        dblFines = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_FINES, false);
        if(dblFines > 0) {
            hasData = true;
            pieData.add(new AmountPoint("Fines", Utilities.RoundTo2Decimals(dblFines)));
        }

        dblInsurance = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_INSURANCE, false);
        if(dblInsurance > 0) {
            hasData = true;
            pieData.add(new AmountPoint("Insurance", Utilities.RoundTo2Decimals(dblInsurance)));
        }

        dblLicense = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_LICENSE, false);
        if(dblLicense > 0) {
            hasData = true;
            pieData.add(new AmountPoint("License", Utilities.RoundTo2Decimals(dblLicense)));
        }

        dblMaintenance = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_MAINTENANCE, false);
        if(dblMaintenance > 0) {
            hasData = true;
            pieData.add(new AmountPoint("Maintenance", Utilities.RoundTo2Decimals(dblMaintenance)));
        }

        dblRegistration = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_REGISTRATION, false);
        if(dblRegistration > 0) {

            hasData = true;
            pieData.add(new AmountPoint("Registration", Utilities.RoundTo2Decimals(dblRegistration)));
        }

        // Parking is charted here even though initData has no parking call.
        dblParking = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_PARKING, false);
        if(dblParking > 0) {
            hasData = true;
            pieData.add(new AmountPoint("Parking", Utilities.RoundTo2Decimals(dblParking)));
        }

        DecimalFormat df = new DecimalFormat("0.00");
        dblOther = Stats.TotalCostTypesValue(getContext(), startDate, endDate, Constants.COST_TYPE_OTHER, false);
        if(dblOther > 0) {

            hasData = true;
            pieData.add(new AmountPoint("Other", Utilities.RoundTo2Decimals(dblOther)));
        }


    }

    /**
     * Runs on the UI thread after the worker finishes. Eight totals are shown as the stats
     * strings; the parking total is formatted here as the user currency followed by dblParking
     * under "0.00", so 7.5 shows as 7.50.
     */
    private void displayExpenseValues(){
        txtFuel = (TextView) vwDashboard.findViewById(R.id.txtFuel);
        txtFuel.setText(stats.totalFuelCost);

        txtAccessories = (TextView) vwDashboard.findViewById(R.id.txtAccessories);
        txtAccessories.setText(stats.totalAccessories);

        txtFines = (TextView) vwDashboard.findViewById(R.id.txtFines);
        txtFines.setText(stats.totalFines);

        txtInsurance = (TextView) vwDashboard.findViewById(R.id.txtInsurance);
        txtInsurance.setText(stats.totalInsurance);

        txtLicense = (TextView) vwDashboard.findViewById(R.id.txtLicense);
        txtLicense.setText(stats.totalLicense);

        txtMaintenance = (TextView) vwDashboard.findViewById(R.id.txtMaintenance);
        txtMaintenance.setText(stats.totalMaintenance);

        txtRegistration = (TextView) vwDashboard.findViewById(R.id.txtRegistration);
        txtRegistration.setText(stats.totalRegistration);

        txtParking = (TextView) vwDashboard.findViewById(R.id.txtParking);
        DecimalFormat df = new DecimalFormat("0.00");
        txtParking.setText(Utilities.getUserCurrency(getContext()) + df.format(dblParking));

        txtOther = (TextView) vwDashboard.findViewById(R.id.txtOther);
        txtOther.setText(stats.totalOther);
    }

    /**
     * Needs more than two fillups or the no-data card shows instead. Each rate pairs a row with
     * the row after it, with distance equal to the newer odometer minus the older one; odometers
     * 15400 and 15000 give a distance of 400. With N rows, min(4, N-2) rates are shown: the main
     * one, then past rows 1 to 3 as N passes 3, 4 and 5.
     */
    private void updateFuelEconomyCard(){

        Fillup previousFillUp;

        Log.v("Count", String.valueOf(objDR.getCount()));

        if (objDR.getCount() > 2){

            cardFuelEconomy.setVisibility(View.VISIBLE);
            cardNoData.setVisibility(View.GONE);

            objDR.moveToFirst();

            // Column 0 of the cursor holds the fillup id, which loads the full record.
            Fillup recentFillup = new Fillup(getContext(),objDR.getInt(0));

            Double current = recentFillup.dblOdometer;

            objDR.moveToNext();

            previousFillUp = new Fillup(getContext(),objDR.getInt(0));

            Double previous = previousFillUp.dblOdometer;

            Double distance = current - previous;

            Vehicle currentVehicle = new Vehicle(getContext(), Utilities.getCurrentVehicleId(getContext()));

            recentFillup.intVehicleId = Utilities.getCurrentVehicleId(getContext());


            // The rate is worked out by Fillup from the distance plus the vehicle's consumption
            // and distance types.
            lblFuelEconomy.setText(recentFillup.getConsumptionRate(currentVehicle.intConsumptionType,
                    distance, currentVehicle.intDistanceType));

            // If the date cannot be formatted, the label keeps its previous text.
            try {
                lblRecentDate.setText(Utilities.convertEpochToFormattedDate(recentFillup.lngDate));
            }catch (Exception e){}

            //Second Record

            if (objDR.getCount() > 3){
                // The older fillup of the last pair becomes the newer one, and the cursor moves
                // one row further to fetch its predecessor.
                recentFillup = previousFillUp;
                recentFillup.intVehicleId = Utilities.getCurrentVehicleId(getContext());
                objDR.moveToNext();
                previousFillUp = new Fillup(getContext(),objDR.getInt(0));
                previous = previousFillUp.dblOdometer;
                distance = recentFillup.dblOdometer - previous;
                lblFuelEconomyPast1.setText(recentFillup.getConsumptionRate(currentVehicle.intConsumptionType,
                        distance, currentVehicle.intDistanceType));
                // The unit is taken from distances_abbr_array at the vehicle's distance type, so
                // that index must lie within the array.
                lblPastMileage1.setText(recentFillup.dblOdometer + " " + getContext().getResources().
                        getStringArray(R.array.distances_abbr_array)[currentVehicle.intDistanceType]);
                lblPastDate1.setText(Utilities.convertEpochToFormattedDate(recentFillup.lngDate));
                llPastEconomy1.setVisibility(View.VISIBLE);
            }
            else{
                //Hide the second
                llPastEconomy1.setVisibility(View.GONE);
            }

            //Third Record
            if (objDR.getCount() > 4){
                // Same one-row shift as above, one fillup further back.
                recentFillup = previousFillUp;
                recentFillup.intVehicleId = Utilities.getCurrentVehicleId(getContext());
                objDR.moveToNext();
                previousFillUp = new Fillup(getContext(),objDR.getInt(0));
                previous = previousFillUp.dblOdometer;
                distance = recentFillup.dblOdometer - previous;
                lblFuelEconomyPast2.setText(recentFillup.getConsumptionRate(currentVehicle.intConsumptionType,
                        distance, currentVehicle.intDistanceType));
                lblPastMileage2.setText(recentFillup.dblOdometer + " " + getContext().getResources().
                        getStringArray(R.array.distances_abbr_array)[currentVehicle.intDistanceType]);
                lblPastDate2.setText(Utilities.convertEpochToFormattedDate(recentFillup.lngDate));
                llPastEconomy2.setVisibility(View.VISIBLE);
            }
            else{
                //Hide the third
                llPastEconomy2.setVisibility(View.GONE);
            }
            //Forth Record
            if (objDR.getCount() > 5){
                // Same shift again, for the oldest of the four rates.
                recentFillup = previousFillUp;
                recentFillup.intVehicleId = Utilities.getCurrentVehicleId(getContext());
                objDR.moveToNext();
                previousFillUp = new Fillup(getContext(),objDR.getInt(0));
                previous = previousFillUp.dblOdometer;
                distance = recentFillup.dblOdometer - previous;
                lblFuelEconomyPast3.setText(recentFillup.getConsumptionRate(currentVehicle.intConsumptionType,
                        distance, currentVehicle.intDistanceType));
                lblPastMileage3.setText(recentFillup.dblOdometer + " " + getContext().getResources().
                        getStringArray(R.array.distances_abbr_array)[currentVehicle.intDistanceType]);
                lblPastDate3.setText(Utilities.convertEpochToFormattedDate(recentFillup.lngDate));
                llPastEconomy3.setVisibility(View.VISIBLE);
            }
            else{
                //Hide the fourth
                llPastEconomy3.setVisibility(View.GONE);
            }



        }
        else{
            //Show the weve got no data card
            cardFuelEconomy.setVisibility(View.GONE);
            // Shown for two or fewer fillups.
            cardNoData.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Rebuilds the dashboard for the current vehicle: it updates the action bar title, optionally
     * asks the log fragment to reload, reloads the fillup cursor, and fills the fuel card on the
     * spot while the expense card loads in the background. Exceptions from the title and log steps
     * are ignored, for instance when the host is not a MainMenu.
     */
    public void Refresh(boolean resend_sync){

        try {
            ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getContext()));
            if(resend_sync) {
                ((MainMenu) getActivity()).logFragment.RefreshLog();
            }
        }
        catch(Exception e){}

        //Get the fillups of the current vehicle, most recent first
        objDR = objDB.getFillupsByVehicleIdDesc(Utilities.getCurrentVehicleId(getContext()));

        // The vehicle name is read again here, outside the try, so the label updates even if the
        // title step failed.
        lblVehicle.setText(Utilities.getCurrentVehicleName(getContext()));

        updateFuelEconomyCard();

        updateMonthlyExpenseCard();

    }

    /**
     * The tapped position is compared with Constants.ENTRY_FILLUP and ENTRY_COSTS, so
     * NewEntry_Adapter's row order must match those values.
     */
    private void displayAddEntryDialog(){

        Dialog customDialog;


        //Display New Entry List
        customDialog = new Dialog(getContext());
        customDialog.setContentView(R.layout.add_entry);
        customDialog.setTitle(R.string.new_entry);
        customDialog.setCancelable(true);

        ListView list = (ListView)customDialog.findViewById(R.id.lstAddEntries);
        list.setAdapter(new NewEntry_Adapter(getContext(), getActivity()));

        final Dialog dialog = customDialog;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View cont, int position, long id) {

                if(position == Constants.ENTRY_FILLUP) {
                    Intent fillUpIntent = new Intent(getContext(), EditFillups.class);
                    // Started through the activity, so the result goes to the activity's
                    // onActivityResult under ADD_FILLUP rather than to this fragment.
                    getActivity().startActivityForResult(fillUpIntent, Utilities.ADD_FILLUP);
                }
                if(position == Constants.ENTRY_COSTS) {
                    Intent costIntent = new Intent(getContext(), EditCosts.class);
                    getActivity().startActivityForResult(costIntent, Utilities.ADD_COST);
                }

                // Dismissed on every tap, including a position that matches neither entry type.
                dialog.dismiss();
            }
        });

        customDialog.show();


    }

    /**
     * A single chart slice. Because it is an inner class, it uses the fragment's context for the
     * currency symbol. It is named by its expense category, such as "Fuel".
     */
    public class AmountPoint {
        private double amount;
        private String category;


        public AmountPoint(String category, double amount) {
            this.amount = amount;
            this.category = category;
        }

        public double getAmount() {
            return this.amount;
        }

        /**
         * Used for the slice labels; it joins the user currency and the rounded amount without the
         * fixed 0.00 pattern used for the parking text.
         */
        public String getAmountAsString() {
            return Utilities.getUserCurrency(getContext()) + Utilities.RoundTo2Decimals(this.amount);

        }

        /**
         * Same amount text with "Category: " in front.
         */
        public String getLabelText(){
            return this.category + ": " + Utilities.getUserCurrency(getContext()) + Utilities.RoundTo2Decimals(this.amount);
        }

        public String getCategory() {
            return this.category;
        }
    }

    /**
     * Replaces the default slice label with the slice's currency amount.
     */
    class CustomLabelRenderer extends PieSeriesLabelRenderer {

        CustomLabelRenderer(PieSeries series) {
            super(series);
        }

        @Override
        protected String getLabelText(DataPoint dataPoint) {
            super.getLabelText(dataPoint);

            // The data item is an element of pieData, so this cast holds as long as the series
            // data stays a list of AmountPoint.
            AmountPoint point = (AmountPoint)dataPoint.getDataItem();

            return point.getAmountAsString();
        }
    }



}
