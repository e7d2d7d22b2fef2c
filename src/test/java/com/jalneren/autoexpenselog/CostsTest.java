/*
 * Robolectric tests that drive the log's Costs page through its UI. Each test starts MainMenu,
 * swipes to the Costs page, and adds costs by building and saving EditCosts screens from the
 * intents MainMenu starts. It then checks the rendered rows, the stored Cost records, the delete
 * questions, and the CSV or PDF files offered through the share chooser. The instance helpers
 * share the activity and page fields that openCosts sets, so every test calls openCosts first.
 * Robolectric only records started activities and never runs them, so each editor's result is
 * handed back to MainMenu by hand.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.jalneren.autoexpenselog.listadapters.Cost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Date;

/** Add, list, edit, delete, export and share costs from the Costs page. */
public class CostsTest extends AppTest {

    /**
     * Set by openCosts and read by the instance helpers, which throw a NullPointerException if a
     * test skips openCosts.
     */
    MainMenu activity;
    /**
     * The Costs fragment taken from the log pager's adapter; rows, row and longPress read its
     * list.
     */
    Costs page;

    /** Starts the app and swipes the log to its Costs page. */
    void openCosts() {
        activity = startApp().get();
        finishWork();
        // Position 3 of the log pager is the Costs page; the tests pair position 0 with the
        // dashboard and position 1 with the entries page.
        showLogPage(3);
        page = activity.logFragment.adapter.costs;
    }

    void showLogPage(int position) {
        activity.logFragment.myPager.setCurrentItem(position);
        finishWork();
    }

