/*
 * Fragment that lists the user's vehicles and lets them add, edit, delete, activate, export and
 * import them. Add and edit open EditVehicles through the host activity with request code
 * ADD_VEHICLE, so the result is delivered to the activity rather than to this fragment. Deletion
 * and activation change the DefaultCarId entry in the settings file named by
 * Utilities.getSettingsFileName, the same entry Utilities.getCurrentVehicleId reads. After each
 * change, Refresh rebuilds the list with a fresh Vehicle_Adapter. On API 23 and later, export and
 * import first check storage permission and return without acting when it is missing.
 */
package com.jalneren.autoexpenselog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Files_Adapter;
import com.jalneren.autoexpenselog.listadapters.Vehicle;
import com.jalneren.autoexpenselog.listadapters.Vehicle_Adapter;

public class Vehicles extends Fragment {

    /**
     * Loaded lazily: setActiveVehicle sets it, and the delete handler sets it if it is still null.
     */
    SharedPreferences settings;
    FloatingActionButton btnAddNew;
    ListView lstVehicles;
    View vwVehicles;
    /**
     * Never assigned in this class, so it holds Java's default of 0 unless other code sets it. It
     * serves as the request code for both the write request on export and the read request on
     * import.
     */
    public static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        vwVehicles = inflater.inflate(R.layout.vehicles, container, false);

        // Set the fragment to have options menu
        setHasOptionsMenu(true);

