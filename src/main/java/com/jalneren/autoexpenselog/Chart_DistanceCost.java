/*
 * Plots, for the current vehicle and a chosen date range, a line chart of each fill-up's quantity
 * divided by the odometer distance since the previous fill-up. A spinner choice or a date picker
 * sets startDate and endDate, through setDates or the picker listeners. A worker thread then runs
 * loadData, which turns the fill-ups into distancePoints and sets hasData, and afterwards
 * setupChart rebuilds the chart on the UI thread. loadData and setupChart are both synchronized on
 * the fragment, so a chart rebuild cannot interleave with the point list being refilled. Each
 * worker calls its handler only after loadData returns, which keeps the load-then-draw order.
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

/**
 * Fragment that owns the distance cost chart, its empty and loading labels, and the date range
 * spinner. It also hosts the vehicle picker, which refreshes this chart and two sibling charts.
 */
public class Chart_DistanceCost extends Fragment {
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    View view;
    FrameLayout layout;
    Context context;
    Activity activity;
    LineSeries distanceSeries = null;
    RadCartesianChartView chartView;
    SharedPreferences settings;
    Fragment chartFragment;
    Date startDate,endDate,date;
    TextView lblEmpty;
    TextView lblLoading;
    TextView lblDateRange;
    Spinner spnDateRange;
    String strTitle2;
    /**
     * Written by loadData. currValue keeps its last value between fill-ups, and from one load to
     * the next.
     */
    Double minValue=null,maxValue=null,currValue=0.0;
    Date minDate=null,maxDate=null;
    /**
     * blnStart skips the reload on the spinner's first selection. blnInit makes the dual picker
     * open its end-date dialog only once per display.
     */
    Boolean blnInit=true,blnStart=true;
    /**
     * Rebuilt on a worker thread by loadData and handed to the line series by setupChart. Its
     * "Date" and "Amount" bindings read these points through getDate and getAmount.
     */
    private List<AmountPoint> distancePoints;

    Integer mEntryTypeCode;