    /** Taps the FAB of a log page and row 1 ("cost") of its add-entry dialog. */
    void addEntryCost(View fab) {
        fab.performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.lstAddEntries);
        // Position and id 1 select the second choice, the one the tests then see start EditCosts.
        choices.performItemClick(null, 1, 1);
    }

    /** Picks a day in the date picker now showing and confirms it. */
    static void pickDay(int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, so Calendar.MARCH is 2.
        picker.updateDate(year, month, day);
        // The positive button fires the dialog's date-set listener, which is what the app reacts
        // to.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        finishWork();
    }

    /** Fills the EditCosts screen the app started, saves it, and hands its result back. */
    EditCosts fillAndSave(Intent started, String title, String amount, int type, int[] day) {
        // setup() creates, starts, resumes and shows the activity, so its views exist before they
        // are filled.
        EditCosts editor = Robolectric.buildActivity(EditCosts.class, started).setup().get();
        // A null day keeps the date the editor opened with, such as the existing cost's date when
        // editing or the date the entries page passed.
        if (day != null) {
            editor.btnEditCostDate.performClick();
            pickDay(day[0], day[1], day[2]);
        }
        editor.txtEditCostTitle.setText(title);
        // Every cost gets odometer 12000, which costListShows... later expects back as "12000.0
        // mi".
        editor.txtEditCostOdometer.setText("12000");
        editor.txtEditCostTotalCost.setText(amount);
        editor.spnCostType.setSelection(type);
        editor.txtEditCostNote.setText("note " + title);
        editor.btnSaveCost.performClick();
        // Saving must finish the editor; if the editor stayed open, the test fails here.
        assertTrue(editor.isFinishing());
        // RESULT_CANCELED with no data is delivered, and the later row checks pass only if the
        // page shows the saved cost regardless of that code.
        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        finishWork();
        return editor;
    }

    /** A user's add through the Costs page FAB. */
    void addCost(String title, String amount, int type, int[] day) {
        page.btnAddNew.performClick();
        // getNextStartedActivity pops the intent, so each add consumes the intent its own FAB
        // click queued.
        fillAndSave(shadowOf(activity).getNextStartedActivity(), title, amount, type, day);
    }

    int rows() {
        return page.lstCosts.getAdapter().getCount();
    }

    View row(int i) {
        // A fresh view is built from the adapter, so the checks read what the adapter binds,
        // whichever children the list has laid out.
        return page.lstCosts.getAdapter().getView(i, null, page.lstCosts);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    void longPress(int i, int option) {
        ListView list = page.lstCosts;
        // Calls the long-click listener directly with the row view and the adapter id, as a real
        // long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, row(i), i, list.getAdapter().getItemId(i));
        // The tests use the option dialog as 0 for edit, 1 for delete one and 2 for delete all.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        finishWork();
    }

    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        finishWork();
    }

    /** menu_share, a format, then the start and end days; returns the chooser, or null. */
    Intent share(int format, int[] start, int[] end) {
        // The export writes a file, so the write-storage permission is granted before the menu is
        // tapped.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        // Format 0 gives a CSV and format 1 a PDF, as the tests' file checks show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
        finishWork();
        pickDay(start[0], start[1], start[2]);
        pickDay(end[0], end[1], end[2]);
        finishWork();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only a chooser counts; any other started intent, or none, yields null, which the tests
        // read as nothing offered.
        return next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
    }

    static File sharedFile(Intent chooser) {
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared Uri's path is used as a plain file path, so the test can open the written
        // file directly.
        return new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    /**
     * Day triples in picker order: year, zero-based month, day of month. MARCH_1 to MARCH_31 is
     * the export range; MARCH_10 falls inside it and MAY_10 outside.
     */
    static final int[] MARCH_10 = {2021, Calendar.MARCH, 10};
    static final int[] MAY_10 = {2021, Calendar.MAY, 10};
    static final int[] MARCH_1 = {2021, Calendar.MARCH, 1};
    static final int[] MARCH_31 = {2021, Calendar.MARCH, 31};

    @Test
    public void addCostFromTheCostsPageStoresItForTheVehicleAndRefreshes() {
        openCosts();
        // Both the empty-page button and the FAB start EditCosts. getNextStartedActivityForResult
        // below pops the button's launch, so the FAB's intent is the next one read.
        page.vwCosts.findViewById(R.id.btnAddCost).performClick();
        Intent viaButton = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(EditCosts.class.getName(), viaButton.getComponent().getClassName());
        page.btnAddNew.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A new cost carries no CostId; row taps and edit long presses do, as the next test
        // checks.
        assertFalse(started.hasExtra("CostId"));
        EditCosts editor = fillAndSave(started, "Oil change", "42.5", Cost.MAINTENANCE, MARCH_10);
        // The spinner holds eight types, and the Cost constants are positions in it, so
        // setSelection(type) picks the category.
        assertEquals(8, editor.spnCostType.getAdapter().getCount());
        assertEquals("Cost saved", ShadowToast.getTextOfLatestToast());

        assertEquals(1, rows());
        View row = row(0);
        assertEquals("Oil change", text(row, R.id.txtCostTitle));
        // The amount 42.5 is shown with two decimals and the default dollar sign.
        assertEquals("$42.50", text(row, R.id.txtCostPrice));
        // The category text starts with a space.
        assertEquals(" Maintenance", text(row, R.id.txtCostCategory));
        // txtCostId holds the cost's id as text; loading the Cost by that id checks stored fields
        // the row does not show.
        Cost saved = new Cost(context(), Integer.valueOf(text(row, R.id.txtCostId)));
        assertEquals(Utilities.getCurrentVehicleId(context()), saved.intVehicleId);
        assertEquals(12000.0, saved.dblOdometer, 0.001);
        assertEquals("note Oil change", saved.strNote);
        // Only day and month are compared, so the stored time of day does not matter.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(saved.lngDate);
        assertEquals(MARCH_10[2], day.get(Calendar.DAY_OF_MONTH));
        assertEquals(MARCH_10[1], day.get(Calendar.MONTH));

        showLogPage(0);
        addEntryCost(activity.logFragment.adapter.dashboard.btnAddNew);
        ShadowActivity.IntentForResult viaDashboard = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditCosts.class.getName(), viaDashboard.intent.getComponent().getClassName());
        // The dashboard's add dialog starts EditCosts for a result under ADD_COST.
        assertEquals(Utilities.ADD_COST, viaDashboard.requestCode);
    }

    @Test
    public void costListShowsNewestFirstInTheUsersCurrencyOrItsEmptyLabel() {
        openCosts();
        assertEquals(View.VISIBLE, page.txtNoEntries.getVisibility());
        // Settings' distance differs from the vehicle's miles; the odometer keeps the vehicle's unit.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("prefCurrency", "€")
                .putString("prefDistances", "0").commit();
        // Fine is dated in March and Parking in May, so newest-first ordering puts Parking at row
        // 0.
        addCost("Fine", "30", Cost.FINES, MARCH_10);
        addCost("Parking", "2.75", Cost.PARKING, MAY_10);
        assertEquals(View.GONE, page.txtNoEntries.getVisibility());
        assertEquals(2, rows());
        assertEquals("Parking", text(row(0), R.id.txtCostTitle));
        // The € sign replaces $, and 2.75 keeps two decimals.
        assertEquals("€2.75", text(row(0), R.id.txtCostPrice));
        assertEquals("12000.0 mi", text(row(0), R.id.txtCostOdometer));
        assertEquals("Fine", text(row(1), R.id.txtCostTitle));
        assertEquals("€30.00", text(row(1), R.id.txtCostPrice));
    }

    @Test
    public void rowTapAndLongPressEditOpenTheCostAndTheListRefreshes() {
        openCosts();
        addCost("Tyres", "400", Cost.ACCESSORIES, MARCH_10);
        // Adapter ids are database ids; the test expects this one back as the CostId extra of the
        // started intent.
        int id = (int) page.lstCosts.getAdapter().getItemId(0);

        page.lstCosts.performItemClick(row(0), 0, id);
        Intent tapped = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, tapped.getIntExtra("CostId", -1));
        EditCosts editor = Robolectric.buildActivity(EditCosts.class, tapped).setup().get();
        assertEquals("Tyres", editor.txtEditCostTitle.getText().toString());
        // The editor shows the stored amount as a plain double string, 400.0.
        assertEquals("400.0", editor.txtEditCostTotalCost.getText().toString());
        assertEquals(Cost.ACCESSORIES.intValue(), editor.spnCostType.getSelectedItemPosition());
        assertEquals("note Tyres", editor.txtEditCostNote.getText().toString());
        // A null day keeps the loaded date, and saving under the same id updates the cost, so one
        // row remains.
        fillAndSave(tapped, "Winter tyres", "420", Cost.ACCESSORIES, null);
        assertEquals("Winter tyres", text(row(0), R.id.txtCostTitle));

        longPress(0, 0);
        Intent pressed = shadowOf(activity).getNextStartedActivity();
        assertEquals(id, pressed.getIntExtra("CostId", -1));
        // Editing through the long press also changes the type, which is checked below as "
        // Other".
        fillAndSave(pressed, "Snow chains", "55", Cost.OTHER, null);
        assertEquals(1, rows());
        assertEquals("Snow chains", text(row(0), R.id.txtCostTitle));
        assertEquals("$55.00", text(row(0), R.id.txtCostPrice));
        assertEquals(" Other", text(row(0), R.id.txtCostCategory));
    }

    @Test
    public void deleteOneAndDeleteAllAskFirstAndKeepOtherVehicles() throws Exception {
        openCosts();
        addCost("Wash", "10", Cost.OTHER, MARCH_10);
        addCost("Insurance", "300", Cost.INSURANCE, MAY_10);
        DataBaseHelper db = new DataBaseHelper(context());
        db.openDataBase();
        // A second vehicle with its own cost shows that delete-all is limited to the current
        // vehicle.
        db.addVehicle("2010", "Other", "Van", "", 0, 0, 0);
        int otherVehicle = db.getLastVehicleId();
        // Written straight to the database for the other vehicle; the row count below stays 2, so
        // the page lists only the current vehicle's costs.
        db.addCost("Van wash", new Date().getTime(), 0.0, 5.0, Cost.OTHER, -1, otherVehicle, "");
        db.close();

        // Row 0 is Insurance, dated May and so the newest.
        longPress(0, 1);
        assertEquals("Delete this cost?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative answer leaves both rows.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, rows());
        longPress(0, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, rows());
        // Insurance was deleted, leaving the March Wash.
        assertEquals("Wash", text(row(0), R.id.txtCostTitle));

        addCost("Toll", "3", Cost.OTHER, MAY_10);
        // Delete-all starts from row 1, Wash, with the May Toll now at row 0.
        longPress(1, 2);
        assertEquals("Delete all costs of this vehicle?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, page.txtNoEntries.getVisibility());
        // The other vehicle still has its one cost.
        assertEquals(1, new Cost(context()).LoadByVehicleId(context(), otherVehicle).length);
    }

    @Test
    public void csvExportWritesTheRangesCostsAndOffersTheFile() throws Exception {
        openCosts();
        addCost("In range", "12", Cost.LICENSE, MARCH_10);
        addCost("Out of range", "99", Cost.LICENSE, MAY_10);
        DataBaseHelper db = new DataBaseHelper(context());
        db.openDataBase();
        Calendar late = Calendar.getInstance();
        // 23:59 on the range's last day; the CSV must still include this cost, so the end day
        // counts as a whole day.
        late.set(2021, Calendar.MARCH, 31, 23, 59, 0);
        // This range holds costs but no fill-ups, which is the case the assertion message below
        // names.
        db.addCost("Late on the last day", late.getTimeInMillis(), 12000.0, 5.0, Cost.PARKING, -1, Utilities.getCurrentVehicleId(context()), "");
        db.close();

        Intent chooser = share(0, MARCH_1, MARCH_31);
        assertNotNull("no share chooser (costs but no fill-ups in range)", chooser);
        File csv = sharedFile(chooser);
        // The CSV goes into a csv folder under SDCARD_DIR, with _costs_ in its name.
        assertEquals(new File(SDCARD_DIR, "csv"), csv.getParentFile());
        assertTrue(csv.getName().endsWith(".csv") && csv.getName().contains("_costs_"));
        String content = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        // contains("$12.0") also matches "$12.00", so only that prefix of the amount is checked.
        assertTrue(content, content.contains("In range") && content.contains("$12.0"));
        assertTrue(content, content.contains("Late on the last day"));
        assertFalse(content, content.contains("Out of range"));
    }

    @Test
    public void pdfExportWritesOnlyTheRangesCosts() throws Exception {
        openCosts();
        addCost("In range", "12", Cost.LICENSE, MARCH_10);
        addCost("Out of range", "99", Cost.LICENSE, MAY_10);

        File pdf = sharedFile(share(1, MARCH_1, MARCH_31));
        assertEquals(new File(SDCARD_DIR, "pdf"), pdf.getParentFile());
        // The first four bytes must be the PDF header.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "US-ASCII"));
        // iText extracts page 1's text so its contents can be searched.
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        assertTrue(text, text.contains("In range") && text.contains("$12.00"));
        assertFalse(text, text.contains("Out of range"));

        // Where no file can be written, nothing is offered to share.
        deleteAll(SDCARD_DIR);
        // A plain file named pdf takes the folder's place, so the PDF cannot be written there.
        SDCARD_DIR.mkdirs();
        new File(SDCARD_DIR, "pdf").createNewFile();
        // With the write failing, no chooser is started.
        assertEquals(null, share(1, MARCH_1, MARCH_31));
    }

    @Test
    public void rangeWithoutCostsSaysNoEntriesEvenWithFillups() throws Exception {
        openCosts();
        addCost("May cost", "20", Cost.REGISTRATION, MAY_10);
        DataBaseHelper db = new DataBaseHelper(context());
        db.openDataBase();
        Calendar march = Calendar.getInstance();
        march.set(2021, Calendar.MARCH, 10);
        // A fill-up inside March shows that fill-ups do not count toward the cost export.
        db.addFillup(march.getTimeInMillis(), 1000.0, 0, 40.0, 1.5, 0, "", Utilities.getCurrentVehicleId(context()));
        db.close();

        // The only cost is dated May, outside the March range, so nothing is written and a toast
        // explains why.
        assertEquals(null, share(0, MARCH_1, MARCH_31));
        assertEquals("No entries in this date range.", ShadowToast.getTextOfLatestToast());
        // The csv folder is not even created.
        assertFalse(new File(SDCARD_DIR, "csv").exists());
    }

    @Test
    public void costFromTheEntriesDialogWithAnAmountNotANumberIsSavedAsZero() {
        openCosts();
        showLogPage(1);
        CalendarLog entries = activity.logFragment.adapter.entries;
        addEntryCost(entries.btnAddNew);
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The entries page passes the date it shows as the Date extra; with no day picked, the
        // cost keeps that date.
        assertEquals(entries.date.getTime(), started.getLongExtra("Date", -1));
        // "twelve" is not a number, so the cost is saved with amount 0 and shown as $0.00.
        fillAndSave(started, "Car park", "twelve", Cost.PARKING, null);

        assertEquals(1, rows());
        assertEquals("$0.00", text(row(0), R.id.txtCostPrice));
        Cost saved = new Cost(context(), (int) page.lstCosts.getAdapter().getItemId(0));
        assertEquals(entries.date.getTime(), saved.lngDate.longValue());
    }
}
