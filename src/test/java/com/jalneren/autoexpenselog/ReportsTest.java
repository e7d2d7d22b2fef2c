/*
 * Builds a fixed database of two vehicles with four fill-ups each, plus five costs for the first
 * vehicle, then opens the reports pager and checks each report page's figures, its range spinner,
 * the vehicle switch and the export. startWithLog must run first: it writes the rows, makes carA
 * the default vehicle and loads the reports fragment. page swipes the pager, and waitForLoads
 * polls until every added page reports readyForExport, since the pages fill on worker threads.
 * menu, pickVehicle, pickDate and share then drive dialogs through Robolectric's shadows, each
 * followed by idle.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telerik.widget.chart.visualization.pieChart.PieSeries;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

/**
 * The report pages and their export, for two vehicles with fill-ups and costs over
 * several months. Vehicle A counts km/L, vehicle B miles/L (consumption code 7).
 */
public class ReportsTest extends AppTest {

    /**
     * Database ids read with getLastVehicleId in startWithLog, then used to pick a vehicle by the
     * id it lists.
     */
    int carA, carB;

    /** Noon on day {@code day} of the month {@code months} before this one. */
    static long monthsAgo(int months, int day) {
        Calendar c = Calendar.getInstance();
        // Day 1 exists in every month, so subtracting months never adjusts the day before the
        // chosen day is set.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -months);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        return c.getTimeInMillis();
    }

    /** Economy A: 8 km/L (2 months ago), 15 (last month), 11.111 (now); B the same in miles/L. */
    ActivityController<MainMenu> app;

    MainMenu startWithLog() throws Exception {
        DataBaseHelper db = new DataBaseHelper(context());
        db.createDataBase();
        db.openDataBase();
        db.addVehicle("2010", "Road", "Car", "", 0, 0, 3);
        // Each id is read right after its own insert, before the next insert changes the last id.
        carA = db.getLastVehicleId();
        db.addVehicle("2012", "Town", "Van", "", 1, 0, 7);
        carB = db.getLastVehicleId();
        // One second in the past, so the latest fill-up and this month's costs fall before the
        // moment the reports compute their ranges.
        long now = System.currentTimeMillis() - 1000;
        long[] dates = {monthsAgo(3, 10), monthsAgo(2, 10), monthsAgo(1, 10), now};
        // Vehicle A's economy is (1400 − 1000)/50 = 8, (2000 − 1400)/40 = 15 and (2500 − 2000)/45
        // = 11.111; its fuel bills are 60, 80, 56 and 76.50.
        double[] odo = {1000, 1400, 2000, 2500}, litres = {40, 50, 40, 45}, price = {1.5, 1.6, 1.4, 1.7};
        for (int i = 0; i < 4; i++) {
            db.addFillup(dates[i], odo[i], 0, litres[i], price[i], 0, "", carA);
            // B shares A's first three odometers and quantities at price 1.0, and its latest
            // fill-up is 2300 with 30 at 2.0: 300 miles and $60.00 this month.
            db.addFillup(dates[i], i == 3 ? 2300.0 : odo[i], 0, i == 3 ? 30.0 : litres[i], i == 3 ? 2.0 : 1.0, 0, "", carB);
        }
        db.addCost("Park", now, 2500.0, 12.0, 5, 0, carA, "");
        db.addCost("Tyres", now, 2500.0, 100.0, 4, 0, carA, "");
        db.addCost("Oil", now, 2500.0, 50.0, 4, 0, carA, "");
        db.addCost("Park", monthsAgo(1, 10), 2000.0, 30.0, 5, 0, carA, "");
        // The only cost twelve months back, which always falls in last calendar year, so it shows
        // only in the last-year, custom and all-time ranges.
        db.addCost("Cover", monthsAgo(12, 10), 500.0, 400.0, 2, 0, carA, "");
        db.close();
        // DefaultCarId in the settings file makes vehicle A current when the app starts.
        context().getSharedPreferences(Utilities.getSettingsFileName(), 0).edit().putInt("DefaultCarId", carA).commit();
        app = startApp();
        MainMenu activity = app.get();
        activity.loadFragment(Utilities.FRAGMENT_REPORTS);
        idle();
        return activity;
    }