    /**
     * Set by loadData once at least one point is added. setupChart uses it to choose between
     * showing the chart and showing lblEmpty.
     */
    Boolean hasData = false;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public Chart_DistanceCost() {
    }
    public Chart_DistanceCost(Context context,Activity activity) {
        this.context=context;
        this.activity = activity;

        // A retained instance survives configuration changes, keeping the range it shows.
        this.setRetainInstance(true);
    }
    /**
     * Inflates the layout, wires the range spinner and sets a default range. It then starts the
     * first load on a worker thread, one second later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.chart_distance_cost,container, false);

        setHasOptionsMenu(true);

        // The context and activity are taken again from the attached activity, since the empty
        // constructor leaves them unset.
        context=this.getActivity().getBaseContext();
        activity=this.getActivity();


        layout = (FrameLayout) view.findViewById(R.id.distance_cost_item_detail_container);


        lblEmpty = (TextView)view.findViewById(R.id.lblEmpty);
        lblLoading = (TextView)view.findViewById(R.id.lblLoading);
        lblDateRange = (TextView)view.findViewById(R.id.lblDateRange);
        spnDateRange = (Spinner)view.findViewById(R.id.spnDateRange);
        // Each selection recomputes the range. Every selection after the first also shows the
        // loading label and reloads at once, without the delay that Refresh uses.
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id)
            {
                setDates(position);
                // the first selection fires on startup; the initial load is done separately
                if(blnStart==false) {
                    lblEmpty.setVisibility(View.GONE);
                    lblLoading.setVisibility(View.VISIBLE);
                    // The handler is built on the UI thread, but handleMessage is called directly
                    // from the worker thread, so it runs there. runOnUiThread is what moves
                    // setupChart onto the UI thread.
                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.v("Distance", "Setting up chart");
                                    setupChart();
                                }
                            });
                        }
                    };
                    // Unlike the initial load, this worker does not catch exceptions from
                    // loadData. If loadData throws, the thread ends and setupChart is not called.
                    new Thread(new Runnable() {
                        public void run() {
                            loadData();
                            Message message = new Message();
                            handler.handleMessage(message);

                        }
                    }).start();
                }
                blnStart=false;
            }
            public void onNothingSelected(AdapterView<?> parentView){
            }
        });
        // Setting the adapter makes the spinner report its initial selection, position 0. blnStart
        // keeps that first callback from starting a second load.
        loadSpinners();
        // The default range matches selection 0: from the 1st of this month to now. A retained
        // instance keeps the range it had.
        if(startDate==null) {
            startDate=new Date();
            startDate.setDate(1);
            endDate=new Date();
        }


        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.v("Distance","Setting up chart");
                        setupChart();
                    }
                });
            }
        };



        // If the sleep is interrupted, the stack trace is printed and loading goes on. An
        // exception from loadData is swallowed, so setupChart still runs with whatever hasData and
        // distancePoints last held.
        new Thread(new Runnable() {
            public void run() {
                Log.v("Threading","Start");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    loadData();
                }
                catch (Exception ex)
                {

                }
                Message message = new Message();
                myHandler.handleMessage(message);
            }
        }).start();


        return view;
    }
    /**
     * Reloads the current range and redraws, after a one-second delay on a worker thread.
     * Exceptions from both loadData and setupChart are swallowed. It is called after a date is
     * picked and after a vehicle is chosen.
     */
    public void Refresh()
    {
        final Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            Log.v("Distance","setting up chart");
                            setupChart();
                        }catch(Exception ex){}
                    }
                });
            }
        };



        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                try {
                    loadData();
                }
                catch (Exception ex)
                {

                }
                Message message = new Message();
                myHandler.handleMessage(message);
            }
        }).start();
    }

    /**
     * Both series and behaviors are cleared first, so repeated calls replace the chart instead of
     * stacking lines and gesture handlers. The changes sit between beginUpdate and endUpdate, and
     * the chart is shown only when hasData is true.
     */
    private synchronized void setupChart() {

        chartView = (RadCartesianChartView) view.findViewById(R.id.chart);
        chartView.beginUpdate();
        chartView.getSeries().clear();
        chartView.getBehaviors().clear();
        if (hasData != false) {
            distanceSeries = new LineSeries();

            // These property names must match AmountPoint's getDate and getAmount. Renaming those
            // getters would break the binding.
            distanceSeries.setCategoryBinding(new PropertyNameDataPointBinding("Date"));
            distanceSeries.setValueBinding(new PropertyNameDataPointBinding("Amount"));


            distanceSeries.setData(distancePoints);
            chartView.getSeries().add(distanceSeries);

            DateTimeContinuousAxis horizontalAxis = new DateTimeContinuousAxis();
            horizontalAxis.setLabelFitMode(AxisLabelFitMode.ROTATE);
            // Ticks step in whole days, with at most five labels, rotated when they do not fit.
            horizontalAxis.setMajorStepUnit(TimeInterval.DAY);
            horizontalAxis.setMaximumTicks(5);
            chartView.setHorizontalAxis(horizontalAxis);
            LinearAxis va1 = new LinearAxis();

            chartView.setVerticalAxis(va1);


            ChartTooltipBehavior tooltipBehavior = new ChartTooltipBehavior(context);

            chartView.getBehaviors().add(tooltipBehavior);

            ChartPanAndZoomBehavior zoomAndPanBehavior = new ChartPanAndZoomBehavior();
            chartView.getBehaviors().add(zoomAndPanBehavior);

            ChartTrackBallBehavior cartesianTrackBallBehavior = new ChartTrackBallBehavior(context);

            chartView.getBehaviors().add(cartesianTrackBallBehavior);
            // The stroke of the first line entry is changed on a copy of the chart's palette, and
            // that copy then replaces the palette.
            ChartPalette palette = chartView.getPalette().clone();

            palette.getEntry("Line", 0).setStroke(Color.rgb(86,116,185));

            chartView.setPalette(palette);

            lblEmpty.setVisibility(View.GONE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);
        }
        else
        {
            lblEmpty.setVisibility(View.VISIBLE);
            lblLoading.setVisibility(View.GONE);
            chartView.setVisibility(View.GONE);
        }
        chartView.endUpdate();

    }

    /**
     * Runs on worker threads and holds the fragment's lock, so setupChart waits until the new list
     * and hasData are complete.
     */
    private synchronized void loadData() {

        context=this.getActivity().getBaseContext();

        distancePoints = new ArrayList<AmountPoint>();
        Fillup fl = new Fillup(context);
        Date ODate=new Date();

        // Distances are taken between neighbouring entries of this array, so its order decides
        // which fill-ups are paired.
        Fillup[] fillups = fl.LoadByVehicleIdByDate(Utilities.getCurrentVehicleId(context), startDate, endDate);
        hasData = false;

        Double prevOdo=0.0;
        // Three or more fill-ups are needed. With 0, 1 or 2 no point is added, hasData stays false
        // and the empty label is shown. With 3 fill-ups there are 2 points.
        if(fillups.length>2) {
            // The first fill-up only gives the odometer that the next distance starts from.
            prevOdo = fillups[0].dblOdometer;
            for (int i = 1; i < fillups.length; i++) {
                Fillup currentFillup = fillups[i];
                Double currentOdo = currentFillup.dblOdometer;
                // Example: the previous odometer is 1000 and the current one is 1300, with a
                // quantity of 45. odoDiff is 300 and currValue is 45 / 300 = 0.15.
                Double odoDiff = currentFillup.dblOdometer - prevOdo;
                if (odoDiff > 0) {
                    ODate = new Date();
                    ODate.setTime(currentFillup.lngDate);
                    // quantity per distance travelled since the previous fill-up
                    currValue = currentFillup.dblQuantity/odoDiff;

                    if (hasData == false) {

                        minValue = currValue;
                        maxValue = currValue;
                        minDate =ODate;
                        maxDate = ODate;
                    } else {
                        try {
                            if (maxDate.compareTo(ODate) > 0) {
                                maxDate = ODate;
                            }
                            if (minDate.compareTo(ODate) < 0) {
                                minDate = ODate;
                            }
                            if (currValue < minValue) {
                                minValue = currValue;
                            }
                            if (currValue > maxValue) {
                                maxValue = currValue;
                            }
                        } catch (Exception ex) {
                        }
                    }
                }
                // This runs for every fill-up after the first, even when odoDiff is not positive.
                // The point added then repeats the last currValue and ODate (0.0 and the time of
                // the call if none came before).
                hasData = true;
                // The value is rounded to two decimals and dated by the fill-up's lngDate, read as
                // epoch milliseconds.
                distancePoints.add(new AmountPoint(Utilities.RoundTo2Decimals(currValue), Utilities.DateToCalendar(ODate)));
                // The odometer baseline moves on for every fill-up, whether or not its distance
                // was positive.
                prevOdo=currentOdo;
            }
        }

    }

    /**
     * Maps a spinner index to startDate and endDate, then updates the range label. The case
     * comments give each index's meaning. Date months are zero-based, so the quarter math works on
     * 0 to 11.
     */
    public void setDates(int selection) {

        switch(selection)
        {
            case 0://this month
                startDate=new Date();
                startDate.setDate(1);
                endDate=new Date();
                break;
            case 1: //quarter
                startDate=new Date();
                startDate.setDate(1);
                // Example: in August, getMonth is 7, and 7 - 7 % 3 = 6, which is July, the first
                // month of that quarter.
                startDate.setMonth(startDate.getMonth()-startDate.getMonth()%3);
                endDate=new Date();
                break;
            case 2: //YTD
                startDate=new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate=new Date();
                break;
            case 3: //All
                startDate=Utilities.getEarlierDate(context);
                endDate=new Date();
                break;
            case 4: //Custom
                date=new Date();
                // Only the start date is picked. The end stays at the end of today.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate=new Date();
                break;
            case 5:
                //previous month
                startDate = new Date();
                startDate.setDate(1);
                // Start is the 1st of this month moved back one month. The end is one month after
                // that start, less one day, so the endDate set to the 1st above is replaced.
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6:
                //previous quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth()-startDate.getMonth()%3);
                // Start is the first month of this quarter moved back three months. The end is
                // three months after that start, less one day.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);

                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 7:
                //Previous year
                startDate=new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                startDate.setYear(startDate.getYear()-1);
                endDate=new Date();
                // December is set before day 31, so the day is always valid. Setting day 31 first
                // in a shorter month would roll the date forward.
                endDate.setMonth(11);
                endDate.setDate(31);
                // Both years count from 1900 in java.util.Date, so copying getYear from startDate
                // puts the end in the previous year.
                endDate.setYear(startDate.getYear());
                break;
            case 8:
                //Last 30 days
                startDate=new Date();
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate=new Date();

                break;
            case 9:
                //Last year
                startDate=new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate=new Date();
                break;
            case 10: //Custom
                date=new Date();
                // endDate is not changed in this case, so the spinner's reload uses the old end.
                // The picked dates take effect only when the end-date listener calls Refresh.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate),context.getResources().getString(R.string.report_comparison_enddate));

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
     * java.util.Date counts years from 1900, so for any realistic date the first branch applies.
     * It adds 1900 to give the full year the dialog expects, while the zero-based month passes
     * through as is.
     */
    public void displayEndDatePickerDialog(String title)
    {
        DatePickerDialog dialog;
        if(date.getYear()<=1900){
            dialog=new DatePickerDialog(this.getActivity(),mEndDateSetListener,date.getYear()+1900,date.getMonth(), date.getDate());}
        else
        {
            dialog=new DatePickerDialog(this.getActivity(),mEndDateSetListener,date.getYear(),date.getMonth(), date.getDate());
        }
        dialog.setTitle(title);
        dialog.show();
    }
    /**
     * Turns the picked full year back into a 1900-based year on the shared date. It copies date
     * into endDate, so later changes to date do not move endDate, then extends the end to
     * 23:59:59, updates the label and reloads.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            date.setYear(year-1900);
            date.setMonth(month);
            date.setDate(day);
            endDate=(Date)date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);
            setDateLabels();
            Refresh();
        }
    };

    public void displayStartDatePickerDialog(String title)
    {

        DatePickerDialog dialog;
        if(date.getYear()<=1900){
            dialog=new DatePickerDialog(this.getActivity(),mStartDateSetListener,date.getYear()+1900,date.getMonth(), date.getDate());}
        else
        {
            dialog=new DatePickerDialog(this.getActivity(),mStartDateSetListener,date.getYear(),date.getMonth(), date.getDate());
        }
        dialog.setTitle(title);
        dialog.show();
    }
    /**
     * Works like the end listener, but sets startDate to midnight of the picked day before
     * updating the label and reloading.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            date.setYear(year-1900);
            date.setMonth(month);
            date.setDate(day);
            startDate=(Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            setDateLabels();
            Refresh();

        }
    };

    /**
     * The dialog is seeded from date, which setDates has just set to now. strTitle2 keeps the end
     * dialog's title for the listener.
     */
    public void displayDualDatePickerDialog(String title,String title2)
    {

        blnInit=true;
        DatePickerDialog dialog;
        if(startDate.getYear()<=1900){
            dialog=new DatePickerDialog(this.getActivity(),mDateSetDualListener,date.getYear()+1900,date.getMonth(), date.getDate());}
        else
        {
            dialog=new DatePickerDialog(this.getActivity(),mDateSetDualListener,date.getYear(),date.getMonth(), date.getDate());
        }
        dialog.setTitle(title);
        strTitle2=title2;
        dialog.show();
    }
    /**
     * Sets startDate to midnight of the picked day, without reloading. date is reset to now so the
     * end dialog opens on today. The reload happens only when an end date is picked, so cancelling
     * that dialog leaves the new start unloaded.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener()
    {
        public void onDateSet(DatePicker view, int year, int month, int day)
        {
            date.setYear(year-1900);
            date.setMonth(month);
            date.setDate(day);
            startDate=(Date)date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);
            date = new Date();
            // after the start date, ask once for the end date
            if (blnInit == true) {
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }

        }
    };

    public void loadSpinners() {
        // The item order in R.array.date_range_array has to follow the case numbers in setDates.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);



    }
    /**
     * Shows both range ends, formatted from their epoch milliseconds and joined by " - ".
     */
    public void setDateLabels()
    {
        String strDateRange="";

        strDateRange = Utilities.convertEpochToFormattedDate2(startDate.getTime())+" - "+Utilities.convertEpochToFormattedDate2(endDate.getTime());

        lblDateRange.setText(strDateRange);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuItem item= menu.findItem(R.id.menu_settings);
        item.setVisible(false);
        item= menu.findItem(R.id.menu_about);
        item.setVisible(false);


    }
    /**
     * Always returns true, so every menu item counts as handled here, including ids that neither
     * branch matches.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        if(item.getItemId() == R.id.menu_vehicle){
            DisplayCarsDialog();
        }
        else if (item.getItemId() == android.R.id.home) {
            // This is called when the Home (Up) button is pressed
            // in the Action Bar.



            Intent parentActivityIntent = new Intent(this.getActivity(), MainMenu.class);
            // CLEAR_TOP closes any activities above an existing MainMenu instance in the task,
            // instead of stacking a new one.
            parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parentActivityIntent);
        }
        return true;
    }
    /**
     * Lists the vehicles in a dialog. Tapping a row makes it the default vehicle and reloads the
     * charts that depend on it.
     */
    public void DisplayCarsDialog()
    {
        final Dialog dialog= new Dialog(this.getActivity());

        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select) );

        dialog.setCancelable(true);


        ListView lstVehicle = (ListView )dialog.findViewById(R.id.lstVehicles);
        lstVehicle.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));


        lstVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's hidden txtVehicleId holds the id as text. Integer.valueOf throws if
                // that text is not a number.
                TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);

                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);

                Cars cars = new Cars(getActivity());
                int carId = settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);

                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));

                // commit writes synchronously, so the new default is stored before any of the
                // refreshes below start.
                editor.commit();
                Refresh();
                // Requires the host activity to be MainMenu. The sibling charts are fetched from
                // its chart pager adapter by their Constants index and refreshed too.
                Chart_FuelVolume_Telerik cfv = (Chart_FuelVolume_Telerik) ((MainMenu) getActivity()).chartFragment.adapter.getItem(Constants.CHART_FUEL_VOLUME);
                cfv.Refresh();

                Chart_Other_Telerik cot = (Chart_Other_Telerik) ((MainMenu) getActivity()).chartFragment.adapter.getItem(Constants.CHART_OTHER_COSTS);
                cot.Refresh();

                ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

                dialog.dismiss();

            }

        });


        dialog.show();

    }
    /**
     * One chart point: a value and the calendar date it belongs to. It is an inner class, so each
     * instance keeps a reference to the fragment that created it.
     */
    public class AmountPoint

    {

        private double amount;

        private Calendar date;



        public AmountPoint(double amount, Calendar date)

        {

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
