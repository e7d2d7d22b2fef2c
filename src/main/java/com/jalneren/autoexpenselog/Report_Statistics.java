/*
 * Shows eight fuel statistics for a chosen date range, such as the largest and smallest fill-up,
 * as one page of a report pager. On creation a background thread builds a Stats for the current
 * month and posts to a Handler, which fills the text views on the UI thread and swaps the progress
 * bar for the report. After that, each spinner choice or date-picker result sets startDate and
 * endDate. Refresh then asks the shared Stats object to recompute each figure for that range, and
 * loadData copies its string fields into the views. The options menu switches the default vehicle,
 * exports the report through the parent pager, or returns to the main menu.
 */
package com.jalneren.autoexpenselog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

import java.io.File;
import java.util.Date;

public class Report_Statistics extends Fragment {

    Context context;
    /**
     * Shared by the loader thread, Refresh and loadData. Refresh and loadData create it on demand
     * if it is still null, for example when the loader's constructor call threw.
     */
    Stats stats;
    View view;
    TextView txtLargestFillup, txtSmallestFillup, txtHighestFuelBill, txtSmallestFuelBill, txtBestFuelPrice,
            txtWorstFuelPrice, txtBestFuelConsumption, txtWorstFuelConsumption, lblDateRange;
    Date startDate, endDate, date;
    /**
     * Request code sent with the storage permission request made from the share item.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
    Spinner spnDateRange;
    SharedPreferences settings;
    Handler myHandler;
    LinearLayout llReport, llProgressBar;
    String strTitle2;
    /**
     * Set by displayDualDatePickerDialog and cleared by the first dual pick, so the end-date
     * picker opens only once per dual range.
     */
    Boolean blnInit = true;

    public Report_Statistics(){}

    /**
     * Takes a prepared Stats, though the loader thread in onCreateView replaces it with one for
     * the current month whenever that construction succeeds.
     */
    public Report_Statistics(Stats passedStats)
    {
        stats = passedStats;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view= inflater.inflate(R.layout.report_statistics, container, false);

        context = getActivity().getBaseContext();

        setHasOptionsMenu(true);

        // Both start as now. The loader thread then moves startDate to day 1, matching the This
        // Month entry at spinner position 0.
        startDate = new Date();
        endDate = new Date();

        llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
        llReport = (LinearLayout) view.findViewById(R.id.llReport);

        txtLargestFillup = (TextView) view.findViewById(R.id.txtStatsLargestFillup);
        txtSmallestFillup = (TextView) view.findViewById(R.id.txtStatsSmallestFillup);
        txtHighestFuelBill = (TextView) view.findViewById(R.id.txtStatsHighestFuelBill);
        txtSmallestFuelBill = (TextView) view.findViewById(R.id.txtStatsSmallestFuelBill);
        txtBestFuelPrice = (TextView) view.findViewById(R.id.txtStatsBestPrice);
        txtWorstFuelPrice = (TextView) view.findViewById(R.id.txtStatsWorstPrice);
        txtBestFuelConsumption = (TextView) view.findViewById(R.id.txtStatsBestFuelEconomy);
        txtWorstFuelConsumption = (TextView) view.findViewById(R.id.txtStatsWorstFuelEconomy);
        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);

        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // Dates are set before any recompute so Refresh and loadData see the new range.
                setDates(pos);

                // The spinner reports its initial selection once after being laid out. That first
                // call only sets the dates, because the background thread below already computes
                // the opening figures, unless it restores another range than position 0. Later
                // selections recompute and redisplay them.
                if (!blnStart || pos != 0) {
                    Refresh();
                    loadData();
                }

                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        loadSpinners();

        // Created on the UI thread, so handleMessage runs there and may touch the views, which the
        // loader thread must not.
        myHandler = new Handler() {
            public void handleMessage(Message msg) {
                loadData();
                // The report becomes visible only after the figures are filled in; readyForExport
                // checks this progress bar.
                llProgressBar.setVisibility(View.GONE);
                llReport.setVisibility(View.VISIBLE);
            }
        };

