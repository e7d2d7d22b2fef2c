/*
 * Tests the Vehicles page: adding, editing, deleting and choosing the active vehicle, and
 * exporting a vehicle to a CSV backup and restoring it as a new one. A locale date case is also
 * covered. Helpers seed the database directly, then drive list rows by building row views from the
 * adapter and calling the list's click and long-click handling. Every UI step is followed by
 * idle() so posted main-looper work has run before any check. Each test assigns main first,
 * because openVehicles, nextEditVehicles, save and exportFord all act on it.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Cost;
import com.jalneren.autoexpenselog.listadapters.Fillup;
import com.jalneren.autoexpenselog.listadapters.Vehicle;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The Vehicles page (drawer row 0) and the vehicle choice of the log pages. */
public class VehiclesTest extends AppTest {

    /**
     * 86,400,000 ms. addEntries spaces its entries one DAY apart.
     */
    static final long DAY = 24L * 60 * 60 * 1000;
    MainMenu main;

    /**
     * Runs every task queued on the main looper, such as fragment transactions, dialogs and list
     * refreshes.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Vehicles openVehicles() {
        main.loadFragment(0);
        idle();
        return (Vehicles) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Stores a 2015 Ford Focus (km, L, km/L) as EditVehicles does; returns its id. */
    static int storeFord() throws Exception {
        DataBaseHelper db = new DataBaseHelper(context());
        // createDataBase comes before openDataBase on a fresh DataBaseHelper.
        db.createDataBase();
        db.openDataBase();
        // The last three numbers are the unit choices. They read back as distance 0, volume 0 and
        // consumption 3.
        db.addVehicle("2015", "Ford", "Focus", "", 0, 0, 3);
        // Read before close. It is the id of the row just added.
        int id = db.getLastVehicleId();
        db.close();
        return id;
    }

    /** Adds n fill-ups and n costs to the vehicle as EditFillups and EditCosts do. */
    static void addEntries(int vehicleId, int n, long date) throws Exception {
        DataBaseHelper db = new DataBaseHelper(context());
        db.createDataBase();
        db.openDataBase();
        for (int i = 0; i < n; i++) {
            // Entry i gets date + i days and odometer 1000 + i. With n = 2, the second fill-up is
            // at 1001.0 on date + DAY, which the restore test checks.
            db.addFillup(date + i * DAY, 1000.0 + i, 0, 40.0, 1.5, 0, "full", vehicleId);
            db.addCost("Tyres", date + i * DAY, 1000.0 + i, 300.0, 4, -1, vehicleId, "four");
        }
        db.close();
    }

    static View row(ListView list, int position) {
        // A fresh row with no recycled view, so its text reflects the adapter's current data
        // rather than what is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(ListView list, int position) {
        // Passes the adapter's item id, the vehicle id for this list, as the click's id argument.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idle();
    }

    /** Long-presses a vehicle row and picks an option: 0 edit, 1 delete, 2 set active, 3 export. */
    static void longPress(ListView list, int position, int option) {
        // The long-click listener is called directly, and then the option list in the dialog it
        // opens is answered by index.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position,
                list.getAdapter().getItemId(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A name joins year, make and model with single spaces. The default vehicle, with only
            // a make, reads " My car ", and a vehicle with all fields empty reads as two spaces.
            names.add(((TextView) row(list, i).findViewById(R.id.txtVehicleListItemName)).getText().toString());
        }
        return names;
    }

    Intent nextEditVehicles() {
        // Pops the intent. Adding and editing both start EditVehicles with request code
        // ADD_VEHICLE.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditVehicles.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Utilities.ADD_VEHICLE, started.requestCode);
        return started.intent;
    }

    /** Saves the EditVehicles screen and hands its result back to MainMenu as the system does. */
    void save(EditVehicles edit, Intent started) {
        // Saving must finish the screen and show the toast. Delivering the result to MainMenu and
        // idling let the list checks that follow see the change.
        edit.btnSaveVehicle.performClick();
        assertTrue(edit.isFinishing());
        assertEquals("Vehicle saved", ShadowToast.getTextOfLatestToast());
        shadowOf(main).receiveResult(started, Activity.RESULT_CANCELED, null);
        idle();
    }

