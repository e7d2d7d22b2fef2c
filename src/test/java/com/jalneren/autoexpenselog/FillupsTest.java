/*
 * Robolectric tests for fill-ups. Each test starts MainMenu and adds fill-ups either by saving
 * EditFillups screens built from the intents MainMenu starts for a result, or by writing them
 * straight through DataBaseHelper. It then checks the Fillups page rows, the editor's loaded
 * fields, the delete questions, the CSV and PDF exports, and the consumption text for each
 * vehicle's units. The helpers are static and take the MainMenu, and idle runs the main looper's
 * queued work after each step. Dates are given as days before today, so the data always sits at
 * the same distance from the current day.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalneren.autoexpenselog.listadapters.Fillup_Adapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** Fill-ups added, listed, edited, deleted and exported from the Log pages. */
public class FillupsTest extends AppTest {

    static void idle() {
        // Runs the tasks queued on the main looper; without it, posted UI updates and dialog
        // callbacks would not have run when the next assertion reads the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Calendar daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        // Keeps the current time of day and moves only the date, so 5 days back from the 20th
        // gives the 15th at the same clock time.
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c;
    }

    static Fillups fillupsPage(MainMenu main) {
        // Page 2 of the log pager holds the fill-ups.
        main.logFragment.myPager.setCurrentItem(2);
        idle();
        return main.logFragment.adapter.fillups;
    }

