/*
 * Shows the current vehicle's fill-ups in a list and lets the user add, edit and delete them,
 * switch vehicles, and share a dated PDF or CSV export. Adds and edits open the EditFillups
 * activity through the host activity with request code ADD_FILLUP. Deletes ask for confirmation,
 * then call Refresh and ask the host's log fragment to refresh its fill-ups. Sharing runs as a
 * chain: a permission check, a format dialog that sets intExportType, a start date picker, an end
 * date picker, and then Export, which counts the entries and builds the file on a worker thread.
 * The fields startDate, endDate, date, blnInit and blnStart carry state between those steps.
 */
package com.jalneren.autoexpenselog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Fillup_Adapter;
import com.jalneren.autoexpenselog.listadapters.NewEntry_Adapter;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

import java.io.File;
import java.util.Date;

/**
 * Must be hosted by MainMenu, because several paths cast getActivity() to it and use its actionBar
 * and logFragment.
 */
public class Fillups extends Fragment {

    View vwFillups;
    FloatingActionButton btnAddNew;
    TextView txtNoEntries;
    ListView lstFillups;
    SharedPreferences settings;
    /**
     * Index chosen in the export format dialog; Export compares it with Constants.EXPORT_TYPE_PDF
     * and Constants.EXPORT_TYPE_CSV.
     */
    Integer intExportType = 0;
    /**
     * One-shot guards that displayDualDatePickerDialog resets: blnInit lets the start listener
     * open the end picker once, and blnStart lets the end listener call Export once.
     */
    Boolean blnInit = true;
    Boolean blnStart = true;
    /**
     * Report range read by Export and its worker thread; the listeners set it to the first second
     * of the picked start day and the last second of the picked end day.
     */
    Date startDate = new Date();
    Date endDate = new Date();
    /**
     * Title for the end date picker, stored when the start picker opens and used once the start
     * date has been chosen.
     */
    String strTitle2 = "";
    /**
     * Scratch date that both listeners write the picked day into; each listener then clones it
     * into startDate or endDate, and it is reset to now after the start date is set.
     */
    Date date = new Date();
    /**
     * Request code passed with the storage permission request.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vwFillups = inflater.inflate(R.layout.fillups, container, false);
        setHasOptionsMenu(true);
        btnAddNew = (FloatingActionButton) vwFillups.findViewById(R.id.btnAddNew);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No FillupId extra is sent here, unlike the edit paths below. The activity is
                // launched through the host activity, so the result returns to the activity with
                // ADD_FILLUP rather than to this fragment.
                Intent i = new Intent(getContext(), EditFillups.class);
                getActivity().startActivityForResult(i, Utilities.ADD_FILLUP);
            }
        });

        txtNoEntries = (TextView) vwFillups.findViewById(R.id.txtNoEntries);

        // Second add button in the layout, wired the same way as the floating button.
        Button btnAddFillup = (Button) vwFillups.findViewById(R.id.btnAddFillup);
        btnAddFillup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), EditFillups.class);
                getActivity().startActivityForResult(i, Utilities.ADD_FILLUP);
            }
        });

        lstFillups = (ListView) vwFillups.findViewById(R.id.lstFillups);
        lstFillups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getContext(), EditFillups.class);
                // The fill-up id is taken from the row's txtFillupId text, so that text must parse
                // as an int or parseInt throws.
                intent.putExtra("FillupId", Integer.parseInt(((TextView) view.findViewById(R.id.txtFillupId)).getText().toString()));
                getActivity().startActivityForResult(intent, Utilities.ADD_FILLUP);
            }
        });

        lstFillups.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, final View view, int i, long l) {
                // A long press opens the options from R.array.fillups_options: index 0 edits, 1
                // deletes this fill-up, and 2 deletes every fill-up of the current vehicle; any
                // other index does nothing.
                adapterView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("");
                builder.setItems(R.array.fillups_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Read from the row view captured when the long press happened, so the id
                        // matches the pressed row.
                        TextView txtFillupId = (TextView) view.findViewById(R.id.txtFillupId);

                        if (which == 0) {
                            //Edit
                            Intent intent = new Intent(getContext(), EditFillups.class);
                            intent.putExtra("FillupId", Integer.parseInt(txtFillupId.getText().toString()));
                            getActivity().startActivityForResult(intent, Utilities.ADD_FILLUP);
                        } else if (which == 1) {
                            //Delete fillup
                            deleteFillup(Integer.parseInt(txtFillupId.getText().toString()));
                        } else if (which == 2) {
                            //Delete all fillups
                            deleteAllFillups();
                        }

                    }
                });

                builder.create().show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        // Fills the list without touching the action bar title.
        Refresh(false);
        return vwFillups;
    }

    /**
     * Picker offering a new fill-up or a new cost; the tapped position is compared with
     * Constants.ENTRY_FILLUP and Constants.ENTRY_COSTS, and any tap closes the dialog.
     */
    private void displayAddEntryDialog() {
        final Dialog dialog = new Dialog(getContext());

        dialog.setContentView(R.layout.add_entry);
        dialog.setCancelable(true);

        android.widget.ListView lstAddEntries = (android.widget.ListView) dialog.findViewById(R.id.lstAddEntries);
        NewEntry_Adapter entry_Adapter = new NewEntry_Adapter(getContext(), getActivity());

        lstAddEntries.setAdapter(entry_Adapter);
        lstAddEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {

                if (position == Constants.ENTRY_FILLUP) {
                    Intent i = new Intent(getContext(), EditFillups.class);
                    getActivity().startActivityForResult(i, Utilities.ADD_FILLUP);
                }

                if (position == Constants.ENTRY_COSTS) {
                    Intent i = new Intent(getContext(), EditCosts.class);
                    getActivity().startActivityForResult(i, Utilities.ADD_COST);
                }

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    public void onStart() {
        super.onStart();

        // Reports a screen view named Fillups to the app's analytics tracker each time the
        // fragment starts.
        Tracker t = ((AutoExpenseLog) getActivity().getApplication()).getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
        t.setScreenName("Fillups");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStop() {
        super.onStop();
    }

    private void deleteFillup(final Integer intFillupId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.fillups_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete runs only after Yes; afterwards the list is rebuilt from
                        // storage and the host's log fragment is asked to refresh its fill-ups.
                        Fillup fillup = new Fillup(getContext());
                        fillup.deleteFillUp(getContext(), intFillupId);
                        Refresh(false);

                        MainMenu mainMenu = (MainMenu) getActivity();
                        mainMenu.logFragment.RefreshFillups();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No does nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.show();
    }

    private void deleteAllFillups() {
        // User has selected to delete all fillup records of the current vehicle
        // Verify they want to delete all records
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.fillups_delete_all_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Fillup fillup = new Fillup(getContext());
                        // Targets the vehicle id that Utilities reports as current, the same one
                        // Refresh lists.
                        fillup.deleteFillUpByVehicleId(getContext(), Utilities.getCurrentVehicleId(getContext()));
                        Refresh(false);

                        MainMenu mainMenu = (MainMenu) getActivity();
                        mainMenu.logFragment.RefreshFillups();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        builder.show();
    }

    public void Refresh(boolean blnUpdateActionBar) {
        // Any exception thrown while rebuilding is caught and dropped, so the previous list stays
        // on screen.
        try {
            // Builds a fresh adapter for the current vehicle on each call, so the list reflects
            // storage after edits, deletes or a vehicle change.
            Fillup_Adapter fillup_adapter = new Fillup_Adapter(getContext(), getActivity(), Utilities.getCurrentVehicleId(getContext()));
            lstFillups.setAdapter(fillup_adapter);

            // The empty-state text shows only when the adapter has no rows.
            txtNoEntries.setVisibility(fillup_adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

            // Passed as true from the vehicle dialog: the title becomes the new vehicle's name and
            // the log fragment's costs are refreshed as well.
            if (blnUpdateActionBar) {
                MainMenu activity = (MainMenu) getActivity();
                activity.actionBar.setTitle(Utilities.getCurrentVehicleName(getContext()));
                activity.logFragment.RefreshCosts();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, and any unmatched item, returns true.
        if (item.getItemId() == R.id.menu_vehicle) {
            DisplayCarsDialog();
        } else if (item.getItemId() == android.R.id.home) {
            Intent i = new Intent(getContext(), MainMenu.class);
            // CLEAR_TOP returns to an existing MainMenu by closing the activities above it, rather
            // than stacking a new copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else if (item.getItemId() == R.id.menu_share) {

            // Permission requests are asynchronous, so until it is granted the format dialog below
            // does not open; the user shares again once it is.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Below API 23 the manifest grant is enough, so this runtime check runs only on M
                // and later.
                int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

                    // The permission is requested whether or not a rationale should be shown
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                    // The request is made with getActivity(), so its result is delivered to the
                    // activity's permission callback and not to this fragment.
                    return true;
                }
            }

            // Display option to choose the report type
            AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
            builder2.setTitle(R.string.export_format)
                    .setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The format index is saved before the date pickers open, because
                            // Export reads it only after the end date has been chosen.
                            intExportType = which;
                            displayDualDatePickerDialog(getResources().getString(R.string.report_comparison_startdate),
                                    getResources().getString(R.string.report_comparison_enddate));
                        }
                    });

            builder2.show();
        }
        return true;
    }

    // Export the fillup log data
    private void Export() {
        // This indeterminate progress dialog stays up until the worker thread's message arrives,
        // or until the entry count turns out to be zero.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "",
                getResources().getString(R.string.exporting), true);
        // The worker thread fills in the share intent and the handler sends it; the intent carries
        // an attachment only when the export returned a non-empty file name.
        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.setType("text/plain");

        // Setup worker UI thread
        final Handler myHandler = new Handler() {
            // Create handleMessage function
            public void handleMessage(Message msg) {
                // Check if progress dialog is already displayed
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                // Start share intent; a failed export attaches nothing, and nothing is offered
                if (email.hasExtra(Intent.EXTRA_STREAM)) {
                    // Runs on the thread that created myHandler, which is the UI thread that
                    // delivered the end date, so starting the chooser here is allowed.
                    startActivity(Intent.createChooser(email, getResources().getString(R.string.pdf_share_using)));
                }
            }
        };

        // Create thread to build the report in the background
        Thread thread = new Thread() {
            // Reads startDate, endDate and intExportType, which the pickers set before Export
            // started this thread.
            public void run() {
                // Initialize needed classes
                PDFExport pdf = new PDFExport(getContext());
                CSVExport csv = new CSVExport(getContext());
                String strName = "";

                Log.v("Export Type", intExportType.toString());
                // Export types other than 0 or 1, or an export that failed (an empty name), attach
                // nothing.
                if (intExportType == Constants.EXPORT_TYPE_PDF) {
                    // Add PDF attachment
                    strName = pdf.ExportFillups(new Fillup(getContext()), startDate, endDate);
                    File file = new File(strName);
                    if (!strName.equals("")) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                } else if (intExportType == Constants.EXPORT_TYPE_CSV) {
                    // Add CSV attachment
                    strName = csv.ExportFillups(new Fillup(getContext()), startDate, endDate);
                    File file = new File(strName);
                    if (!strName.equals("")) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }

                // Handle after execution is complete
                final Message message = new Message();

                // An empty message is enough, because the handler only needs the signal and reads
                // the result from the shared email intent.
                myHandler.sendMessage(message);
            }
        };

        // Check for existing entries before we continue
        Fillup fillup = new Fillup(getContext());
        int intCount = 0;
        // Loads the same vehicle and range that the export will cover; when there are none, the
        // thread never starts and a toast explains why.
        Fillup[] fillups = fillup.LoadByVehicleId(Utilities.getCurrentVehicleId(getContext()), startDate, endDate);
        intCount = fillups.length;
        if (intCount > 0) {
            thread.start();
        } else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            Toast.makeText(getContext(), getResources().getString(R.string.pdf_no_entries), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the date chain by resetting both one-shot flags, so this run opens the end picker
     * once and exports once, and then shows the start picker seeded from date.
     */
    public void displayDualDatePickerDialog(String strTitle1, String strTitle2) {
        blnInit = true;
        blnStart = true;
        DatePickerDialog datePickerDialog;

        if (startDate.getYear() <= 1900) {
            datePickerDialog = new DatePickerDialog(
                    getContext(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog = new DatePickerDialog(
                    getContext(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());
        }

        datePickerDialog.setTitle(strTitle1);
        // Kept in a field because the end picker is opened later from the start listener, which
        // has no access to this parameter.
        this.strTitle2 = strTitle2;
        datePickerDialog.show();
    }

    /**
     * Called from the start listener after the start date is set, when date has just been reset to
     * now.
     */
    public void displayEndDatePickerDialog(String strTitle) {
        DatePickerDialog datePickerDialog2;
        if (date.getYear() <= 1900) {
            datePickerDialog2 = new DatePickerDialog(
                    getContext(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        } else {
            datePickerDialog2 = new DatePickerDialog(
                    getContext(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());
        }
        datePickerDialog2.setTitle(strTitle2);
        datePickerDialog2.show();
    }

    // Handles the date picker for setting end date on dual date picker
    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // Fires when the end date is picked and converts the picker's year to Date's
                // 1900-based form; for example, 2016 is stored as 116.
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Set report dates
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // Cloned so that later changes to the shared date do not alter endDate. End is
                    // set to the last second of the chosen day so fill-ups later that day fall inside
                    // the range.
                    endDate = (Date) date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);
                    // Only the first callback after displayDualDatePickerDialog exports; later
                    // callbacks update endDate but start no second export.
                    if (blnStart) {
                        blnStart = false;
                        // Generate report data
                        Export();
                    }
                }
            };

    // Handles the date picker for setting the comparison dates
    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // Uses the same 1900 offset as the end listener; months are 0-based in both
                    // the picker and Date, so monthOfYear passes through unchanged.
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // The start is set to the first second of the picked day, so fill-ups from
                    // that morning are included; the clone keeps later writes to date from
                    // changing it.
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // Resets the scratch date to now before the end picker opens, because that
                    // picker reads date for its initial value.
                    date = new Date();

                    // Only the first callback in each share run opens the end picker.
                    if (blnInit) {
                        blnInit = false;
                        // Display end date
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };

    // Open dialog to allow the user to select the vehicle
    public void DisplayCarsDialog() {
        // Selecting a vehicle stores its id as DefaultCarId in the app's settings file, then
        // rebuilds this list and updates the action bar title.
        final Dialog dialog = new Dialog(getContext());

        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstVehicles = (android.widget.ListView) dialog.findViewById(R.id.lstVehicles);
        Vehicle_Adapter vehicle_adapter = new Vehicle_Adapter(getContext(), getActivity());
        lstVehicles.setAdapter(vehicle_adapter);
        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                // The vehicle id comes from the row's txtVehicleId text, trimmed and parsed, so it
                // must be an integer string.
                TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);

                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                Cars vehicles = new Cars(getContext());

                // Read the current setting, defaulting to the first vehicle
                settings.getInt("DefaultCarId", vehicles.vehicles[0].intVehicleId);

                //Now lets save the setting
                SharedPreferences.Editor prefEditor = settings.edit();

                // add a new key-value pair
                prefEditor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                // commit stores the change synchronously, before Refresh(true) runs.
                prefEditor.commit();

                // Refresh with new current vehicle
                Refresh(true);

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
