package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telerik.widget.chart.visualization.cartesianChart.RadCartesianChartView;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.BarSeries;
import com.telerik.widget.chart.visualization.cartesianChart.series.categorical.CategoricalSeries;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The seven chart pages, from the drawer row Charts, on fill-ups and costs the test stores. */
public class ChartsTest extends AppTest {

    static final int ALL = 3, LAST_12_MONTHS = 9;

    ActivityController<MainMenu> app;
    MainMenu activity;
    int car;

    /** Epoch ms of 12:00 on the day that lies the given number of days before today. */
    static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** 00:00 on the 1st of the month that lies the given number of months after this one. */
    static Calendar monthStart(int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(daysAgo(0));
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.add(Calendar.MONTH, months);
        return c;
    }

    /** Stores a fill-up as EditFillups does, through DataBaseHelper.addFillup. */
    static void fillup(int vehicleId, long date, double odometer, double quantity, double price, boolean partial) throws Exception {
        DataBaseHelper db = new DataBaseHelper(context());
        db.createDataBase();
        db.openDataBase();
        db.addFillup(date, odometer, 0, quantity, price, partial ? 1 : 0, "", vehicleId);
        db.close();
    }

    /** Stores a cost as EditCosts does, through DataBaseHelper.addCost. */
    static void cost(long date, double price, int type) throws Exception {
        DataBaseHelper db = new DataBaseHelper(context());
        db.createDataBase();
        db.openDataBase();
        db.addCost("c", date, 0.0, price, type, -1, Utilities.getCurrentVehicleId(context()), "");
        db.close();
    }

    /** Four fill-ups 50 to 35 days ago, the third a partial fill. */
    void storeFillups() throws Exception {
        fillup(car, daysAgo(50), 1000, 40, 1.5, false);
        fillup(car, daysAgo(45), 1400, 32, 1.25, false);
        fillup(car, daysAgo(40), 1600, 10, 1.6, true);
        fillup(car, daysAgo(35), 1900, 25, 1.4, false);
    }

