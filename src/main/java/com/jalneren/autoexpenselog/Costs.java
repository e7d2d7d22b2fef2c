/*
 * Shows the current vehicle's costs as a list and drives adding, editing, deleting and exporting
 * them. Adding and editing hand off to the EditCosts activity with the ADD_COST request code.
 * Deletions ask for confirmation, then reload this list and the host MainMenu's log fragment
 * costs. Sharing runs a fixed chain: storage permission check, export format choice, a start-date
 * picker, an end-date picker, then Export, which writes the file on a worker thread and offers it
 * through a share chooser. The fields intExportType, startDate, endDate, date and the two flags
 * carry state between those steps.
 */
package com.jalneren.autoexpenselog;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Cost_Adapter;
import com.jalneren.autoexpenselog.listadapters.NewEntry_Adapter;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

import java.io.File;
import java.util.Date;

public class Costs extends Fragment {
    View vwCosts;
    ListView lstCosts;
    TextView txtNoEntries;
    FloatingActionButton btnAddNew;
    SharedPreferences settings;
    /**
     * Index chosen in the export format dialog. Export compares it with the PDF and CSV export
     * constants, and any other value exports nothing.
     */
    Integer intExportType = 0;
    /**
     * One-shot guard so that a picked start date opens the end-date picker only once per share
     * request. It is reset by displayDualDatePickerDialog.
     */
    Boolean blnInit = true;
    /**
     * One-shot guard so that a picked end date starts Export only once per share request. It is
     * reset together with blnInit.
     */
    Boolean blnStart = true;
    /**
     * Range for the export query and files. The listeners set it from the start of the picked
     * start day to the last second of the picked end day.
     */
    Date startDate = new Date();
    Date endDate = new Date();
    /**
     * Title for the end-date dialog, held here between the two pickers.
     */
    String strTitle2 = "";
    /**
     * Working date that both listeners write the picked day into before copying it. It is reset to
     * now once the start date is taken.
     */
    Date date = new Date();

    public final static int ACCESSORIES = 0;
    public final static int FINES = 1;
    public final static int INSURANCE = 2;
    public final static int LICENSE = 3;
    public final static int MAINTENANCE = 4;
    public final static int PARKING = 5;
    public final static int REGISTRATION = 6;
    public final static int OTHER = 7;
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vwCosts = inflater.inflate(R.layout.costs, container, false);

        setHasOptionsMenu(true);