        btnAddNew = (FloatingActionButton) vwVehicles.findViewById(R.id.btnAddNew);
        // Both this floating button and btnAddVehicle open EditVehicles with no VehicleId extra,
        // which is what separates an add from an edit.
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), EditVehicles.class);
                Vehicles.this.getActivity().startActivityForResult(intent, Utilities.ADD_VEHICLE);
            }
        });

        // Watch for when user clicks the button for a new vehicle
        Button btnAddVehicle = (Button) vwVehicles.findViewById(R.id.btnAddVehicle);
        btnAddVehicle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent myIntent = new Intent(getContext(), EditVehicles.class);
                Vehicles.this.getActivity().startActivityForResult(myIntent, Utilities.ADD_VEHICLE);
            }
        });

        // Define the list view
        lstVehicles =(ListView)vwVehicles.findViewById(R.id.lstVehicles);

        // The vehicle id is parsed from the row's txtVehicleId text, so every row layout must
        // carry that view with a numeric value or parseInt throws.
        lstVehicles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Show the edit screen
                Intent intent = new Intent(getContext(), EditVehicles.class);
                intent.putExtra("VehicleId", Integer.parseInt(((TextView)view.findViewById(R.id.txtVehicleId)).getText().toString()));
                Vehicles.this.getActivity().startActivityForResult(intent, Utilities.ADD_VEHICLE);
            }
        });

        // Returning true marks the long press as consumed, so the normal item click does not also
        // fire.
        lstVehicles.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, final long id) {

                // Give the user some haptic feedback
                parent.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

                // Header line of the popup dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("");
                // which is the position in R.array.vehicles_options, so the branches below depend
                // on that array's order: 0 edit, 1 delete, 2 set active, 3 export. Any other
                // position does nothing.
                builder.setItems(R.array.vehicles_options, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Integer intVehicleId;
                        TextView txtView = (TextView) view.findViewById(R.id.txtVehicleId);
                        if (which == 0) {
                            Intent myIntent = new Intent(getContext(), EditVehicles.class);
                            myIntent.putExtra("VehicleId", Integer.parseInt(txtView.getText().toString()));
                            Vehicles.this.getActivity().startActivityForResult(myIntent, Utilities.ADD_VEHICLE);
                        } else if (which == 1) {
                            // Delete was requested
                            intVehicleId = Integer.parseInt(txtView.getText().toString());
                            deleteVehicle(intVehicleId);
                        } else if (which == 2) {
                            // Unlike the other options, this passes the adapter's row id for the
                            // pressed position rather than the parsed txtVehicleId.
                            setActiveVehicle(id);
                        } else if (which == 3) {
                            intVehicleId = Integer.parseInt(txtView.getText().toString());
                            exportVehicle(intVehicleId);
                        }
                    }
                });

                Dialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });

            // Fills the list once the listeners are attached; Refresh runs again after every
            // change.
            Refresh();

       return vwVehicles;
    }

    @Override
    public void onStart() {
        // Runs on every start, so each return to this screen sends another screen view.
        super.onStart();

        // Get google analytics tracker.
        Tracker t = ((AutoExpenseLog) this.getActivity().getApplication()).getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Vehicles");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // These items come from the activity's menu and are hidden while this fragment is shown;
        // each must exist in the menu, or findItem returns null and setVisible throws.
        menu.findItem(R.id.menu_vehicle).setVisible(false);
        menu.findItem(R.id.menu_settings).setVisible(false);
        menu.findItem(R.id.menu_share).setVisible(false);
        menu.findItem(R.id.menu_about).setVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the items of menu_vehicle, including menu_download, which onOptionsItemSelected
        // handles.
        inflater.inflate(R.menu.menu_vehicle, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void exportVehicle(Integer intVehicleId) {

        // requestPermissions returns at once, and the answer arrives later through the activity.
        // Until it is granted nothing is exported; the user exports again once it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Both inner branches send the same request, so the rationale check does not change
            // what happens.
            if (ContextCompat.checkSelfPermission(this.getActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this.getActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this.getActivity(),
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {

                    ActivityCompat.requestPermissions(this.getActivity(),
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                    // No explanation needed, we can request the permission.
                }
                return;
            }
        }
        // Reached when the permission is held or the device is below API 23; the toast appends
        // whatever ExportToCSV returns to the confirmation text.
        clsImportExport oImportExport = new clsImportExport(getContext());
        Toast.makeText(getContext(), getResources().getString(R.string.vehicle_export_confirm) + oImportExport.ExportToCSV(intVehicleId), Toast.LENGTH_SHORT).show();
    }

    /**
     * The Long id is converted to an Integer through its string form, so a value outside int range
     * throws NumberFormatException. commit writes synchronously before Refresh rebuilds the list
     * with the new setting.
     */
    public void setActiveVehicle(Long intVehicleId) {
        settings =getContext().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("DefaultCarId", Integer.valueOf(intVehicleId.toString()));
        editor.commit();
        Refresh();
    }

    private void deleteVehicle(final Integer intVehicleId) {

        // Check that there are more than 1 vehicles before deleting one
        if (lstVehicles.getCount() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.vehicle_delete_verify)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Delete the vehicle
                            Vehicle oVehicle = new Vehicle();
                            oVehicle.deleteVehicle(getContext(), intVehicleId);

                            // Was this the variable used to track the current vehicle in settings?
                            if (Utilities.getCurrentVehicleId(getContext()).equals(intVehicleId)) {

                                // The activity's getSharedPreferences with the same name and mode
                                // opens the same store that setActiveVehicle writes.
                                if (settings == null) {
                                    // Retrieve the settings file
                                    settings = Vehicles.this.getActivity().getSharedPreferences(Utilities.getSettingsFileName(), Context.MODE_PRIVATE);
                                }
                                // remove the variable so that it can be re-set later
                                SharedPreferences.Editor editor = settings.edit();
                                // Removing the key, rather than writing another id, makes
                                // getCurrentVehicleId fall back to the first remaining vehicle.
                                editor.remove("DefaultCarId");
                                editor.commit();
                            }
                            // And refresh the list
                            Refresh();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    });

            builder.show();
        } else {
            Toast.makeText(getContext(), getResources().getString(R.string.vehicle_delete), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * A new Vehicle_Adapter is built each time, rereading the vehicle data; if building it throws,
     * the list keeps its previous adapter.
     */
    public void Refresh() {
        try {
            Vehicle_Adapter arrayAdapter = new Vehicle_Adapter(getContext(), this.getActivity());
            lstVehicles.setAdapter(arrayAdapter);
        } catch (Exception ex) {
            // Ignore errors while rebuilding the list
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MainMenu instance and finishes the
        // activities above it instead of stacking a new one.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getContext(), MainMenu.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (item.getItemId() == R.id.menu_download) {

            // The import dialog lists files from Files_Adapter. Picking one imports it, reports
            // the outcome in a toast, closes the dialog and refreshes the vehicle list.
            final Dialog dialog = new Dialog(getContext());
            dialog.setContentView(R.layout.files_list);
            dialog.setTitle(getResources().getString(R.string.vehicle_import_files_select));
            dialog.setCancelable(true);
            ListView lstFiles = (ListView) dialog.findViewById(R.id.lstFiles);
            Files_Adapter arrayAdapter = new Files_Adapter(getContext(), this.getActivity());
            lstFiles.setAdapter(arrayAdapter);

            // Watch for when user sets a file from the external storage to be imported
            lstFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // As on export, the read permission request does not block, so the import
                    // waits for the user to pick the file again once it is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(Vehicles.this.getActivity(),
                                android.Manifest.permission.READ_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Vehicles.this.getActivity(),
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                // The read permission is requested under the same request code as
                                // the write request on export, so a results handler cannot tell
                                // the two apart by code.
                                ActivityCompat.requestPermissions(Vehicles.this.getActivity(),
                                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(Vehicles.this.getActivity(),
                                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                            return;
                        }
                    }

                    // The file name is read from the row's txtFileName view and passed as is to
                    // ImportFromCSV, whose boolean result picks the toast.
                    TextView txtView = (TextView) view.findViewById(R.id.txtFileName);
                    clsImportExport oImportExport = new clsImportExport(getContext());
                    Toast toast;
                    if (oImportExport.ImportFromCSV(txtView.getText().toString())) {
                        toast = Toast.makeText(getContext(), getResources().getString(R.string.vehicle_import_successful), Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(getContext(), getResources().getString(R.string.vehicle_import_problem), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    dialog.dismiss();
                    Refresh();
                }
            });

            dialog.show();
        }
        // Returns true for every item, including any not matched above, so each selection is
        // reported as handled.
        return true;
    }
}