    @Test
    public void addVehicleStartsFromTheUnitSettingsAndIsListed() {
        main = startApp().get();
        // These preferences are what the new EditVehicles spinners start on: 0, 2 and 14.
        Utilities.setUserDistance(context(), 0);
        Utilities.setUserVolume(context(), 2);
        Utilities.setUserFuelConsumption(context(), 14);
        Vehicles page = openVehicles();

        // A mistake first: the Add button's screen saved with every field left empty.
        page.vwVehicles.findViewById(R.id.btnAddVehicle).performClick();
        Intent started = nextEditVehicles();
        save(Robolectric.buildActivity(EditVehicles.class, started).setup().get(), started);
        // A screen saved with no input still stores a vehicle, so the list grows from 1 to 2.
        assertEquals(2, page.lstVehicles.getCount());

        page.btnAddNew.performClick();
        started = nextEditVehicles();
        EditVehicles edit = Robolectric.buildActivity(EditVehicles.class, started).setup().get();
        assertEquals(0, edit.spnDistanceType.getSelectedItemPosition());
        assertEquals(2, edit.spnVolumeType.getSelectedItemPosition());
        assertEquals(14, edit.spnConsumptionType.getSelectedItemPosition());
        edit.txtEditVehicleYear.setText("2019");
        edit.txtEditVehicleMake.setText("Honda");
        edit.txtEditVehicleModel.setText("Jazz");
        edit.txtEditVehicleDescription.setText("Blue");
        // Only consumption changes, so the stored units read "0 2 1".
        edit.spnConsumptionType.setSelection(1);
        save(edit, started);

        assertEquals("[ My car ,   , 2019 Honda Jazz]", names(page.lstVehicles).toString());
        // The adapter's item id is the vehicle id that Vehicle loads from.
        Vehicle saved = new Vehicle(context(), (int) page.lstVehicles.getAdapter().getItemId(2));
        assertEquals("Blue", saved.description);
        assertEquals("0 2 1", saved.intDistanceType + " " + saved.intVolumeType + " " + saved.intConsumptionType);
    }

    @Test
    public void rowTapAndLongPressEditOpenTheVehicleAndSaveIt() {
        main = startApp().get();
        Vehicles page = openVehicles();
        int id = (int) page.lstVehicles.getAdapter().getItemId(0);

        // The long-press edit's intent is only checked for VehicleId and is then consumed. The row
        // tap starts a second one, which is the one built.
        longPress(page.lstVehicles, 0, 0);
        assertEquals(id, nextEditVehicles().getIntExtra("VehicleId", -1));
        tapRow(page.lstVehicles, 0);
        Intent started = nextEditVehicles();
        assertEquals(id, started.getIntExtra("VehicleId", -1));

        EditVehicles edit = Robolectric.buildActivity(EditVehicles.class, started).setup().get();
        assertEquals("My car", edit.txtEditVehicleMake.getText().toString());
        Vehicle before = new Vehicle(context(), id);
        // The spinner starts at the vehicle's stored consumption type.
        assertEquals((int) before.intConsumptionType, edit.spnConsumptionType.getSelectedItemPosition());
        edit.txtEditVehicleYear.setText("2008");
        edit.txtEditVehicleModel.setText("Civic");
        edit.spnVolumeType.setSelection(2);
        save(edit, started);

        assertEquals("[2008 My car Civic]", names(page.lstVehicles).toString());
        assertEquals(2, (int) new Vehicle(context(), id).intVolumeType);
    }