        Thread t=new Thread(){
            public void run(){

                // Mutates the shared startDate in place to day 1 of the current month, keeping the
                // current time of day.
                startDate.setDate(1);
                try {

                    // Any exception is swallowed and the message is still sent, so the progress
                    // bar is hidden and loadData builds a Stats itself if none exists.
                    stats = new Stats(context, startDate, endDate);
                } catch (Exception e){

                }
                Message msg=new Message();
                myHandler.sendMessage(msg);

            }
        };
        t.start();

        return view;

    }

    /**
     * True once the loader's message has hidden the progress bar. If the views are not bound yet,
     * the null access throws and is reported as not ready.
     */
    public Boolean readyForExport(){

        try {
            return llProgressBar.getVisibility() == View.GONE;
        } catch(Exception ex){

            return false;
        }



    }

    /**
     * Cleared after the spinner's first selection callback; see the listener in onCreateView.
     */
    Boolean blnStart = true;

    /**
     * Maps a spinner position to a date range and updates the label. Positions 4 and 10 only open
     * pickers here, and their listeners later set the range and recompute. Other positions set
     * both dates at once and leave recomputation to the caller.
     */
    public void setDates(int pos)
    {
        switch (pos)
        {
            case 0:
                //This Month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();

                break;
            case 1:
                //This Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Rounds the zero-based month down to the first month of its quarter. For example,
                // May is month 4, and 4 - 4 % 3 = 3, which is April.
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3);
                endDate = new Date();

                break;
            case 2:
                //This Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();

                break;
            case 3:
                //All Time
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();

                break;
            case 4:
                //custom range start

                date = new Date();

                // show returns at once, so endDate is set to now and the label is updated before
                // the user has picked a start.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));

                endDate = new Date();

                break;
            case 5:
                //Last Month
                startDate = new Date();
                startDate.setDate(1);

                // Moves back from the first of this month. The end is one month past that start,
                // minus one day, so the range covers the whole previous month.
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);

                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);

                break;

            case 6:
                //Last Quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3);

                // Moves back one quarter from the current quarter's first day. In May the start
                // goes from April back to January, and the end, one day before three months later,
                // is the last day of March.
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);

                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1);

                break;

            case 7:
                //Last Year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // Date years count from 1900, so subtracting 1 moves to the previous calendar
                // year.
                startDate.setYear(startDate.getYear() - 1);

                endDate = new Date();
                // The month is set to December before the day so that setDate(31) is always valid.
                // Setting 31 first in a 30-day month would roll over into the next month.
                endDate.setMonth(11);
                endDate.setDate(31);
                // Copies the already-decremented year from startDate, so the range ends on the
                // last day of last year.
                endDate.setYear(startDate.getYear());

                break;

            case 8:
                //Last 30 days
                startDate = new Date();

                //Calculate start date (Last 30 days)
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();

                break;
            case 9:
                //Last 12 months
                startDate = new Date();

                //Calculate start date (Last 12 months)
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();

                break;
            case 10:
                //Custom Range (Dual Pickers)

                date = new Date();


                String strStartTitle = context.getResources().getString(R.string.report_comparison_startdate);
                String strEndTitle = context.getResources().getString(R.string.report_comparison_enddate);

                // Unlike case 4, endDate keeps its previous value until the end picker's listener
                // sets it.
                displayDualDatePickerDialog(strStartTitle, strEndTitle);

                break;
        }

        // For the picker cases this shows the range before the user has chosen; the listeners
        // update it afterwards.
        setDateLabels();
    }

    public void loadSpinners(){

        // Spinner positions follow the order of date_range_array, and the switch in setDates
        // relies on that order.
        ArrayAdapter<CharSequence> spnAdapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        spnAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(spnAdapter);
    }

    /**
     * Used for position 4; the picked date becomes startDate through mStartDateSetListener.
     */
    public void displayStartDatePickerDialog(String strTitle) {
        DatePickerDialog datePickerDialog;

        //Add the 1900 offset unless getYear() already returned a full year

        if (date.getYear() <=(1900))

            datePickerDialog = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());

        else

            datePickerDialog = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        // Set Dialog Title
        datePickerDialog.setTitle(strTitle);

        datePickerDialog.show();
    }

    /**
     * Opened only after the first pick of a dual range; the picked date becomes endDate through
     * mEndDateSetListener.
     */
    public void displayEndDatePickerDialog(String strTitle) {
        DatePickerDialog datePickerDialog;

        if (date.getYear() <=(1900))
            datePickerDialog = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            datePickerDialog = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        // Set Dialog Title
        datePickerDialog.setTitle(strTitle);

        datePickerDialog.show();
    }

    //Custom Range end date
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {


            // The picker gives a full year, so 1900 is subtracted to fit Date's year field.
            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Cloned so that later edits to date do not change endDate. The time is pushed to
            // 23:59:59 so the range reaches the end of the picked day.
            endDate = (Date) date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            setDateLabels();

            // Recomputes before redisplaying so the views show the new range's figures.
            Refresh();
            loadData();

        }
    };

    //Custom Range start date
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Cloned for the same reason; startDate keeps the time of day from when date was
            // created.
            startDate = (Date) date.clone();

            setDateLabels();

            Refresh();
            loadData();

        }
    };

    public void setDateLabels(){

        String strDates = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());

        lblDateRange.setText(strDates);

    }

    /**
     * Opens the start picker for a dual range. Its listener then opens the end picker with the
     * title saved in strTitle2.
     */
    public void displayDualDatePickerDialog(String startTitle, String endTitle) {
        DatePickerDialog datePickerDialog;

        blnInit = true;

        if (startDate.getYear() <=(1900))

            datePickerDialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());

        else

            datePickerDialog = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());

        // Set Dialog Title
        datePickerDialog.setTitle(startTitle);
        strTitle2 = endTitle;

        datePickerDialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            startDate = (Date) date.clone();

            // After storing the start, date is reset to now so the end picker opens on today's
            // date.
            date = new Date();

            // Guarded by blnInit so a repeated callback cannot open a second end picker. No
            // recompute happens here; mEndDateSetListener does it once the end is chosen.
            if (blnInit) {
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    /**
     * Asks Stats to recompute each of the eight figures for the current startDate and endDate.
     * loadData reads the results back, so Refresh must run first whenever the range or vehicle
     * changes.
     */
    private void Refresh(){

        if (stats==null)
            stats = new Stats(context, startDate, endDate);

        stats.LargestFillup(context, startDate, endDate);
        stats.SmallestFillup(context, startDate, endDate);
        stats.LargestFuelBill(context, startDate, endDate);
        stats.SmallestFuelBill(context, startDate, endDate);
        stats.LowestPrice(context, startDate, endDate);
        stats.HighestPrice(context, startDate, endDate);
        stats.BestFuelEconomy(context, startDate, endDate);
        stats.WorstFuelEconomy(context, startDate, endDate);
    }
    private void loadData(){

        try {

            // Sets the action bar title to the current vehicle. Any failure, such as a host
            // activity that is not MainMenu, is ignored so the figures still load.
            MainMenu mainMenu = (MainMenu) getActivity();
            mainMenu.actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
        }catch (Exception ex){

        }


        if (stats==null)
            stats = new Stats(context, startDate, endDate);

        // Shows the values as stored in Stats; this method only reads and never recomputes.
        txtLargestFillup.setText(stats.largestFillup);
        txtSmallestFillup.setText(stats.smallestFillup);
        txtHighestFuelBill.setText(stats.largestFuelBill);
        txtSmallestFuelBill.setText(stats.smallestFuelBill);
        txtBestFuelPrice.setText(stats.lowestPrice);
        txtWorstFuelPrice.setText(stats.highestPrice);
        txtBestFuelConsumption.setText(stats.bestFuelEconomy);
        txtWorstFuelConsumption.setText(stats.worstFuelEconomy);
    }

    /**
     * Public entry used when the vehicle changes, including by this fragment's own vehicle dialog.
     */
    public void RefreshReport(){

        Refresh();
        loadData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

        Log.v("Menu Options", "Inflated");
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_report, menu);

        // This report's menu hides the settings and about items.
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.v("Options", "Selected");

        if (item.getItemId() == R.id.menu_vehicle) {

            Log.v("Option Selected", "Select Car");

            // Returning false leaves the item to other handlers when the reports screen is not the
            // one shown.
            if (((MainMenu) getActivity()).fragId != Utilities.FRAGMENT_REPORTS)
                return false;

            selectCarDialog();

        } else if (item.getItemId() == R.id.menu_share) {

            // On Android 6.0 and later the storage permission is checked at run time. If it is
            // missing, the request is made and this tap ends without exporting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    } else {

                        // No explanation needed, we can request the permission.

                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    }
                    return true;
                }
            }

            // Until the loader has finished, the share item does nothing. Once it is ready, the
            // index chosen in the list is passed to Export as the export type.
            if (readyForExport()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.export_format).setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Export(which);
                    }
                });

                builder.show();
            }
        } else if (item.getItemId() == android.R.id.home) {

            Intent intReports = new Intent(getActivity(), MainMenu.class);
            // Clears activities above MainMenu so home returns to it rather than stacking a new
            // one.
            intReports.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intReports);

        }

        return true;
    }


    private void Export(int exportType){

        new PDFExport(getActivity());
        new CSVExport(getActivity());

        Intent intShare = new Intent(android.content.Intent.ACTION_SEND);
        intShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Report_Pager pager = (Report_Pager) getParentFragment();
        // The parent pager's adapter writes the file for this report type and returns its path.
        String path = pager.adapter.Export(Constants.REPORT_STATS, exportType);
        // An empty path means the export failed, so nothing is offered to share.
        if (path.equals("")) {
            return;
        }

        File fileWithinMyDir = new File(path);

        // Shares the file as a file URI with a text/plain type through a chooser.
        intShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileWithinMyDir));
        intShare.setType("text/plain");

        Log.v("File URI", fileWithinMyDir.getPath());

        startActivity(Intent.createChooser(intShare, getResources().getString(R.string.pdf_share_using)));

    }

    //SELECT CAR DIALOG
    public void selectCarDialog(){

        // Lists the vehicles. On a pick it stores that vehicle as the default and refreshes this
        // report and two others.
        final Dialog dialog=new Dialog(getActivity());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        Log.v("Select Car Dialog", "true");

        ListView lstVehicles=(ListView) dialog.findViewById(R.id.lstVehicles);
        lstVehicles.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));

        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                //Get the vehicle id from its label, trim it and store it as the default car
                TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);

                Cars car = new Cars(getActivity());

                settings.getInt("DefaultCarId", car.vehicles[0].intVehicleId);


                SharedPreferences.Editor editor = settings.edit();

                // The id text is trimmed and parsed as an int; a label that is not a number would
                // throw NumberFormatException.
                editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                // commit writes synchronously, before the refreshes below run.
                editor.commit();

                // This report is refreshed directly. The averages and expenses reports are fetched
                // from MainMenu's reports pager adapter and refreshed too.
                RefreshReport();

                ((Report_Averages)((MainMenu) getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_AVERAGES)).RefreshReport();
                ((Report_Expenses_Telerik)((MainMenu) getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_EXPENSES)).RefreshReport();

                // Dismissed only after all three reports are refreshed.
                dialog.dismiss();

            }
        });

        Log.v("Show Car List", "Show Car List");

        dialog.show();
    }
}