        btnAddNew = (FloatingActionButton) vwCosts.findViewById(R.id.btnAddNew);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The request goes through the host activity, so its result is delivered to the
                // activity's onActivityResult.
                Intent intAddCost = new Intent(getContext(), EditCosts.class);
                getActivity().startActivityForResult(intAddCost, Utilities.ADD_COST);
            }
        });

        txtNoEntries = (TextView) vwCosts.findViewById(R.id.txtNoEntries);
        // Button shown in the empty state; it opens the same new-cost screen as the floating
        // button.
        Button btnAddCost = (Button) vwCosts.findViewById(R.id.btnAddCost);
        btnAddCost.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intAddCost = new Intent(getContext(), EditCosts.class);
                getActivity().startActivityForResult(intAddCost, Utilities.ADD_COST);
            }
        });

        lstCosts = (ListView) vwCosts.findViewById(R.id.lstCosts);
        lstCosts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intEditCost = new Intent(getContext(), EditCosts.class);
                // Each row carries its cost id in a TextView. Parsing throws NumberFormatException
                // if that text is not a whole number.
                TextView txtCostId = (TextView) view.findViewById(R.id.txtCostId);
                int intCostId = Integer.parseInt(txtCostId.getText().toString());
                // Unlike the add buttons, this launch carries the CostId extra.
                intEditCost.putExtra("CostId", intCostId);
                getActivity().startActivityForResult(intEditCost, Utilities.ADD_COST);
            }
        });
        lstCosts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View v, int position, long id) {
                parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // setup the alert builder
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("");

                // Options are picked by position: 0 edits, 1 deletes this cost, and 2 deletes
                // every cost of the current vehicle. Any other index does nothing.
                builder.setItems(R.array.costs_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        TextView txtCostId = (TextView) v.findViewById(R.id.txtCostId);
                        if (which == 0) {
                            Intent intEditCost = new Intent(getContext(), EditCosts.class);
                            intEditCost.putExtra("CostId", Integer.parseInt(txtCostId.getText().toString()));
                            // This edit is started from the fragment rather than the activity, so
                            // the support library routes its result to this fragment.
                            startActivityForResult(intEditCost, Utilities.ADD_COST);
                        }
                        else if (which == 1) {
                            deleteCost(Integer.parseInt(txtCostId.getText().toString()));
                        }
                        else if (which == 2) {
                            deleteAllCosts();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // Returning true consumes the long press, so the ordinary item click does not also
                // fire.
                return true;
            }
        });

        // With false, the title and fill-up log are left as they are and only the cost list is
        // loaded.
        Refresh(false);

        return vwCosts;
    }

    /**
     * Offers the entry types in one list. A tap on the fill-up or costs position opens that
     * editor, and any tap closes the dialog.
     */
    private  void displayAddEntryDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.add_entry);
        dialog.setCancelable(true);

        ListView lstAddEntries = (ListView) dialog.findViewById(R.id.lstAddEntries);
        lstAddEntries.setAdapter(new NewEntry_Adapter(getContext(), getActivity()));
        lstAddEntries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == Constants.ENTRY_FILLUP) {
                    Intent addFillup = new Intent(getContext(), EditFillups.class);
                    getActivity().startActivityForResult(addFillup, Utilities.ADD_FILLUP);
                }
            if (position == Constants.ENTRY_COSTS) {
                Intent addCost = new Intent(getContext(), EditCosts.class);
                getActivity().startActivityForResult(addCost, Utilities.ADD_COST);
            }

            dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The cast assumes the application object is AutoExpenseLog. A screen view is sent on
        // every start, including each return from another screen.
        Tracker tracker = ((AutoExpenseLog) getActivity().getApplication())
                .getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
        tracker.setScreenName("Costs");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStop() {
        super.onStop();
    }

    private void hideAds() {
        // Set width
        LinearLayout contents = (LinearLayout) vwCosts.findViewById(R.id.llContents);
        RelativeLayout adBanner = (RelativeLayout) vwCosts.findViewById(R.id.rlAdBanner);
        // The content area is stretched to fill its parent while the banner is hidden.
        contents.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        adBanner.setVisibility(View.INVISIBLE);
    }

    private void setupAds() {
        AdView mAdView = (AdView) vwCosts.findViewById(R.id.adView);
        AdRequest adRequest = null;
        // Test builds register test devices so that requests from them are served test ads.
        if (Utilities.isTest()) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
                    .addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
                    .addTestDevice("11AF235FECE2482483860C1801BF251B")
                    .addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
                    .addTestDevice("547437A184D468D23BFBB6019DA5F205")
                    .addTestDevice("85F0568DB81352A1A58E3633C54CE4A7")
                    .build();
        }
        else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);
    }

    /**
     * Nothing is deleted until the user confirms; choosing no just closes the dialog.
     */
    private void deleteCost(final Integer intCostId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.costs_delete_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Cost cost = new Cost(getContext());
                        cost.deleteCost(getContext(), intCostId);
                        // After deleting, both this list and the log fragment's cost list are
                        // reloaded, so neither still shows the removed cost.
                        Refresh(false);
                        // The cast requires the host activity to be MainMenu.
                        MainMenu main = (MainMenu) getActivity();
                        main.logFragment.RefreshCosts();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }

    private void deleteAllCosts() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.costs_delete_all_verify)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Cost cost = new Cost(getContext());
                        // Removes every cost of the currently selected vehicle, not only those in
                        // some date range.
                        cost.deleteCostByVehicleId(getContext(), Utilities.getCurrentVehicleId(getContext()));
                        Refresh(false);
                        MainMenu main = (MainMenu) getActivity();
                        main.logFragment.RefreshCosts();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.show();
    }

    /**
     * With blnChangeCar true, the action bar title and fill-up log are first brought in line with
     * the newly selected vehicle. Any exception there is swallowed so the cost list still reloads.
     */
    public void Refresh(boolean blnChangeCar) {
        if (blnChangeCar == true) {
            try {
                MainMenu main = (MainMenu) getActivity();
                main.actionBar.setTitle(Utilities.getCurrentVehicleName(getContext()));
                main.logFragment.RefreshFillups();
            } catch (Exception ex) {}
        }

        try {
            // A new adapter is built for the vehicle id that is current at the time of the call,
            // replacing the old one. An exception here is swallowed, which leaves the previous
            // list and empty-state text in place.
            Cost_Adapter costAdapter = new Cost_Adapter(getActivity(), getActivity(), Utilities.getCurrentVehicleId(getContext()));
            lstCosts.setAdapter(costAdapter);

            // The empty-state text is shown only when the adapter has no rows.
            if (costAdapter.getCount() == 0)
                txtNoEntries.setVisibility(View.VISIBLE);
            else
                txtNoEntries.setVisibility(View.GONE);
        } catch (Exception e) {}
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        // Every branch falls through to return true, so the item counts as handled even when no
        // branch matches.
        if (item.getItemId() == R.id.menu_vehicle) {
            DisplayCarsDialog();
        }
        else if (item.getItemId() == android.R.id.home) {
            Intent intentMenu = new Intent(getContext(), MainMenu.class);
            // CLEAR_TOP reuses an existing MainMenu in the back stack and closes the activities
            // above it, instead of stacking a new one.
            intentMenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intentMenu);
        }
        else if (item.getItemId() == R.id.menu_share){

            // The permission request is asynchronous. Until it is granted the format dialog below
            // does not open; the user shares again once it is.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Runtime permission checks apply from API 23. Older versions hold the permission
                // from install and go straight to the format dialog.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // The permission is requested whether or not a rationale should be shown
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                    return true;
                }
            }

            // setup the alert builder
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle(R.string.export_format);
            builder.setItems(R.array.export_types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The 'which' argument contains the index position
                    // of the selected item
                    intExportType = which;
                    displayDualDatePickerDialog(getResources().getString(R.string.report_comparison_startdate), getResources().getString(R.string.report_comparison_enddate));
                }
            });

            builder.show();
        }
        return true;
    }


    /**
     * The number of costs in the chosen range is checked on the calling thread first. The export
     * thread starts only if there is at least one cost; otherwise the progress dialog closes and a
     * toast reports that there are no entries.
     */
    private void Export() {
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "", getResources().getString(R.string.exporting), true);

        final Intent email = new Intent(Intent.ACTION_SEND);
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.setType("text/plain");

        // The handler is created on the calling UI thread, so handleMessage runs there. Dismissing
        // the dialog and starting the chooser therefore happen on the UI thread, though the file
        // is written on the worker thread.
        final Handler myHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // A failed export attaches nothing, and then nothing is offered to share.
                if (email.hasExtra(Intent.EXTRA_STREAM)) {
                    startActivity(Intent.createChooser(email, getResources().getString(R.string.pdf_share_using)));
                }
            }
        };

        // The email intent is shared with the handler. The worker only adds the file stream, and
        // the handler reads it after the message arrives.
        Thread export = new Thread() {
            public void run() {
                PDFExport pdf = new PDFExport(getContext());
                CSVExport csv = new CSVExport(getContext());
                File file = null;

                Log.v("Export Type", intExportType.toString());

                // Any other type, or an export that failed (an empty path), attaches no stream.
                if (intExportType == Constants.EXPORT_TYPE_PDF) {
                    // The exporters get the same vehicle data source and date range as the count
                    // check below.
                    file = new File(pdf.ExportCosts(new Cost(getContext()), startDate, endDate));
                    if (!file.getPath().equals("")) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }
                else if (intExportType == Constants.EXPORT_TYPE_CSV) {
                    file = new File(csv.ExportCosts(new Cost(getContext()), startDate, endDate));
                    if (!file.getPath().equals("")) email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                }

                // A message is sent whatever the outcome, so the progress dialog is always closed.
                Message msg = new Message();
                myHandler.sendMessage(msg);
            }
        };

        Cost cost = new Cost(getContext());
        Cost[] costs = cost.LoadByVehicleId(getContext(), Utilities.getCurrentVehicleId(getContext()), startDate, endDate);

        if (costs.length > 0) {
            export.start();
        }
        else {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            Toast.makeText(getContext(), getResources().getString(R.string.pdf_no_entries), Toast.LENGTH_LONG).show();
        }
    }
    public void displayDualDatePickerDialog(String strTitle1, String strTitle2) {
        // Get initial date for dialog box
        blnInit = true;
        blnStart = true;
        DatePickerDialog dialog;
        // Date.getYear counts years since 1900, so adding 1900 gives the calendar year the picker
        // expects. For a present-day date the count is far below 1900, so this branch applies.
        if (startDate.getYear() <= 1900)
            dialog = new DatePickerDialog(getContext(), mDateSetDualListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dialog = new DatePickerDialog(getContext(), mDateSetDualListener, date.getYear(), date.getMonth(), date.getDate());

        // The first dialog shows strTitle1. strTitle2 is saved for the end picker, which the start
        // listener opens.
        dialog.setTitle(strTitle1);

        this.strTitle2 = strTitle2;

        dialog.show();
    }

    public void displayEndDatePickerDialog(String strTitle) {
        DatePickerDialog dialog;

        // Get initial date for dialog box
        if (date.getYear() <= 1900)
            dialog = new DatePickerDialog(getContext(), mEndDateSetListener, date.getYear() + 1900, date.getMonth(), date.getDate());
        else
            dialog = new DatePickerDialog(getContext(), mEndDateSetListener, date.getYear(), date.getMonth(), date.getDate());

        // The field is used here. The start listener passes this same field in, so both hold the
        // same title.
        dialog.setTitle(strTitle2);

        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener mEndDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    // DatePicker gives the calendar year while Date.setYear takes years since
                    // 1900, so a picked year Y is stored as Y - 1900. Months are zero-based in
                    // both.
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // Cloned so later changes to date do not move the end date. The end is the last
                    // second of the chosen day, so costs later that day fall inside the range.
                    endDate = (Date) date.clone();
                    endDate.setHours(23);
                    endDate.setMinutes(59);
                    endDate.setSeconds(59);

                    // Export runs only for the first end date set after a share request.
                    if (blnStart == true) {
                        blnStart = false;
                        Export();
                    }
                }
            };

    private DatePickerDialog.OnDateSetListener mDateSetDualListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                    date.setYear(year - 1900);
                    date.setMonth(monthOfYear);
                    date.setDate(dayOfMonth);

                    // Cloned and set to midnight so the range starts at the first second of the
                    // picked day and later changes to date leave it alone.
                    startDate = (Date) date.clone();
                    startDate.setHours(0);
                    startDate.setMinutes(0);
                    startDate.setSeconds(0);

                    // Reset to now so the end-date picker opens on today rather than on the start
                    // date.
                    date = new Date();

                    // Only the first start date set opens the end picker, passing along the title
                    // saved earlier.
                    if (blnInit == true) {
                        blnInit = false;
                        displayEndDatePickerDialog(strTitle2);
                    }
                }
            };

    /**
     * Lists the vehicles. A tap stores the chosen id as DefaultCarId in the app settings file,
     * then refreshes with blnChangeCar true, which updates the title, the fill-up log and this
     * list.
     */
    public void DisplayCarsDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.vehicle_list);
        dialog.setTitle(getResources().getString(R.string.vehicle_select));
        dialog.setCancelable(true);

        ListView lstCars = (ListView) dialog.findViewById(R.id.lstVehicles);
        lstCars.setAdapter(new Vehicle_Adapter(getActivity(), getActivity()));
        lstCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView txtVehicleId = (TextView) view.findViewById(R.id.txtVehicleId);

                // Save ID to app settings
                settings = getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                Cars cars = new Cars(getContext());
                settings.getInt("DefaultCarId", cars.vehicles[0].intVehicleId);
                SharedPreferences.Editor editor = settings.edit();
                // The row's id text is trimmed before parsing. Commit writes synchronously, so the
                // new id is saved before Refresh(true) runs.
                editor.putInt("DefaultCarId", Integer.valueOf(txtVehicleId.getText().toString().trim()));
                editor.commit();

                Refresh(true);

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
