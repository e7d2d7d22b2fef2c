/*
 * Shows a vehicle's fuel and expense totals for a chosen date range, with export and vehicle
 * switching from the options menu. onCreateView wires the views and a date-range spinner, then
 * starts a background thread that builds a Stats object for the current month. A main-thread
 * Handler copies the results into the text views and swaps the progress bar for the report. After
 * that, each range change goes through setDates (or the date-picker listeners), then Refresh
 * recomputes totals into stats and loadData copies them to the screen. startDate, endDate and
 * stats are fields shared by all of these paths.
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

@SuppressWarnings("deprecation")
public class Report_Totals extends Fragment {

    View view;
    /**
     * Base context of the host activity, used for Stats queries, resources and the spinner
     * adapter.
     */
    Context context;

    /**
     * Visible until the loader thread finishes; readyForExport treats its GONE state as the signal
     * that totals are loaded.
     */
    LinearLayout llProgressBar;
    LinearLayout llReport;
    /**
     * Holds the computed totals as fields that loadData reads; it is assigned by the constructor,
     * by the loader thread, or by Refresh when still null.
     */
    Stats stats;
    Handler myHandler;

    // Text boxes
    TextView txtTotalDistance;
    TextView txtTotalFuel;
    TextView txtTotalCost;
    TextView txtTotalFillups;
    TextView txtTotalAccessory;
    TextView txtTotalFines;
    TextView txtTotalInsurance;
    TextView txtTotalLicense;
    TextView txtTotalMaintenance;
    TextView txtTotalParking;
    TextView txtTotalRegistration;
    TextView txtTotalOther;

    /**
     * Scratch date shared by all three date-picker dialogs; each listener writes the picked day
     * into it before copying it into startDate or endDate.
     */
    Date date;
    /**
     * Current report range, read by Refresh and setDateLabels; setDates and the picker listeners
     * replace these objects rather than editing them in place.
     */
    Date startDate;
    Date endDate;

    Boolean blnInit = true; // Used on dual date picker initialization
    Boolean blnStart = true; // This is to flag whether the activity is starting

    TextView lblDateRange;
    Spinner spnDateRange;

    SharedPreferences settings;

    /**
     * Keeps the end-picker title between displayDualDatePickerDialog and the listener that opens
     * the second picker.
     */
    String strTitle2;

    /**
     * Request code passed with the storage permission request from the share menu item.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;


    public Report_Totals() {

    }

    /**
     * The loader thread started in onCreateView assigns a fresh Stats when it finishes, so a
     * passed-in object is used only until then.
     */
    public Report_Totals(Stats _stats) {
        // Allows the stats object to be passed in
        stats = _stats;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.report_totals, container, false);
        context = getActivity().getBaseContext();

        setHasOptionsMenu(true);

        // Both start as the current moment; the loader thread later moves startDate back to day 1
        // of this month.
        startDate = new Date();
        endDate = new Date();

        llProgressBar = (LinearLayout) view.findViewById(R.id.llProgressBar);
        llReport = (LinearLayout) view.findViewById(R.id.llReport);

        txtTotalDistance = (TextView) view.findViewById(R.id.txtTotalDistance);
        txtTotalFuel = (TextView) view.findViewById(R.id.txtTotalFuel);
        txtTotalCost = (TextView) view.findViewById(R.id.txtTotalCost);
        txtTotalFillups = (TextView) view.findViewById(R.id.txtTotalFillups);
        txtTotalAccessory = (TextView) view.findViewById(R.id.txtTotalAccessory);
        txtTotalFines = (TextView) view.findViewById(R.id.txtTotalFines);
        txtTotalInsurance = (TextView) view.findViewById(R.id.txtTotalInsurance);
        txtTotalLicense = (TextView) view.findViewById(R.id.txtTotalLicense);
        txtTotalMaintenance = (TextView) view.findViewById(R.id.txtTotalMaintenance);
        txtTotalParking = (TextView) view.findViewById(R.id.txtTotalParking);
        txtTotalRegistration = (TextView) view.findViewById(R.id.txtTotalRegistration);
        txtTotalOther = (TextView) view.findViewById(R.id.txtTotalOther);
        lblDateRange = (TextView) view.findViewById(R.id.lblDateRange);

        spnDateRange = (Spinner) view.findViewById(R.id.spnDateRange);
        spnDateRange.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

                // Position indexes the switch in setDates, so a selection updates the range before
                // any refresh.
                setDates(position);

                // Don't refresh the report the first time the spinner is loaded, unless it restores
                // another range than the loader thread's "This Month"
                if (!blnStart || position != 0) {
                    Refresh();
                    loadData();
                }
                // Cleared after the first callback, so every later selection, including a
                // reselection of This Month, refreshes the totals.
                blnStart = false;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Setting the adapter leads to the spinner's first onItemSelected callback, which is the
        // one blnStart filters out.
        loadSpinners();



        // Created on the UI thread in onCreateView, so handleMessage runs there and may touch the
        // views that the worker thread must not.
        myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                loadData();

                llProgressBar.setVisibility(view.GONE);
                llReport.setVisibility(view.VISIBLE);

            }
        };

        // Builds the initial Stats off the UI thread so the query does not block view creation;
        // the progress bar stays visible meanwhile.
        Thread t = new Thread() {
            public void run() {

                // Edits the startDate object in place, giving the first day of the current month
                // with the current time of day.
                startDate.setDate(1);
                stats = new Stats(context, startDate, endDate);

                // The message carries no data; its arrival alone tells the handler that stats is
                // ready.
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }

        };

        t.start();

        return view;
    }

    /**
     * Returns false while loading, and also when the check throws, for example if llProgressBar
     * has not been assigned yet because the view was never created.
     */
    public Boolean readyForExport() {
        try {
            if (llProgressBar.getVisibility() == view.GONE)
                return true;

            return false;

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * pos is the spinner position; cases 0 to 10 must match the order of entries in
     * R.array.date_range_array, and any other value leaves the range unchanged.
     */
    public void setDates(int pos) {
        switch (pos) {

            case 0: // This Month
                // Range runs from day 1 of this month, at the current time of day, up to now.
                startDate = new Date();
                startDate.setDate(1);
                endDate = new Date();
                break;

            case 1: // This Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Rounds the zero-based month down to the first month of its quarter, for example
                // August (7) becomes 7 - 7 % 3 = 6, July; day 1 is set first so a day such as the
                // 31st cannot roll the new month over.
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3);
                endDate = new Date();
                break;

            case 2: // This Year
                startDate = new Date();
                // Day is set to 1 before the month so a date like the 31st does not overflow when
                // the month changes to January.
                startDate.setDate(1);
                startDate.setMonth(0);
                endDate = new Date();
                break;

            case 3: // All Time
                // The start comes from Utilities.getEarlierDate for the current context; the end
                // is now.
                startDate = Utilities.getEarlierDate(context);
                endDate = new Date();
                break;

            case 4:
                // Show Start Date Picker
                date = new Date();
                // The start stays as it was until the user picks a day in the dialog;
                // mStartDateSetListener then sets it and refreshes.
                displayStartDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate));
                endDate = new Date();
                break;

            case 5: // Last Month
                // The end date is derived from the computed startDate, one month later and then
                // one day back.
                startDate = new Date();
                startDate.setDate(1);
                startDate = CalendarUtil.addMonthsToDate(startDate, -1);
                endDate = new Date();
                endDate.setDate(1);
                endDate = CalendarUtil.addMonthsToDate(startDate, 1); // Add one
                // month to
                // get the
                // end date
                endDate = CalendarUtil.addDaysToDate(endDate, -1); // Subtract
                // one day
                // so we get
                // the last
                // day of the
                // previous
                // month
                break;

            case 6: // Last Quarter
                startDate = new Date();
                startDate.setDate(1);
                // Same quarter rounding as case 1, for example February (1) gives January (0); the
                // start is then moved back three months and the end is three months after that
                // minus one day.
                startDate.setMonth(startDate.getMonth() - startDate.getMonth() % 3); // This
                // gets
                // the
                // first
                // month
                // of
                // the
                // current
                // quarter
                startDate = CalendarUtil.addMonthsToDate(startDate, -3);
                endDate = CalendarUtil.addMonthsToDate(startDate, 3); // Add
                // three
                // months
                // to
                // get
                // the
                // end
                // date
                endDate = CalendarUtil.addDaysToDate(endDate, -1); // Subtract
                // one
                // day
                // so
                // we
                // get
                // the
                // last
                // day
                // of
                // the
                // last
                // month
                // of
                // the
                // quarter
                break;

            case 7: // Last Year

                // Start is January 1 of the previous year; getYear and setYear both work in years
                // counted from 1900, so subtracting 1 moves back exactly one year.
                startDate = new Date();
                startDate.setDate(1);
                startDate.setMonth(0);
                startDate.setYear(startDate.getYear() - 1);
                endDate = new Date();
                // December is set before day 31 so the day cannot roll over in a shorter month;
                // the year is copied from startDate last.
                endDate.setMonth(11); // Dec
                endDate.setDate(31);
                endDate.setYear(startDate.getYear());

                break;

            case 8: // Last 30 Days

                startDate = new Date();
                // Moves back 30 days from the current moment, keeping the time of day.
                startDate = CalendarUtil.addDaysToDate(startDate, -30);
                endDate = new Date();

                break;

            case 9: // Last 12 Months
                startDate = new Date();
                startDate = CalendarUtil.addMonthsToDate(startDate, -12);
                endDate = new Date();
                break;

            case 10: // Date Range
                // Neither bound is set here; both come from the chained picker listeners, which
                // refresh only after the end day is chosen.
                date = new Date();
                // Start and end pickers are chained. mDateSetDualListener opens the end picker,
                // and mEndDateSetListener refreshes.
                displayDualDatePickerDialog(context.getResources().getString(R.string.report_comparison_startdate),
                        context.getResources().getString(R.string.report_comparison_enddate));
                break;

            default:
                break;
        }
        // For the picker cases this shows the range as it stands before the dialogs return; the
        // listeners update the label again.
        setDateLabels();
    }

    public void loadSpinners() {

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(context, R.array.date_range_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnDateRange.setAdapter(adapter);
    }

    // Start Date Picker Dialog
    public void displayStartDatePickerDialog(String strTitle) {

        DatePickerDialog datePicker;
        // Date.getYear is counted from 1900, so for normal dates this branch runs and adds 1900 to
        // give the full year DatePickerDialog expects.
        if (date.getYear() <= 1900) {
            datePicker = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePicker = new DatePickerDialog(getActivity(), mStartDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datePicker.setTitle(strTitle);
        datePicker.show();
    }

    public void displayEndDatePickerDialog(String strTitle) {

        DatePickerDialog datePicker;
        if (date.getYear() <= 1900) {
            datePicker = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePicker = new DatePickerDialog(getActivity(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datePicker.setTitle(strTitle);
        datePicker.show();
    }

    /**
     * Completes both the single end pick and the dual-picker chain, so it is the step that
     * refreshes the report for a custom range.
     */
    private DatePickerDialog.OnDateSetListener mEndDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // The dialog reports a full year, while Date.setYear takes years counted from 1900.
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            // Cloned so that later writes to the shared date field do not move endDate.
            endDate = (Date) date.clone();
            // Set to 23:59:59 so the whole chosen day falls inside the range.
            endDate.setHours(23);
            endDate.setMinutes(59);
            endDate.setSeconds(59);

            setDateLabels();
            Refresh();
            loadData();
        }
    };

    // Sets the date range label from the start and end dates
    public void setDateLabels() {
        String strDateRange = "";

        strDateRange = Utilities.convertEpochToFormattedDate2(startDate.getTime()) + " - "
                + Utilities.convertEpochToFormattedDate2(endDate.getTime());

        lblDateRange.setText(strDateRange);

    }

    /**
     * Used by spinner case 4; the start is set to midnight of the chosen day and the report
     * refreshes at once.
     */
    private DatePickerDialog.OnDateSetListener mStartDateSetListener = new DatePickerDialog.OnDateSetListener() {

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
            loadData();
        }
    };

    /**
     * Resets blnInit so the first date chosen in this session opens the end picker.
     */
    public void displayDualDatePickerDialog(String strTitle1, String _strTitle2) {

        blnInit = true;
        DatePickerDialog datePicker;

        // The branch is chosen from startDate's year, while the initial values come from date.
        if (startDate.getYear() <= 1900) {
            datePicker = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(),
                    date.getDate());
        } else {
            datePicker = new DatePickerDialog(getActivity(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datePicker.setTitle(strTitle1);
        // Stored for mDateSetDualListener, which passes it to the end picker.
        strTitle2 = _strTitle2;
        datePicker.show();

    }

    /**
     * Sets the start bound only; the report is not refreshed until mEndDateSetListener runs.
     */
    private DatePickerDialog.OnDateSetListener mDateSetDualListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            date.setYear(year - 1900);
            date.setMonth(monthOfYear);
            date.setDate(dayOfMonth);

            startDate = (Date) date.clone();
            startDate.setHours(0);
            startDate.setMinutes(0);
            startDate.setSeconds(0);

            // Reset to now so the end picker opens on the current day rather than the chosen start
            // day.
            date = new Date();

            // blnInit is cleared here and set only in displayDualDatePickerDialog, so the end
            // picker opens at most once per dual session.
            if (blnInit == true) {
                blnInit = false;
                displayEndDatePickerDialog(strTitle2);
            }
        }
    };

    /**
     * Public entry used after the vehicle changes, for example from selectCarDialog.
     */
    public void RefreshReport() {
        Refresh();
        loadData();
    }

    /**
     * Recomputes every total for startDate to endDate into the stats object; loadData must follow
     * to show the results.
     */
    private void Refresh() {

        ((MainMenu) getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

        // Covers a refresh that runs before the loader thread has assigned stats.
        if (stats == null) {
            stats = new Stats();
        }
        stats.TotalDistance(context, startDate, endDate, false);
        stats.TotalFuel(context, startDate, endDate, false);
        stats.TotalFuelCost(context, startDate, endDate, false);
        stats.NumberOfFillups(context, startDate, endDate);
        stats.TotalCostTypes(context, startDate, endDate, Cost.ACCESSORIES, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.FINES, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.INSURANCE, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.LICENSE, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.MAINTENANCE, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.PARKING, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.REGISTRATION, false);
        stats.TotalCostTypes(context, startDate, endDate, Cost.OTHER, false);
    }

    /**
     * Reads the total fields of stats, so it must run after Refresh or after the loader thread has
     * built stats.
     */
    private void loadData() {

        // Fuel
        txtTotalDistance.setText(stats.totalDistance);
        txtTotalFuel.setText(stats.totalFuel);
        txtTotalCost.setText(stats.totalFuelCost);
        txtTotalFillups.setText(stats.numberOfFillups);

        // Expenses
        txtTotalAccessory.setText(stats.totalAccessories);
        txtTotalFines.setText(stats.totalFines);
        txtTotalInsurance.setText(stats.totalInsurance);
        txtTotalLicense.setText(stats.totalLicense);
        txtTotalMaintenance.setText(stats.totalMaintenance);
        txtTotalParking.setText(stats.totalParking);
        txtTotalRegistration.setText(stats.totalRegistration);
        txtTotalOther.setText(stats.totalOther);

    }

    /**
     * Inflates the shared report menu and hides the settings and about entries.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        Log.v("Menu Options", "Inflated");
        inflater.inflate(R.menu.menu_report, menu);

        // Hide unused menu items
        MenuItem settings = menu.findItem(R.id.menu_settings);
        settings.setVisible(false);

        MenuItem about = menu.findItem(R.id.menu_about);
        about.setVisible(false);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Options", "Selected");

        if (item.getItemId() == R.id.menu_vehicle) {
            Log.v("Option Selected", "Select Car");

            // The vehicle item only acts while the reports fragment is shown; otherwise false lets
            // other handlers process the click.
            if (((MainMenu) getActivity()).fragId == Utilities.FRAGMENT_REPORTS) {
                    selectCarDialog();
            } else
                return false;
        } else if (item.getItemId() == R.id.menu_share) {

            // Runtime permissions apply only from API 23. The request is asynchronous, so a click
            // without the permission only asks for it, and the export dialog waits for the next.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Check if we have write permission
                int permission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                        );
                    } else {
                        ActivityCompat.requestPermissions(
                                getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                        );
                    }
                    return true;
                }
            }

                // No dialog opens while the totals are still loading.
                if (readyForExport()) {
                    // Show dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(R.string.export_format).setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            // which is the index of the chosen entry in R.array.export_types,
                            // passed on as the export type.
                            Export(which);

                        }
                    });

                    builder.show();
                }

        } else if (item.getItemId() == android.R.id.home) {
            // Return to main menu
            Intent intent;
            intent = new Intent(getActivity(), MainMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        return true;
    }

    /**
     * Writes the export through the parent pager's adapter and offers the resulting file to a
     * share chooser.
     */
    private void Export(int type){

        // Initialize Export objects
        new PDFExport(getActivity());
        new CSVExport(getActivity());


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Create the file object
        Report_Pager pager = (Report_Pager)getParentFragment();
        // Returns the path of the written file, with an empty string meaning the export did not
        // produce one.
        String strExportFileName = pager.adapter.Export(Constants.REPORT_TOTALS, type);
        // An empty path means the export failed, so nothing is offered to share.
        if (strExportFileName.equals("")) {
            return;
        }

        File file = new File(strExportFileName);

        // Attach file to message
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("text/plain");

        Log.v("File URI", file.getPath());

        // Show prompt for action to take with file
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.pdf_share_using)));
    }

    /**
     * Lists the vehicles in a dialog; picking one stores it as the default vehicle and refreshes
     * the totals and averages reports.
     */
    public void selectCarDialog() {

        final Dialog dialogVehicle = new Dialog(getActivity());
        dialogVehicle.setContentView(R.layout.vehicle_list);
        dialogVehicle.setTitle(getResources().getString(R.string.vehicle_select));
        dialogVehicle.setCancelable(true);

        Log.v("Select Car Dialog", "true");

        // Vehicle List
        final ListView listVehicle;
        listVehicle = (ListView) dialogVehicle.findViewById(R.id.lstVehicles);
        listVehicle.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));

        listVehicle.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The vehicle id is read back from the row's hidden text, so each row layout must
                // contain txtVehicleId holding a whole number, or Integer.valueOf throws.
                TextView txtId = (TextView) view.findViewById(R.id.txtVehicleId);

                // Store new default vehicle id
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), 0);

                // Get car preferences
                Cars cars = new Cars(getActivity());
                settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);

                SharedPreferences.Editor editor = settings.edit();
                // commit writes synchronously, so the new id is stored before the refreshes below
                // run.
                editor.putInt("DefaultCarId", Integer.valueOf(txtId.getText().toString().trim()));
                editor.commit();

                // Refresh the report
                RefreshReport();
                ((Report_Averages)((MainMenu)getActivity()).reportsFragment.adapter.getItem(Constants.REPORT_AVERAGES)).RefreshReport();

                // Close the dialog
                dialogVehicle.dismiss();
            }
        });

        Log.v("Show Car List", "Show Car List");
        dialogVehicle.show();
    }
}