    @Test
    public void deleteTakesTheVehicleWithItsEntriesButNotTheLastOne() throws Exception {
        main = startApp().get();
        int first = Utilities.getCurrentVehicleId(context());
        int ford = storeFord();
        addEntries(first, 1, System.currentTimeMillis());
        addEntries(ford, 2, System.currentTimeMillis());
        Vehicles page = openVehicles();
        // Makes the Ford active first, so the delete below removes the active vehicle.
        longPress(page.lstVehicles, 1, 2);

        longPress(page.lstVehicles, 1, 1);
        // The delete option asks first. Nothing is removed until the positive button is clicked.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(context().getString(R.string.vehicle_delete_verify),
                shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals("[ My car ]", names(page.lstVehicles).toString());
        // The deleted Ford's fill-ups and costs are gone, and the first vehicle's single fill-up
        // remains.
        assertEquals(0, new Fillup(context()).LoadByVehicleId(ford).length);
        assertEquals(0, new Cost(context()).LoadByVehicleId(context(), ford).length);
        assertEquals(1, new Fillup(context()).LoadByVehicleId(first).length);
        // Deleting the active vehicle drops DefaultCarId, and the current id then reads back as
        // the first vehicle.
        assertFalse(context().getSharedPreferences(Utilities.getSettingsFileName(), 0).contains("DefaultCarId"));
        assertEquals(first, (int) Utilities.getCurrentVehicleId(context()));

        // With one vehicle left, delete only shows a toast, asks nothing, and the count stays 1.
        longPress(page.lstVehicles, 0, 1);
        assertEquals("You can't delete the only vehicle.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, page.lstVehicles.getCount());
    }

    @Test
    public void chosenVehicleIsShownOnTheLogPages() throws Exception {
        main = startApp().get();
        int first = Utilities.getCurrentVehicleId(context());
        int ford = storeFord();
        addEntries(first, 1, System.currentTimeMillis() - 3 * DAY);
        addEntries(ford, 2, System.currentTimeMillis() - 3 * DAY);
        Vehicles page = openVehicles();

        longPress(page.lstVehicles, 1, 2);
        assertEquals(ford, (int) Utilities.getCurrentVehicleId(context()));
        // Only the active row shows its check mark. The other row's mark is GONE.
        assertEquals(View.VISIBLE, row(page.lstVehicles, 1).findViewById(R.id.imgCheckMark).getVisibility());
        assertEquals(View.GONE, row(page.lstVehicles, 0).findViewById(R.id.imgCheckMark).getVisibility());

        main.loadFragment(1);
        idle();
        // The log's title is the active vehicle's name.
        assertEquals("2015 Ford Focus", main.getSupportActionBar().getTitle().toString());
        Log_Pager log = (Log_Pager) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        log.myPager.setCurrentItem(3);
        idle();
        // Both of the Ford's fill-ups are listed.
        assertEquals(2, log.adapter.fillups.lstFillups.getCount());

        // Back to the first vehicle through the Costs page's vehicle dialog.
        shadowOf(main).clickMenuItem(R.id.menu_vehicle);
        // The menu opens a dialog with its own vehicle list, and tapping row 0 makes the first
        // vehicle current.
        tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstVehicles), 0);
        assertEquals(first, (int) Utilities.getCurrentVehicleId(context()));
        // The title and both lists switch to the first vehicle, with its one cost and one fill-up.
        assertEquals(" My car ", main.getSupportActionBar().getTitle().toString());
        assertEquals(1, log.adapter.costs.lstCosts.getCount());
        assertEquals(1, log.adapter.fillups.lstFillups.getCount());
    }

    /** Exports the Ford through the long-press menu with storage granted; returns the file the toast names. */
    File exportFord(Vehicles page) {
        // Granted before the long press, so the export writes a file instead of requesting the
        // permission.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        longPress(page.lstVehicles, 1, 3);
        String toast = ShadowToast.getTextOfLatestToast();
        String confirm = context().getString(R.string.vehicle_export_confirm);
        // The toast is the confirm text followed by the file path, whose name carries 14 digits.
        // Cutting the confirm text off leaves the path.
        assertTrue(toast, toast.matches(confirm + "/sdcard/carlogger/backup/carexport_\\d{14}\\.csv"));
        return new File(toast.substring(confirm.length()));
    }

    @Test
    public void backupWritesTheVehicleWithItsFillupsAndCosts() throws Exception {
        main = startApp().get();
        long date = System.currentTimeMillis() - 3 * DAY;
        addEntries(storeFord(), 1, date);
        Vehicles page = openVehicles();
        // Until storage is granted, the export only asks for it.
        longPress(page.lstVehicles, 1, 3);
        // Without the grant, only the request is made: no toast appears and no backup folder is
        // created.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertFalse(new File(SDCARD_DIR, "backup").exists());

        List<String> lines = Files.readAllLines(exportFord(page).toPath());
        // Year, make and model, then the unit numbers stored as 0, 0, 3, written in the order 3,
        // 0, 0.
        assertEquals("\"Vehicle\",\"2015\",\"Ford\",\"Focus\",\"3\",\"0\",\"0\"", lines.get(0));
        // Odometer, volume, price, the date formatted by Utilities, the note, and a false flag.
        assertEquals("\"Fillup\",\"1000.0\",\"40.0\",\"1.5\",\"" + Utilities.convertEpochToFormattedDate(date)
                + "\",\"full\",\"false\"", lines.get(1));
        // Unlike the fill-up, the cost keeps its raw epoch date. The fields run count, date,
        // title, note, cost, odometer.
        assertEquals("\"Cost\",\"4\",\"" + date + "\",\"Tyres\",\"four\",\"300.0\",\"1000.0\"", lines.get(2));
        // One vehicle line plus one fill-up line and one cost line, with no header.
        assertEquals(3, lines.size());
    }

    @Test
    public void restoreImportsABackupAsANewVehicle() throws Exception {
        main = startApp().get();
        int ford = storeFord();
        long date = System.currentTimeMillis() - 3 * DAY;
        addEntries(ford, 2, date);
        Vehicles page = openVehicles();
        String backup = exportFord(page).getName();

        shadowOf(main).clickMenuItem(R.id.menu_download);
        ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lstFiles);
        // The dialog lists the exported file first.
        assertEquals(backup, ((TextView) row(files, 0).findViewById(R.id.txtFileName)).getText().toString());
        // Until reading is granted, a pick only asks for it.
        tapRow(files, 0);
        // The first pick only requests READ_EXTERNAL_STORAGE and imports nothing, so the list
        // still holds 2 vehicles.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(2, page.lstVehicles.getAdapter().getCount());
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        tapRow(files, 0);

        assertEquals("Import successful", ShadowToast.getTextOfLatestToast());
        // The import adds a third vehicle with the same name rather than merging into the Ford.
        assertEquals("[ My car , 2015 Ford Focus, 2015 Ford Focus]", names(page.lstVehicles).toString());
        int copy = (int) page.lstVehicles.getAdapter().getItemId(2);
        Vehicle restored = new Vehicle(context(), copy);
        // The units come back in the stored order, even though the file wrote consumption first.
        assertEquals("0 0 3", restored.intDistanceType + " " + restored.intVolumeType + " " + restored.intConsumptionType);
        Fillup[] fillups = new Fillup(context()).LoadByVehicleId(copy);
        Cost[] costs = new Cost(context()).LoadByVehicleId(context(), copy);
        assertEquals(2, fillups.length);
        assertEquals(2, costs.length);
        // fillups[1] is the second entry, with odometer 1001.0 on date + DAY. Its date survives
        // only as formatted text, while the cost's is compared as the exact epoch.
        assertEquals(1001.0, fillups[1].dblOdometer, 0);
        assertEquals(Utilities.convertEpochToFormattedDate(date + DAY), fillups[1].date);
        assertEquals(date + DAY, (long) costs[1].lngDate);
        assertEquals("Tyres four 300.0", costs[1].strTitle + " " + costs[1].strNote + " " + costs[1].dblCost);
    }

    /** J7: a backup made where short month names run past three letters kept year 3924. */
    @Test
    public void backupDatesWithLongMonthNamesKeepTheirYear() {
        // The default locale is saved and then restored in finally, so later tests parse with
        // their usual locale.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.FRANCE);
            Calendar date = Calendar.getInstance();
            // A French short month, "janv.", with a two-digit and with a four-digit year. Both
            // must parse to 2024.
            for (String text : new String[] {"15-janv.-24", "15-janv.-2024"}) {
                date.setTimeInMillis(CalendarUtil.convertStringDateToEpoch(text));
                assertEquals(text, 2024, date.get(Calendar.YEAR));
            }
        } finally {
            Locale.setDefault(locale);
        }
    }
}