    static void idle() {
        // 50 ms of looper time per call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Swipes to page n once every open page has loaded, and waits for the pages it opens. */
    static Object page(MainMenu activity, int n) throws InterruptedException {
        Report_Pager pager = activity.reportsFragment;
        // Loads started earlier finish before the swipe, and the second wait covers the pages that
        // the swipe opens.
        waitForLoads(pager);
        pager.myPager.setCurrentItem(n);
        waitForLoads(pager);
        // Returns the fragment from the adapter, so a test holds the page itself and reads its
        // views after later changes.
        return pager.adapter.getItem(n);
    }

    /** Each open page loads on a worker thread behind a progress bar. */
    static void waitForLoads(Report_Pager pager) throws InterruptedException {
        // Up to 400 rounds of a 50 ms idle and a 25 ms sleep; if pages are still loading after
        // that, fail ends the test.
        for (int i = 0; i < 400; i++) {
            idle();
            boolean loaded = true;
            for (int k = 0; k < pager.adapter.getCount(); k++) {
                // A page that is not added counts as loaded; an added page counts only once
                // readyForExport is true for its position.
                loaded &= !pager.adapter.getItem(k).isAdded() || pager.adapter.readyForExport(k);
            }
            if (loaded) {
                // Five more idles run what the loaders posted back to the main thread.
                for (int j = 0; j < 5; j++) {
                    idle();
                }
                return;
            }
            Thread.sleep(25);
        }
        fail("report pages did not load");
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    static void menu(MainMenu activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Taps the row of vehicle id in the vehicle dialog that menu_vehicle opened. */
    static void pickVehicle(int id) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstVehicles);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Ids are compared as trimmed text, so padding in txtVehicleId does not matter.
            if (text(row.findViewById(R.id.txtVehicleId)).trim().equals(String.valueOf(id))) {
                list.performItemClick(row, i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        // Reaching the end means no row listed that id.
        fail("vehicle " + id + " not listed");
    }

    static void pickDate(int year, int month, int day) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based as in Calendar, e.g. Calendar.DECEMBER.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void totalsFollowTheRangeTheCustomDatesAndTheVehicle() throws Exception {
        MainMenu activity = startWithLog();
        Report_Totals totals = (Report_Totals) page(activity, 0);
        // This month for A: 2500 − 2000 = 500 km, 45 L at 1.7 = $76.50 over one fill-up,
        // maintenance 100 + 50 and parking 12.
        assertEquals("500.00 kilometres", text(totals.txtTotalDistance));
        assertEquals("45.00 L", text(totals.txtTotalFuel));
        assertEquals("$76.50", text(totals.txtTotalCost));
        assertEquals("1", text(totals.txtTotalFillups));
        assertEquals("$150.00", text(totals.txtTotalMaintenance));
        assertEquals("$12.00", text(totals.txtTotalParking));

        // Custom dates: all of last year, where the only cost is the insurance.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        // Selection 10 is followed by two date dialogs, start then end, which pickDate answers.
        totals.spnDateRange.setSelection(10);
        idle();
        pickDate(lastYear, Calendar.JANUARY, 1);
        pickDate(lastYear, Calendar.DECEMBER, 31);
        assertEquals("$400.00", text(totals.txtTotalInsurance));
        assertEquals("$0.00", text(totals.txtTotalMaintenance));

        menu(activity, R.id.menu_vehicle);
        // The switch keeps the custom range, so insurance stays a last-year figure, and B has
        // none.
        pickVehicle(carB);
        assertEquals("$0.00", text(totals.txtTotalInsurance));
        totals.spnDateRange.setSelection(0);
        idle();
        // Back on the first range, B shows 2300 − 2000 = 300 miles and 30 at 2.0 = $60.00.
        assertEquals("300.00 miles", text(totals.txtTotalDistance));
        assertEquals("$60.00", text(totals.txtTotalCost));
    }

    @Test
    public void averagesOpenOnThisMonthsAveragesAndFollowTheSpinner() throws Exception {
        MainMenu activity = startWithLog();
        Report_Averages averages = (Report_Averages) page(activity, 1);
        // Two maintenance costs this month, 100 and 50.
        assertEquals("$75.00", text(averages.txtAvgMaintenance));
        assertEquals("500.00 kilometres", text(averages.txtAvgDistance));
        assertEquals("$76.50", text(averages.txtAvgCost));

        averages.spnDateRange.setSelection(3); // all time
        idle();
        // All time gives (400 + 600 + 500)/4 = 375 and (40 + 50 + 40 + 45)/4 = 43.75, with parking
        // at (12 + 30)/2 = 21.
        assertEquals("375.00 kilometres", text(averages.txtAvgDistance));
        assertEquals("43.75 L", text(averages.txtAvgFuel));
        assertEquals("$21.00", text(averages.txtAvgParking));
        assertEquals("$400.00", text(averages.txtAvgInsurance));
    }

    @Test
    public void statisticsRateEachFillupByItsOwnQuantityHigherBetterForMilesPerLitre() throws Exception {
        MainMenu activity = startWithLog();
        Report_Statistics stats = (Report_Statistics) page(activity, 2);
        // This month holds only the 11.111 fill-up.
        assertEquals("11.111 km/L", text(stats.txtBestFuelConsumption));

        stats.spnDateRange.setSelection(3); // all time
        idle();
        assertEquals("15.000 km/L", text(stats.txtBestFuelConsumption));
        assertEquals("8.000 km/L", text(stats.txtWorstFuelConsumption));
        // Highest bill 50 × 1.6 = 80, smallest 40 × 1.4 = 56, best price 1.40.
        assertEquals("$80.00", text(stats.txtHighestFuelBill));
        assertEquals("$56.00", text(stats.txtSmallestFuelBill));
        assertEquals("$1.40/L", text(stats.txtBestFuelPrice));
        // Quantities carry the vehicle's own unit, not the Settings default (US gal here).
        assertEquals("50.00 L", text(stats.txtLargestFillup));
        assertEquals("40.00 L", text(stats.txtSmallestFillup));

        menu(activity, R.id.menu_vehicle);
        pickVehicle(carB);
        // B's values of 8, 15 and 10 give best 15 and worst 8, with higher ranked better in
        // miles/L as in km/L.
        assertEquals("15.000 miles/L", text(stats.txtBestFuelConsumption));
        assertEquals("8.000 miles/L", text(stats.txtWorstFuelConsumption));
    }

    static Map<String, Double> slices(Report_Expenses_Telerik expenses) {
        // A TreeMap sorts the slices by name, so the string form compares regardless of the
        // chart's order.
        Map<String, Double> slices = new TreeMap<>();
        PieSeries series = expenses.chartView.getSeries().get(0);
        for (Object point : series.getData()) {
            Report_Expenses_Telerik.AmountPoint slice = (Report_Expenses_Telerik.AmountPoint) point;
            // The value is read through the series' value binding, which gives the number the
            // chart draws.
            slices.put(slice.getCategory(), (Double) series.getValueBinding().getValue(slice));
        }
        return slices;
    }

    @Test
    public void expensesShowEachCostTypeAndTheirPieAfterARangeChange() throws Exception {
        MainMenu activity = startWithLog();
        Report_Expenses_Telerik expenses = (Report_Expenses_Telerik) page(activity, 3);
        assertEquals("$76.50", text(expenses.txtFuel));
        assertEquals("$150.00", text(expenses.txtMaintenance));
        assertEquals("$12.00", text(expenses.txtParking));
        // Insurance falls outside this month and has no slice.
        assertEquals("{Fuel=76.5, Maintenance=150.0, Parking=12.0}", slices(expenses).toString());

        expenses.spnDateRange.setSelection(5); // last month
        idle();
        // Last month holds 40 × 1.4 = 56 of fuel and the 30 of parking; maintenance is zero and
        // has no slice.
        assertEquals("$56.00", text(expenses.txtFuel));
        assertEquals("$0.00", text(expenses.txtMaintenance));
        assertEquals("$30.00", text(expenses.txtParking));
        assertEquals("{Fuel=56.0, Parking=30.0}", slices(expenses).toString());
    }

    @Test
    public void comparisonSetsTheChosenRangesSideBySide() throws Exception {
        MainMenu activity = startWithLog();
        Report_Comparison comparison = (Report_Comparison) page(activity, 4);
        assertEquals("$76.50", text(comparison.txtFuel2));
        assertEquals("$150.00", text(comparison.txtMaintenance2));
        // 76.50 + 150 + 12 = 238.50.
        assertEquals("$238.50", text(comparison.txtTotal2));

        comparison.spnDateRange2.setSelection(8); // last year
        idle();
        assertEquals("$400.00", text(comparison.txtInsurance1));
        // The diffs are 400 − 0 for insurance and 150 − 0 for maintenance across the two ranges,
        // and each is pinned to its own colour.
        assertEquals("$400.00", text(comparison.txtInsuranceDiff));
        assertEquals(Color.BLACK, comparison.txtInsuranceDiff.getCurrentTextColor());
        assertEquals("$150.00", text(comparison.txtMaintenanceDiff));
        assertEquals(Color.RED, comparison.txtMaintenanceDiff.getCurrentTextColor());

        comparison.spnDateRange2.setSelection(4); // all time, from the insurance a year ago
        idle();
        // All time starts at the earliest record, the insurance from twelve months back, and the
        // label ends with " - ".
        assertEquals(Utilities.convertEpochToFormattedDate2(monthsAgo(12, 10)) + " - ", text(comparison.lblDateRange2_1));
    }

    @Test
    public void expensesLeftBeforeTheirFirstLoadDoNotStopTheApp() throws Exception {
        MainMenu activity = startWithLog();
        waitForLoads(activity.reportsFragment);
        // Swipes to the expenses page and leaves the reports at once, before that page's load
        // completes.
        activity.reportsFragment.myPager.setCurrentItem(3);
        activity.loadFragment(Utilities.FRAGMENT_ENTRIES);
        // finishWork runs the remaining work; the test passes if nothing throws.
        finishWork();
    }

    /** Picks CSV (0) or PDF (1) in the menu_share dialog; returns the shared file's path. */
    static String share(MainMenu activity, int type) {
        menu(activity, R.id.menu_share);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(type);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared file is the EXTRA_STREAM uri of the send intent wrapped in the chooser.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
    }

    @Test
    public void exportWritesThePagesOwnReportAndOffersItToShare() throws Exception {
        MainMenu activity = startWithLog();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Report_Statistics stats = (Report_Statistics) page(activity, 2);
        // The expected name joins the three vehicle strings given to addVehicle, "stats" and the
        // page's date-range label.
        String name = "2010_Road_Car_stats_" + text(stats.lblDateRange);

        String csv = share(activity, 0);
        assertEquals("/sdcard/carlogger/csv/" + name + ".csv", csv);
        String content = new String(Files.readAllBytes(new File(csv).toPath()), "UTF-8");
        // Each CSV row is two quoted fields ending in CRLF, here the best-economy label and 11.111
        // km/L.
        assertTrue(content, content.contains("\"" + context().getString(R.string.stats_statsBestFuelEconomy)
                + "\",\"11.111 km/L\"\r\n"));

        String pdf = share(activity, 1);
        assertEquals("/sdcard/carlogger/pdf/" + name + ".pdf", pdf);
        // ISO-8859-1 maps each byte to one char, so the header check works on the PDF's binary
        // bytes.
        assertTrue(new String(Files.readAllBytes(new File(pdf).toPath()), "ISO-8859-1").startsWith("%PDF"));
    }

    @Test
    public void shareWaitsForStorageAccessAndOffersNoFileWhenWritingFails() throws Exception {
        MainMenu activity = startWithLog();
        page(activity, 4);
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(activity, R.id.menu_share);
        // Without storage permission, share shows no format dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deleteAll(SDCARD_DIR);
        SDCARD_DIR.mkdirs();
        // A plain file named pdf blocks creating the pdf folder, so the PDF write fails.
        new File(SDCARD_DIR, "pdf").createNewFile(); // no folder can be made there
        menu(activity, R.id.menu_share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // After the failed write, no chooser is started.
        assertTrue(started == null || !Intent.ACTION_CHOOSER.equals(started.getAction()));
    }

    /** Rebuilt as on rotation, the pages shown are the ones that a vehicle pick refreshes. */
    @Test
    public void rebuiltReportsFollowThePickedVehicle() throws Exception {
        page(startWithLog(), 0);
        // recreate rebuilds the activity, so the pages are fetched again from the new activity's
        // pager before the vehicle is picked.
        MainMenu activity = app.recreate().get();
        Report_Totals totals = (Report_Totals) page(activity, 0);
        menu(activity, R.id.menu_vehicle);
        pickVehicle(carB);
        assertEquals("300.00 miles", text(totals.txtTotalDistance));
    }
}