    /** Pages load on a worker thread that sleeps ~1 s, then post to the UI thread. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row Charts and swipes to the page. */
    <T extends Fragment> T openPage(int position, Class<T> type) throws Exception {
        activity.loadFragment(3);
        shadowOf(Looper.getMainLooper()).idle();
        activity.chartFragment.myPager.setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Waits for the page's first load (nothing this month), picks the range, returns the series. */
    CategoricalSeries pickRange(Fragment page, int range) throws Exception {
        View empty = page.getView().findViewById(R.id.lblEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        ((Spinner) page.getView().findViewById(R.id.spnDateRange)).setSelection(range, false);
        RadCartesianChartView chart = page.getView().findViewById(R.id.chart);
        waitFor(() -> !chart.getSeries().isEmpty());
        assertEquals(1, chart.getSeries().size());
        assertEquals(View.GONE, empty.getVisibility());
        return chart.getSeries().get(0);
    }

    /** Picks another range with data, waits for the new series, returns the chart's behaviors. */
    static int behaviorsAfterReload(Fragment page, CategoricalSeries old, int range) throws Exception {
        ((Spinner) page.getView().findViewById(R.id.spnDateRange)).setSelection(range, false);
        RadCartesianChartView chart = page.getView().findViewById(R.id.chart);
        waitFor(() -> !chart.getSeries().isEmpty() && chart.getSeries().get(0) != old);
        return chart.getBehaviors().size();
    }

    static List<Object> values(CategoricalSeries series) {
        List<Object> values = new ArrayList<>();
        for (Object point : series.getData()) {
            values.add(series.getValueBinding().getValue(point));
        }
        return values;
    }

    static List<Object> categories(CategoricalSeries series) {
        List<Object> values = new ArrayList<>();
        for (Object point : series.getData()) {
            Object category = series.getCategoryBinding().getValue(point);
            values.add(category instanceof Calendar ? ((Calendar) category).getTimeInMillis() : category);
        }
        return values;
    }

    static List<Object> list(Object... values) {
        return Arrays.asList(values);
    }

    void start() {
        app = startApp();
        activity = app.get();
        car = Utilities.getCurrentVehicleId(activity);
    }

    @Test
    public void fuelConsumptionChartsDistancePerQuantityOfEachFullFill() throws Exception {
        start();
        storeFillups();
        Chart_FuelConsumption_Telerik page = openPage(0, Chart_FuelConsumption_Telerik.class);
        CategoricalSeries series = pickRange(page, ALL);
        // the default vehicle's units give distance / quantity; the partial fill adds no point
        assertEquals(list(12.5, 12.0), values(series));
        assertEquals(list(daysAgo(45), daysAgo(35)), categories(series));
        // a second load keeps one tooltip, one pan-and-zoom and one trackball
        assertEquals(3, behaviorsAfterReload(page, series, LAST_12_MONTHS));
    }

    /** Last Month takes whole days: fill-ups early on its first and late on its last day count. */
    @Test
    public void fuelConsumptionLastMonthTakesItsWholeFirstAndLastDays() throws Exception {
        start();
        long first = monthStart(-1).getTimeInMillis(), end = monthStart(0).getTimeInMillis();
        fillup(car, first + 1000, 1000, 40, 1.5, false);
        fillup(car, first + 10 * 86400 * 1000L, 1400, 32, 1.5, false);
        fillup(car, end - 60 * 1000, 1900, 25, 1.5, false);
        CategoricalSeries series = pickRange(openPage(0, Chart_FuelConsumption_Telerik.class), 5);
        assertEquals(list(12.5, 20.0), values(series));
    }

    @Test
    public void fuelPriceChartsEachUnitPrice() throws Exception {
        start();
        storeFillups();
        CategoricalSeries series = pickRange(openPage(1, Chart_FuelPrice_Telerik.class), LAST_12_MONTHS);
        assertEquals(list(1.5, 1.25, 1.6, 1.4), values(series));
        assertEquals(list(daysAgo(50), daysAgo(45), daysAgo(40), daysAgo(35)), categories(series));
    }

    @Test
    public void fillupCostChartsQuantityTimesPrice() throws Exception {
        start();
        storeFillups();
        CategoricalSeries series = pickRange(openPage(2, Chart_FillupCost_Telerik.class), ALL);
        assertEquals(list(60.0, 40.0, 16.0, 35.0), values(series));
    }

    /** A range with a single fill-up charts that one fill-up. */
    @Test
    public void fillupCostChartsASingleFillup() throws Exception {
        start();
        fillup(car, daysAgo(40), 1000, 40, 1.5, false);
        assertEquals(list(60.0), values(pickRange(openPage(2, Chart_FillupCost_Telerik.class), ALL)));
    }

    @Test
    public void odometerChartsEachReading() throws Exception {
        start();
        storeFillups();
        CategoricalSeries series = pickRange(openPage(3, Chart_Odometer_Telerik.class), ALL);
        assertEquals(list(1000.0, 1400.0, 1600.0, 1900.0), values(series));
    }

    @Test
    public void fuelVolumeChartsEachQuantity() throws Exception {
        start();
        storeFillups();
        Chart_FuelVolume_Telerik page = openPage(4, Chart_FuelVolume_Telerik.class);
        CategoricalSeries series = pickRange(page, ALL);
        assertEquals(list(40.0, 32.0, 10.0, 25.0), values(series));
        assertEquals(3, behaviorsAfterReload(page, series, LAST_12_MONTHS));
    }

    /** The first fill-up only starts the distance: no point divides by its whole odometer. */
    @Test
    public void distanceCostChartsQuantityPerDistanceSinceThePreviousFillup() throws Exception {
        start();
        storeFillups();
        CategoricalSeries series = pickRange(openPage(5, Chart_DistanceCost.class), ALL);
        assertEquals(list(0.08, 0.05, 0.08), values(series));
        assertEquals(list(daysAgo(45), daysAgo(40), daysAgo(35)), categories(series));
    }

    /**
     * A start date picked for the Custom range redraws the chart (it reloaded only the data).
     * Rotated, the retained page keeps that start (it went back to this month's 1st), and rebuilt
     * by the framework after the process ended, it still loads (it had no activity).
     */
    @Test
    public void distanceCostCustomStartRedrawsAndOutlivesRotationAndProcessRestore() throws Exception {
        ActivityController<MainMenu> app = startApp();
        activity = app.get();
        car = Utilities.getCurrentVehicleId(activity);
        storeFillups();
        Chart_DistanceCost page = openPage(5, Chart_DistanceCost.class);
        View empty = page.getView().findViewById(R.id.lblEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        ((Spinner) page.getView().findViewById(R.id.spnDateRange)).setSelection(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.setTimeInMillis(daysAgo(47));
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RadCartesianChartView drawn = page.getView().findViewById(R.id.chart);
        waitFor(() -> !drawn.getSeries().isEmpty());
        assertEquals(list(0.05, 0.08), values(drawn.getSeries().get(0)));
        finishWork();

        app.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        finishWork();
        RadCartesianChartView chart = page.getView().findViewById(R.id.chart);
        assertEquals(1, chart.getSeries().size());
        assertEquals(list(0.05, 0.08), values(chart.getSeries().get(0)));

        Bundle saved = new Bundle();
        app.saveInstanceState(saved).pause().stop().destroy();
        MainMenu restored = Robolectric.buildActivity(MainMenu.class, activity.getIntent()).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        finishWork();
        for (Fragment f : restored.getSupportFragmentManager().getFragments()) {
            if (f instanceof Chart_DistanceCost) {
                assertEquals(View.GONE, f.getView().findViewById(R.id.lblLoading).getVisibility());
            }
        }
    }

    /**
     * Bars per cost type for 13 months, up to this one. A cost late on a month's last day counts
     * in that month, and the labels name each month (also from the 29th to the 31st).
     */
    @Test
    public void otherCostsChartsMonthlyBarsPerCostType() throws Exception {
        start();
        long lastDayOfLastMonthEvening = monthStart(0).getTimeInMillis() - 6 * 3600 * 1000L;
        cost(lastDayOfLastMonthEvening, 100, Constants.COST_TYPE_MAINTENANCE);
        cost(monthStart(0).getTimeInMillis() + 12 * 3600 * 1000L, 50, Constants.COST_TYPE_INSURANCE);
        cost(monthStart(-12).getTimeInMillis() + 14 * 86400 * 1000L, 20, Constants.COST_TYPE_PARKING);
        cost(monthStart(-12).getTimeInMillis() + 15 * 86400 * 1000L, 5.5, Constants.COST_TYPE_PARKING);
        Chart_Other_Telerik page = openPage(6, Chart_Other_Telerik.class);
        RadCartesianChartView chart = page.getView().findViewById(R.id.chart);
        waitFor(() -> !chart.getSeries().isEmpty());

        assertEquals(8, chart.getSeries().size());
        Object[][] bars = new Object[8][13];
        for (Object[] row : bars) {
            Arrays.fill(row, 0.0);
        }
        bars[Constants.COST_TYPE_MAINTENANCE][11] = 100.0;
        bars[Constants.COST_TYPE_INSURANCE][12] = 50.0;
        bars[Constants.COST_TYPE_PARKING][0] = 25.5;
        List<Object> months = new ArrayList<>();
        SimpleDateFormat month = new SimpleDateFormat("MMM");
        for (int i = 0; i < 13; i++) {
            months.add(month.format(monthStart(i - 12).getTime()) + (i == 0 ? " " : ""));
        }
        int[] colours = {R.color.red, R.color.orange, R.color.yellow, R.color.green, R.color.blue, R.color.indigo,
                R.color.violet, R.color.grey};
        for (int type = 0; type < 8; type++) {
            assertEquals("type " + type, list(bars[type]), values(chart.getSeries().get(type)));
            assertEquals(months, categories(chart.getSeries().get(type)));
            assertEquals(activity.getResources().getColor(colours[type]),
                    ((BarSeries) chart.getSeries().get(type)).getFillColor());
        }
    }

    /** menu_vehicle picks a vehicle and the page reloads: too few fill-ups show the empty label. */
    @Test
    public void vehicleMenuReloadsThePageForThePickedVehicle() throws Exception {
        start();
        storeFillups();
        DataBaseHelper db = new DataBaseHelper(activity);
        db.openDataBase();
        db.addVehicle("2015", "Van", "", "", 0, 0, 3);
        int van = db.getLastVehicleId();
        db.close();
        fillup(van, daysAgo(45), 500, 30, 1.5, false);
        fillup(van, daysAgo(40), 800, 30, 1.5, false);
        Chart_Odometer_Telerik page = openPage(3, Chart_Odometer_Telerik.class);
        CategoricalSeries series = pickRange(page, ALL);
        assertEquals(4, values(series).size());

        pickVehicle(van);
        View empty = page.getView().findViewById(R.id.lblEmpty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);

        assertEquals(View.VISIBLE, empty.getVisibility());
        RadCartesianChartView chart = page.getView().findViewById(R.id.chart);
        assertTrue(chart.getSeries().isEmpty());
        assertEquals(van, (int) Utilities.getCurrentVehicleId(activity));
        assertTrue(activity.getSupportActionBar().getTitle().toString().contains("Van"));

        // Rebuilt as on rotation, a pick also reloads the restored page beside it.
        activity = app.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Chart_FuelVolume_Telerik beside = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof Chart_FuelVolume_Telerik) beside = (Chart_FuelVolume_Telerik) f;
        }
        CategoricalSeries vans = pickRange(beside, LAST_12_MONTHS);
        assertEquals(2, values(vans).size());
        pickVehicle(car);
        RadCartesianChartView volumes = beside.getView().findViewById(R.id.chart);
        waitFor(() -> volumes.getSeries().get(0) != vans);
        assertEquals(list(40.0, 32.0, 10.0, 25.0), values(volumes.getSeries().get(0)));
    }

    void pickVehicle(int id) {
        shadowOf(activity).clickMenuItem(R.id.menu_vehicle);
        ListView vehicles = ShadowDialog.getLatestDialog().findViewById(R.id.lstVehicles);
        for (int row = 0; row < vehicles.getAdapter().getCount(); row++) {
            View item = vehicles.getAdapter().getView(row, null, vehicles);
            if (((TextView) item.findViewById(R.id.txtVehicleId)).getText().toString().trim().equals(String.valueOf(id))) {
                vehicles.performItemClick(item, row, row);
            }
        }
    }

    /**
     * After the process is gone, the pages that the pager held come back through their
     * no-argument constructors, and each still loads (the empty label, nothing this month).
     */
    @Test
    public void chartPagesRestoredAfterTheProcessIsGoneStillLoad() throws Exception {
        int restored = 0;
        for (int position : new int[] {1, 4, 6}) {
            ActivityController<MainMenu> app = startApp();
            activity = app.get();
            openPage(position, Fragment.class);
            finishWork();
            Bundle state = new Bundle();
            app.saveInstanceState(state).pause().stop().destroy();
            activity = Robolectric.buildActivity(MainMenu.class, activity.getIntent()).setup(state).get();
            for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
                if (page.getClass().getSimpleName().endsWith("_Telerik")) {
                    View empty = page.getView().findViewById(R.id.lblEmpty);
                    waitFor(() -> empty.getVisibility() == View.VISIBLE);
                    assertEquals(page.getClass().getSimpleName(), View.VISIBLE, empty.getVisibility());
                    restored++;
                }
            }
        }
        assertEquals(6, restored);
    }

    /** A second range redraws the chart with one set of behaviours, not one more set per draw. */
    @Test
    public void distanceCostRedrawKeepsOneSetOfBehaviours() throws Exception {
        start();
        storeFillups();
        Chart_DistanceCost page = openPage(5, Chart_DistanceCost.class);
        RadCartesianChartView chart = page.getView().findViewById(R.id.chart);
        Object first = pickRange(page, ALL);
        ((Spinner) page.getView().findViewById(R.id.spnDateRange)).setSelection(LAST_12_MONTHS, false);
        waitFor(() -> chart.getSeries().get(0) != first);

        assertEquals(list(0.08, 0.05, 0.08), values(chart.getSeries().get(0)));
        assertEquals(3, chart.getBehaviors().size());
    }

    /** Preset ranges take whole days: Last 30 days counts a fill-up early on its first day. */
    @Test
    public void distanceCostRangeStartsAtMidnight() throws Exception {
        start();
        fillup(car, daysAgo(30) - 12 * 3600 * 1000L + 1000, 2000, 40, 1.5, false);
        fillup(car, daysAgo(20), 2300, 30, 1.5, false);
        fillup(car, daysAgo(10), 2500, 20, 1.5, false);
        int last30Days = 8;
        CategoricalSeries series = pickRange(openPage(5, Chart_DistanceCost.class), last30Days);
        assertEquals(list(0.1, 0.1), values(series));
    }
}
