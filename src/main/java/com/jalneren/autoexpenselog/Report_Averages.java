/*
 * Shows a vehicle's expense averages for a chosen date range inside the reports pager.
 * onCreateView binds the views, fills the range spinner and starts a background thread that runs
 * Refresh for the current month. A Handler on the UI thread then calls loadData and swaps the
 * progress bar for the report. Later range changes go from the spinner to setDates, Refresh and
 * loadData; the custom ranges go through date picker listeners that share the scratch field date
 * and then do the same. startDate, endDate and stats are shared by every path, and the options
 * menu adds vehicle switching and export through the parent pager.
 */
package com.jalneren.autoexpenselog;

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
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

import java.io.File;
import java.util.Date;

public class Report_Averages extends Fragment {

    /**
     * Base context of the hosting activity, taken in onCreateView and passed to every Stats and
     * Utilities query; it is null until then.
     */
    Context context;

    /**
     * llReport holds the figures and llProgressBar covers them until the first load;
     * readyForExport treats a GONE progress bar as loaded.
     */
    LinearLayout llReport;
    LinearLayout llProgressBar;

    /**
     * One label per figure; loadData copies the matching Stats field into each.
     */
    TextView txtAvgDistance;
    TextView txtAvgFuel;
    TextView txtAvgCost;
    TextView txtAvgAccessory;
    TextView txtAvgFines;
    TextView txtAvgInsurance;
    TextView txtAvgLicense;
    TextView txtAvgMaintenance;
    TextView txtAvgParking;
    TextView txtAvgRegistration;
    TextView txtAvgOther;

    /**
     * True while a dual start and end pick is under way and the end picker has not been opened;
     * displayDualDatePickerDialog sets it and mDateSetDualListener clears it.
     */
    Boolean blnInit = true;
    /**
     * True until the first spinner selection. That first call only sets the dates when it is "This
     * month", because the background thread loads that range.
     */
    Boolean blnStart = true;

    /**
     * Created on the UI thread in onCreateView, so handleMessage runs there and may touch views,
     * which the background thread must not.
     */
    Handler myHandler;

    SharedPreferences settings;

    /**
     * Variables for Date Range spinner
     */
    Date startDate;
    Date endDate;
    /**
     * Scratch date shared by the pickers: set to today before a picker opens, then overwritten
     * with the picked day by that picker's listener.
     */
    Date date;

    TextView lblDateRange;

    Spinner spnDateRange;

    /**
     * Created on first use by Refresh or loadData and then reused, so each Refresh recomputes into
     * the same object.
     */
    Stats stats;

    View view;

    /**
     * Title kept for the end picker that mDateSetDualListener opens once the start date is picked.
     */
    String strTitle2;

    /**
     * Request code passed to requestPermissions; nothing here assigns it, so it holds the int
     * default of 0.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState){

        view = inflater.inflate(R.layout.report_averages, container, false);

        context = getActivity().getBaseContext();

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called on this
        // fragment.
        setHasOptionsMenu(true);

        // Both start as now; the background thread then moves startDate to the 1st, giving this
        // month so far.
        startDate = new Date();
        endDate = new Date();

        llProgressBar = (LinearLayout)view.findViewById(R.id.llProgressBar);
        llReport = (LinearLayout)view.findViewById(R.id.llReport);

        txtAvgDistance = (TextView)view.findViewById(R.id.txtAvgDistance);
        txtAvgFuel = (TextView)view.findViewById(R.id.txtAvgFuel);
        txtAvgCost = (TextView)view.findViewById(R.id.txtAvgCost);
        txtAvgAccessory = (TextView)view.findViewById(R.id.txtAvgAccessory);
        txtAvgFines = (TextView)view.findViewById(R.id.txtAvgFines);
        txtAvgInsurance = (TextView)view.findViewById(R.id.txtAvgInsurance);
        txtAvgLicense = (TextView)view.findViewById(R.id.txtAvgLicense);
        txtAvgMaintenance = (TextView)view.findViewById(R.id.txtAvgMaintenance);
        txtAvgParking = (TextView)view.findViewById(R.id.txtAvgParking);
        txtAvgRegistration = (TextView)view.findViewById(R.id.txtAvgRegistration);
        txtAvgOther = (TextView)view.findViewById(R.id.txtAvgOther);

        lblDateRange = (TextView)view.findViewById(R.id.lblDateRange);

        spnDateRange = (Spinner)view.findViewById(R.id.spnDateRange);

        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // A Spinner fires onItemSelected once when its adapter is first laid out. blnStart
                // stops that call from querying twice, unless it restores another range than the
                // background thread's "This month".
                setDates(position);

                // On the first call with position 0, blnStart is true and position is 0, so
                // nothing is queried. A restored position such as 3, or any later pick, runs
                // Refresh and then loadData.
                if (!blnStart || position != 0){
                    Refresh();
                    loadData();
                }

                blnStart = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing
            }
        });

        // Called after the listener is attached, so the first selection the adapter causes reaches
        // it.
        loadSpinners();

        myHandler = new Handler(){
            @Override
            public void handleMessage(Message msg){
                // Runs after the thread's Refresh, so the labels show this month's figures, and
                // the report is revealed only once they are set.
                Report_Averages.this.loadData();
                Report_Averages.this.llProgressBar.setVisibility(View.GONE);
                Report_Averages.this.llReport.setVisibility(View.VISIBLE);
            }
        };
        // The Stats queries run off the UI thread so the progress bar can show meanwhile.
        Thread background = new Thread(){
            public void run(){
                // startDate and endDate are both now, so moving the start to the 1st gives the 1st
                // of this month up to now.
                startDate.setDate(1);

                // Refresh computes the averages for this month. If it throws, the figures it had
                // not reached yet stay empty.
                try{
                    Refresh();
                }
                catch(Exception ex){
                    // Do nothing
                }

                // The empty message only signals completion; handleMessage ignores its contents.
                Message message = new Message();
                myHandler.sendMessage(message);
            }
        };
        background.start();

        return view;
    }

    /**
     * Export is allowed only after the first load has hidden the progress bar; if the views are
     * not bound yet, the exception path returns false.
     */
    public Boolean readyForExport() {
        try {
            return llProgressBar.getVisibility() == View.GONE;
        }
        catch (Exception ex){
            return false;
        }
    }