    /** Sets the latest date picker to the day that many days ago and presses OK. */
    static void pickDate(int days) {
        Calendar c = daysAgo(days);
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar's month is already zero-based, as updateDate expects.
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills in and saves the EditFillups MainMenu just started (no date pick if days < 0),
     *  then hands its result back to MainMenu. */
    static EditFillups save(MainMenu main, int days, String odo, String qty, String price, boolean partial) {
        // After reading the launch, clearNextStartedActivities empties what is left in the started
        // queues, so export's getNextStartedActivity later sees the chooser rather than an earlier
        // EditFillups launch.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();
        assertEquals(EditFillups.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(Utilities.ADD_FILLUP, started.requestCode);
        EditFillups edit = Robolectric.buildActivity(EditFillups.class, started.intent).setup().get();
        // A negative day count keeps the editor's own date, such as the entries page's day or the
        // date of the fill-up being edited.
        if (days >= 0) {
            edit.findViewById(R.id.btnEditFillupDate).performClick();
            pickDate(days);
        }
        ((EditText) edit.findViewById(R.id.txtEditFillupOdometer)).setText(odo);
        ((EditText) edit.findViewById(R.id.txtEditFillupQuantity)).setText(qty);
        ((EditText) edit.findViewById(R.id.txtEditFillupVolumePrice)).setText(price);
        ((CheckBox) edit.findViewById(R.id.chkEditFillupPartialFill)).setChecked(partial);
        ((EditText) edit.findViewById(R.id.txtEditFillupNote)).setText("note " + odo);
        edit.findViewById(R.id.btnSaveFillup).performClick();
        // Saving must close the editor.
        assertTrue(edit.isFinishing());
        // The editor's own result code is handed back, not a fixed code.
        shadowOf(main).receiveResult(started.intent, shadowOf(edit).getResultCode(), null);
        idle();
        return edit;
    }

    /** The default (US) vehicle with three fill-ups, the newest one partial; returns its page. */
    static Fillups threeFillups(MainMenu main) {
        Fillups page = fillupsPage(main);
        page.btnAddNew.performClick();
        // Odometers 1000, 1300 and 1400, dated 20, 10 and 5 days ago, give distances of 300 and
        // 100 miles. The full 1300 fill-up yields 300 miles on 12 US gal = 25 MPG, while the
        // partial newest shows no rate.
        save(main, 20, "1000", "10", "3.5", false);
        page.btnAddNew.performClick();
        save(main, 10, "1300", "12", "3.25", false);
        page.btnAddNew.performClick();
        save(main, 5, "1400", "4", "3", true);
        return page;
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static void longPress(ListView list, int position, int option) {
        // Calls the long-click listener directly; the tests use option 0 for edit, 1 for delete
        // one and 2 for delete all.
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, list.getAdapter().getItemId(position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        idle();
    }

    static void tapRow(Dialog dialog, int listId, int position) {
        ListView list = dialog.findViewById(listId);
        // The position doubles as the id, since the add-entry dialog's rows are only tapped by
        // index.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** menu_share, a format, start and end day; returns the chooser the export opened, or null. */
    static Intent export(MainMenu main, int type, int startDays, int endDays) throws InterruptedException {
        shadowOf(main).clickMenuItem(R.id.menu_share);
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type);
        idle();
        pickDate(startDays);
        pickDate(endDays);
        // Waits up to 200 rounds of 25 ms, about five seconds, for the export to start an
        // activity, idling the looper each round; null means nothing started in that time.
        for (int i = 0; i < 200; i++) {
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                // Whatever was started is returned, chooser or not, so callers check the action
                // themselves.
                return started;
            }
            Thread.sleep(25);
            idle();
        }
        return null;
    }

    static File sharedFile(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void addFillupFromFillupsPageAndAddEntryDialogs() {
        MainMenu main = startApp().get();
        Fillups page = main.logFragment.adapter.fillups;

        // Row 0 of the add-entry dialog starts a fill-up.
        main.logFragment.adapter.dashboard.btnAddNew.performClick();
        tapRow(ShadowDialog.getLatestDialog(), R.id.lstAddEntries, 0);
        save(main, 30, "900", "9", "3", false);

        main.logFragment.myPager.setCurrentItem(1);
        idle();
        main.logFragment.adapter.entries.btnAddNew.performClick();
        tapRow(ShadowDialog.getLatestDialog(), R.id.lstAddEntries, 0);
        // Peeking leaves the launch queued for save to read; its Date extra is the day the entries
        // page shows.
        long shownDay = shadowOf(main).peekNextStartedActivityForResult().intent.getLongExtra("Date", -1);
        EditFillups fromEntries = save(main, -1, "1000", "10", "3.5", false);
        // With no date picked, the date button shows that same day.
        assertEquals(Utilities.convertEpochToFormattedDate(shownDay), text(fromEntries.findViewById(android.R.id.content), R.id.btnEditFillupDate));
        // The total follows the typed quantity and price.
        assertEquals("$35.00", text(fromEntries.findViewById(android.R.id.content), R.id.txtEditFillupTotalCost));
        // The dashboard's and the entries page's fill-ups both appear on the Fillups page, even
        // though that page was not shown when they were added.
        assertEquals(2, page.lstFillups.getCount());

        fillupsPage(main);
        page.vwFillups.findViewById(R.id.btnAddFillup).performClick();
        save(main, -1, "1300", "12", "3.25", false);
        page.btnAddNew.performClick();
        // A quantity that is not a number is saved as 0.
        save(main, -1, "1400", "four", "3", false);

        ListView list = page.lstFillups;
        // The 1400 fill-up, whose quantity was "four", shows 0 gallons and so a $0.00 total.
        assertEquals(4, list.getCount());
        View newest = row(list, 0);
        assertEquals("1400.00 miles", text(newest, R.id.txtFillupOdometer));
        assertEquals("0.00 US gal", text(newest, R.id.txtFillupQuantity));
        assertEquals("$0.00", text(newest, R.id.txtFillupPrice));
    }

    @Test
    public void listShowsDistanceCostUnitPriceAndConsumption() {
        MainMenu main = startApp().get();
        Fillups page = fillupsPage(main);
        assertEquals(View.VISIBLE, page.txtNoEntries.getVisibility());
        threeFillups(main);

        ListView list = page.lstFillups;
        assertEquals(View.GONE, page.txtNoEntries.getVisibility());
        // the default vehicle here is the US one: miles, US gallons, MPG (US)
        View partial = row(list, 0);
        // The partial row shows its distance from 1300 but no consumption.
        assertEquals("+100.00 miles", text(partial, R.id.txtFillupDistance));
        assertEquals(View.GONE, partial.findViewById(R.id.txtFillupConsumptionRate).getVisibility());
        View full = row(list, 1);
        assertEquals("1300.00 miles", text(full, R.id.txtFillupOdometer));
        assertEquals("+300.00 miles", text(full, R.id.txtFillupDistance));
        assertEquals("12.00 US gal", text(full, R.id.txtFillupQuantity));
        assertEquals("$39.00", text(full, R.id.txtFillupPrice));
        // The unit price keeps three decimals, while the total keeps two.
        assertEquals("$3.250", text(full, R.id.txtFillupUnitPrice));
        // 300 miles on 12 US gal = 25 MPG
        assertEquals("25.000 MPG (US)", text(full, R.id.txtFillupConsumptionRate));
        assertEquals(View.VISIBLE, full.findViewById(R.id.txtFillupConsumptionRate).getVisibility());
        View first = row(list, 2);
        // The oldest fill-up has no earlier odometer, so its distance is empty.
        assertEquals("", text(first, R.id.txtFillupDistance));
        assertEquals(View.GONE, first.findViewById(R.id.txtFillupConsumptionRate).getVisibility());
    }

    @Test
    public void editFillupByRowTapAndLongPress() {
        MainMenu main = startApp().get();
        ListView list = threeFillups(main).lstFillups;
        // Row 1 is the 1300 fill-up.
        String date = text(row(list, 1), R.id.txtFillupDate);

        list.performItemClick(row(list, 1), 1, list.getAdapter().getItemId(1));
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        // FillupId carries the row's adapter id.
        assertEquals(list.getAdapter().getItemId(1), started.getIntExtra("FillupId", -1));
        View edit = Robolectric.buildActivity(EditFillups.class, started).setup().get().findViewById(android.R.id.content);
        assertEquals(date, text(edit, R.id.btnEditFillupDate));
        // Edit fields show the stored doubles, 1300.0 and 12.0, while the total keeps the currency
        // format.
        assertEquals("1300.0", text(edit, R.id.txtEditFillupOdometer));
        assertEquals("12.0", text(edit, R.id.txtEditFillupQuantity));
        assertEquals("$39.00", text(edit, R.id.txtEditFillupTotalCost));
        assertEquals("note 1300", text(edit, R.id.txtEditFillupNote));
        // 1350 - 1000 = 350 miles on 15 US gal = 23.333 MPG, and the row count stays 3 because the
        // fill-up is updated in place.
        save(main, -1, "1350", "15", "3.25", false);
        assertEquals(3, list.getCount());
        assertEquals("1350.00 miles", text(row(list, 1), R.id.txtFillupOdometer));
        assertEquals("23.333 MPG (US)", text(row(list, 1), R.id.txtFillupConsumptionRate));

        longPress(list, 0, 0);
        assertEquals(list.getAdapter().getItemId(0), shadowOf(main).peekNextStartedActivityForResult().intent.getIntExtra("FillupId", -1));
        // The long press left its launch queued (it was only peeked), so save reads this FillupId
        // editor.
        save(main, -1, "1400", "5", "3", false);
        assertEquals(3, list.getCount());
        // the row is no longer partial: 50 miles on 5 US gal = 10 MPG
        assertEquals("10.000 MPG (US)", text(row(list, 0), R.id.txtFillupConsumptionRate));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.txtFillupConsumptionRate).getVisibility());
    }

    @Test
    public void deleteOneAndAllAfterTheirQuestions() {
        MainMenu main = startApp().get();
        Fillups page = threeFillups(main);
        ListView list = page.lstFillups;

        // Option 1 on the middle row asks first, and the negative answer keeps all three.
        longPress(list, 1, 1);
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fillups_delete_verify), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(3, list.getCount());
        longPress(list, 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getCount());
        // With 1300 gone, the newest fill-up measures from 1000: +400 miles.
        assertEquals("+400.00 miles", text(row(list, 0), R.id.txtFillupDistance));

        longPress(list, 0, 2);
        question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.fillups_delete_all_verify), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, page.txtNoEntries.getVisibility());
    }

    @Test
    public void exportRangeAsCsvAndPdfToShareChooser() throws Exception {
        // The permission is granted before startApp so the export can write its files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainMenu main = startApp().get();
        fillupsPage(main);
        // made as EditFillups makes them; the last one late on its day, 5 days ago
        DataBaseHelper db = new DataBaseHelper(main);
        db.openDataBase();
        int vehicle = Utilities.getCurrentVehicleId(main);
        Calendar late = daysAgo(5);
        late.set(Calendar.HOUR_OF_DAY, 23);
        late.set(Calendar.MINUTE, 59);
        late.set(Calendar.SECOND, 0);
        // Fill-ups are written straight to the database here, so no editor round trip is needed.
        db.addFillup(daysAgo(20).getTimeInMillis(), 1000.0, 1, 10.0, 3.5, 0, "a", vehicle);
        db.addFillup(daysAgo(10).getTimeInMillis(), 1300.0, 1, 12.0, 3.25, 0, "b", vehicle);
        db.addFillup(late.getTimeInMillis(), 1400.0, 1, 5.0, 3.0, 0, "c", vehicle);
        db.close();

        // The range runs from 15 to 5 days ago, so the 10-day and 5-day fill-ups fall inside it
        // and the 20-day one does not.
        Intent chooser = export(main, 0, 15, 5);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        File csv = sharedFile(chooser);
        assertEquals(new File(SDCARD_DIR, "csv"), csv.getParentFile());
        String[] lines = new String(Files.readAllBytes(csv.toPath()), "UTF-8").split("\r\n");
        // two header lines, then the range's fill-ups, newest first (the end day counts whole)
        assertEquals(4, lines.length);
        assertTrue(lines[2], lines[2].startsWith("\"" + Utilities.convertEpochToFormattedDate(late.getTimeInMillis()) + "\",\""));
        // +100.0 mi is 1400 - 1300; the CSV uses one decimal where the list uses two.
        assertTrue(lines[2], lines[2].contains("\"1400.0 mi\",\"5.0 US gal\",\"+100.0 mi\""));
        // 100 miles on 5 US gal = 20 MPG.
        assertTrue(lines[2], lines[2].contains("\"20.000 MPG (US)\""));
        // The second data line is the fill-up from 10 days ago.
        assertTrue(lines[3], lines[3].contains("\"1300.0 mi\""));

        chooser = export(main, 1, 15, 5);
        File pdf = sharedFile(chooser);
        assertEquals(new File(SDCARD_DIR, "pdf"), pdf.getParentFile());
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));

        // The range from 60 to 40 days ago holds no fill-ups, so export's full wait passes with
        // nothing started and a toast reports no entries.
        assertNull(export(main, 0, 60, 40));
        assertEquals(main.getString(R.string.pdf_no_entries), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consumptionInEachVehiclesUnits() {
        MainMenu main = startApp().get();
        DataBaseHelper db = new DataBaseHelper(main);
        db.openDataBase();
        // 40 L over 500 km = 8 L/100km; 40 US gal over 500 km = 8 US gal/100km;
        // 40 L over 500 km (500 x 0.621371 = 310.69 miles) = 0.129 L/mile
        int[][] units = {{0, 0, 0}, {0, 1, 9}, {0, 0, 5}};
        String[] expected = {"8.000 L/100km", "8.000 US gal/100km", "0.129 L/mile"};
        for (int v = 0; v < 3; v++) {
            db.addVehicle("", "car" + v, "", "", units[v][0], units[v][1], units[v][2]);
            int id = db.getLastVehicleId();
            // The first fill-up sets the odometer base; the 500 distance and the second fill-up's
            // 40 quantity produce the rate on row 0.
            db.addFillup(daysAgo(9).getTimeInMillis(), 10000.0, units[v][1], 30.0, 1.5, 0, "", id);
            db.addFillup(daysAgo(2).getTimeInMillis(), 10500.0, units[v][1], 40.0, 1.5, 0, "", id);
            // A fresh adapter for that vehicle id renders its rows without the page.
            Fillup_Adapter adapter = new Fillup_Adapter(main, main, id);
            assertEquals(expected[v], text(adapter.getView(0, null, new ListView(main)), R.id.txtFillupConsumptionRate));
        }
        db.close();
    }

    /** A fill-up added after the screen was rebuilt (as on rotation) is listed on the page shown. */
    @Test
    public void fillupAddedAfterTheScreenIsRebuiltIsListed() {
        ActivityController<MainMenu> app = startApp();
        fillupsPage(app.get());
        // recreate rebuilds MainMenu and its fragments, as a rotation would.
        MainMenu main = app.recreate().get();
        idle();
        // The page is fetched from the rebuilt Log_Pager in content_frame, not from the old
        // instance.
        Log_Pager log = (Log_Pager) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Fillups shown = (Fillups) log.adapter.instantiateItem(log.myPager, 2);
        shown.btnAddNew.performClick();
        save(main, -1, "1000", "10", "3", false);
        // The new fill-up appears on the page that is shown after the rebuild.
        assertEquals(1, shown.lstFillups.getCount());
    }
}