    /**
     * Requeries all database tables used by the report
     */
    private void Refresh() {
        // Each call below receives the current startDate and endDate, and loadData reads the stats
        // fields afterwards, so Refresh has to run before loadData for new figures to show.
        if (stats == null) {
            stats = new Stats();
        }

        stats.TotalDistance(context, startDate, endDate, true);
        stats.TotalFuel(context, startDate, endDate, true);
        stats.TotalFuelCost(context, startDate, endDate, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.ACCESSORIES, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.FINES, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.INSURANCE, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.LICENSE, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.MAINTENANCE, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.PARKING, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.REGISTRATION, true);
        stats.TotalCostTypes(context, startDate, endDate, Cost.OTHER, true);
    }

    /**
     * Sets the dates based on the selected date range
     * @param position The list item
     */
    public void setDates(int position){
        // The positions follow the item order of date_range_array. Cases 4 and 10 open pickers
        // whose listeners finish setting the range.
        switch(position){
            case 0: // This month
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;
            case 1: // This quarter
                startDate = new Date();
                // The day is set to 1 before the month changes, so a day such as 31 cannot roll a
                // shorter month over into the next one.
                startDate.setDate(1);
                // August is month 7: 7 - 7 % 3 = 6, which is July, the first month of its quarter.
                // Months 0, 3, 6 and 9 stay as they are.
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3); // Aligns month with a quarter
                endDate = new Date();
                break;
            case 2: // Year to date
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;
            case 3: // From the earliest date
                // The start comes from Utilities.getEarlierDate for this context, and the end is
                // now.
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;
            case 4: // Custom
                // Today, so the start picker opens on the current day.
                date = new Date();
                // The picker is asynchronous. The label set after the switch shows the old start
                // date until mStartDateSetListener relabels and reloads.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;
            case 5: // Last month
                startDate = new Date();
                startDate.setDate(1);
                // One month back from the 1st of this month gives the start of last month.
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1);
                // One day before the month after startDate, so the range ends on the last day of
                // last month.
                endDate = CalendarUtil.addDaysToDate(endDate, -1);
                break;
            case 6: // Last quarter
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3); // Aligns month with the current quarter
                startDate = CalendarUtil.addMonthsToDate(startDate, -3); // Goes back a quarter
                // Three months after the earlier quarter's start is this quarter's 1st, and
                // stepping back a day ends on the earlier quarter's last day. In May (month 4),
                // start becomes 1 January and end 31 March.
                endDate = CalendarUtil.addMonthsToDate(startDate, 3);
                endDate = CalendarUtil.addDaysToDate(endDate, -1); // Shifts end date to one day before this quarter
                break;
            case 7: // Last year
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                // getYear counts years from 1900, so subtracting 1 from that offset moves one
                // calendar year back.
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                // December is set before day 31, so that day exists; the year is then copied from
                // startDate, giving 31 December of last year at the current time of day.
                endDate.setMonth(11);
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());
                break;
            case 8: // Last 30 days
                startDate = new Date();
                // Thirty days back from now, keeping the time of day; the end is now.
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();
                break;
            case 9: // Last 12 months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;
            case 10: // Custom start and end dates
                date = new Date();
                // The dual picker sets startDate and then endDate through two dialogs, so until
                // then the label set below shows the previous range.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate),
                        context.getResources().getString(R.string.report_comparison_enddate));
                break;
        }

        // Sets date labels
        setDateLabels();
    }

    /**
     * Fills the spinner from date_range_array; its item order must match the case numbers in
     * setDates.
     */
    public void loadSpinners() {
        ArrayAdapter<CharSequence> pickerArrayAdapter = ArrayAdapter.createFromResource
                (context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        pickerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(pickerArrayAdapter);
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker gives the full year while Date stores years since 1900, hence the
            // subtraction; months are 0-based in both.
            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // A copy, so later writes to the shared date do not move endDate; 23:59:59 makes the
            // picked end day count in full.
            endDate = (Date)date.clone();
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            setDateLabels();

            // Only this listener and the single start listener reload, so the dual flow reloads
            // once, after its end date is picked.
            Refresh();
            loadData();
        }
    };

    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Copied so later writes to date leave startDate alone; it keeps the time of day date
            // had when the picker opened.
            startDate = (Date)date.clone();

            setDateLabels();

            Refresh();
            loadData();
        }
    };

    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year-1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Start of the custom pair, copied so that replacing date on the next line does not
            // change it.
            startDate = (Date)date.clone();

            date = new Date(); // sets date to today

            // Only the first onDateSet after displayDualDatePickerDialog opens the end picker, so
            // a repeated callback cannot stack a second end dialog.
            if (blnInit) {
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    public void displayStartDatePickerDialog(String title) {
        DatePickerDialog datedlg;
        // Date.getYear counts from 1900, so a value up to 1900 is taken as an offset and turned
        // into the full year DatePickerDialog expects; a larger value is passed as it is.
        if (date.getYear() <= 1900) {
            datedlg =  new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else{
            datedlg =  new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datedlg.setTitle(title);
        datedlg.show();
    }

    public void displayEndDatePickerDialog(String title) {
        DatePickerDialog datedlg;
        // Same year handling as the start picker, but the picked day goes to mEndDateSetListener.
        if (date.getYear() <= 1900) {
            datedlg =  new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else{
            datedlg =  new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datedlg.setTitle(title);
        datedlg.show();
    }

    public void setDateLabels() {
        // Formats both ends with Utilities into a single "start - end" label.
        String strDate = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - " + Utilities.convertEpochToFormattedDate2(endDate.getTime());
        lblDateRange.setText(strDate);
    }

    /**
     * Opens date dialogs for two dates, the first passed in and the second follow-up end date
     * @param title The start date title
     * @param strTitle2 The end date title
     */
    public void displayDualDatePickerDialog(String title, String strTitle2) {
        // Set again on each call so that mDateSetDualListener opens the end picker once for this
        // pick.
        blnInit = true;
        DatePickerDialog datedlg;

        // The dialog itself is built from date, which case 10 of setDates has just set to today.
        if (startDate.getYear() <= 1900) {
            datedlg =  new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear()+1900, date.getMonth(), date.getDate());
        }
        else{
            datedlg =  new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datedlg.setTitle(title);
        // Stored before the dialog shows so that the listener can title the end picker.
        this.strTitle2 = strTitle2;
        datedlg.show();
    }

    private void loadData (){
        // Sets the Custom action bar title to current vehicle name. A failure here (no MainMenu, or
        // the page already gone) is ignored, so the figures below still load.
        try {
            MainMenu main = (MainMenu) getActivity();
            main.actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
        } catch (Exception ex) {}

        // stats is null here only if loadData runs before any Refresh; the constructor then
        // receives the current range.
        if (stats == null) {
            stats = new Stats(context, startDate, endDate);
        }

        // These calls touch views, so loadData must run on the UI thread, as it does from the
        // Handler, the spinner, the pickers and the vehicle dialog.
        txtAvgDistance.setText(stats.totalDistance);
        txtAvgFuel.setText(stats.totalFuel);
        txtAvgCost.setText(stats.totalFuelCost);
        txtAvgAccessory.setText(stats.totalAccessories);
        txtAvgFines.setText(stats.totalFines);
        txtAvgInsurance.setText(stats.totalInsurance);
        txtAvgLicense.setText(stats.totalLicense);
        txtAvgMaintenance.setText(stats.totalMaintenance);
        txtAvgParking.setText(stats.totalParking);
        txtAvgRegistration.setText(stats.totalRegistration);
        txtAvgOther.setText(stats.totalOther);
    }

    /**
     * Public entry used by the vehicle dialog, on this page and on the sibling report pages, to
     * requery and redisplay.
     */
    public void RefreshReport(){
        this.Refresh();
        this.loadData();
    }

    /**
     * Create the Menu Options
     * @param menu A Menu object.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        Log.v("Menu Options", "Inflated");
        inflater.inflate(R.menu.menu_report, menu);
        MenuItem menuSettings = menu.findItem(R.id.menu_settings);
        MenuItem menuAbout = menu.findItem(R.id.menu_about);
        // Settings and About from menu_report are hidden on this page.
        menuSettings.setVisible(false);
        menuAbout.setVisible(false);
    }

    /**
     * Method that handles the options from the menu
     * @param item A reference to the selected menu item
     * @return true/false is an item from the menu was selected
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.v("Options", "Selected");

        /* Menu buttons */
        if (item.getItemId() == R.id.menu_vehicle) {
            Log.v("Option Selected", "Select Car");

            // Prevent opening Vehicle Select Dialog on other Fragments
            MainMenu menu = (MainMenu) getActivity();

            // Returning false leaves the item unhandled when the reports page is not the current
            // fragment.
            if (menu.fragId != Utilities.FRAGMENT_REPORTS){
                return false;
            }

            this.selectCarDialog();
        } else if (item.getItemId() == R.id.menu_share){

            // Will have no affect for APIs of Pre-Marshmallow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Permissions Check
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // requestPermissions is asynchronous, so the export dialog below waits
                        // for the next click.
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                    else {
                        //We do not have this permission. Let's ask the user
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
            }

            // The export chooser opens only once the first load is done; before that a tap does
            // nothing.
            if (readyForExport()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The index picked from export_types is passed to Export as the file type.
                builder.setTitle(R.string.export_format)
                        .setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                Export(which);
                            }
                        });
                builder.show();
            }
        }
        else if(item.getItemId() == android.R.id.home) {
            // Handles navigation
            Intent intent = new Intent(getActivity(), MainMenu.class);
            // CLEAR_TOP returns to a MainMenu already in the task instead of stacking a new one on
            // top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Returns true for every item that reaches here, including those no branch handled.
        return true;
    }

    /**
     * Exports and shares the report
     * @param type The type of exported file
     */
    private void Export(int type){
        new PDFExport(getActivity());
        new CSVExport(getActivity());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The parent Report_Pager's adapter writes the file for this report and the chosen type
        // and returns its path.
        File file = new File(
                ((Report_Pager)getParentFragment()).adapter.Export(Constants.REPORT_AVERAGES, type)
        );
        // An empty path means the export failed, so nothing is offered to share.
        if (file.getPath().equals("")) {
            return;
        }
        // Shared as a file URI with type text/plain, whichever format was chosen.
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        share.setType("text/plain");
        Log.v("File URI", file.getPath());
        // The chooser lets the user pick the app that receives the file.
        startActivity(Intent.createChooser(share, getResources().getString(R.string.pdf_share_using)));
    }

    /**
     * Displays the Car Chooser Dialog
     */
    public void selectCarDialog(){
        final Dialog dialogCurrent = new Dialog(getActivity());
        dialogCurrent.setContentView(R.layout.vehicle_list);
        dialogCurrent.setTitle(getResources().getString(R.string.vehicle_select));
        dialogCurrent.setCancelable(true);
        Log.v("Select Car Dialog", "true");

        ListView listView = (ListView)dialogCurrent.findViewById(R.id.lstVehicles);
        // Vehicle_Adapter rows hold each vehicle's id in a txtVehicleId view, which the click
        // handler reads back.
        listView.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                TextView txtVehicleId = (TextView) view
                        .findViewById(R.id.txtVehicleId);

                settings = getActivity().getSharedPreferences(
                        Utilities.getSettingsFileName(), android.content.Context.MODE_PRIVATE);

                Cars cars = new Cars(getActivity());

                settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);

                SharedPreferences.Editor editor = settings.edit();
                // The row's id text is trimmed and parsed as an int, so non-numeric text throws
                // here; commit writes DefaultCarId before the reports requery.
                editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                editor.commit();

                // This page and the Totals and Statistics pages are all requeried so that every
                // report shows the chosen vehicle.
                Report_Averages.this.RefreshReport();
                ((Report_Totals)((MainMenu) getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_TOTALS)).RefreshReport();
                ((Report_Statistics)((MainMenu) getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_STATS)).RefreshReport();
                // Dismissed only after the refreshes, so the dialog stays up while they run.
                dialogCurrent.dismiss();
            }
        });
        Log.v("Show Car List", "Show Car List");
        dialogCurrent.show();
    }
}
