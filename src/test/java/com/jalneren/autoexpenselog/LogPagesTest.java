/*
 * Drives the log's Dashboard and Entries pages through MainMenu by writing fill-ups and costs
 * straight into the database, then reading what the pages show. Rows are written first, then
 * openLog loads the log fragment, and settle waits for Dashboard's worker threads before anything
 * is read, so each assertion sees finished work. The FAB tests go through addEntry and save, which
 * run the edit screens as real activities and hand their result back to MainMenu before the pages
 * are read again. Field main is reused across openLog calls, so reopening after new rows reloads
 * the pages in the same activity.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ListView;
import android.widget.TextView;

import com.telerik.widget.chart.visualization.pieChart.PieSeries;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The log's Dashboard and Entries pages. en-US gives the first vehicle mi, MPG (US) and US gal. */
@Config(qualifiers = "en-rUS")
public class LogPagesTest extends AppTest {

    /**
     * One day in milliseconds; subtracting it from noon on the first of this month lands at noon
     * on the last day of last month.
     */
    static final long DAY = 86400000L;
    /**
     * Set by startApp in a test or lazily by openLog; tests that write rows start the app first,
     * so getCurrentVehicleId reads the vehicle the first run made.
     */
    MainMenu main;
    /**
     * Re-read on every openLog, so it is always the fragment that loadFragment left in
     * MainMenu.logFragment.
     */
    Log_Pager log;

    /** Noon of today plus the given days: clear of midnight, whatever the hour. */
    static long noon(int days) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        // The days are added after the hour is set; Calendar.add rolls over months, so noon(-1) on
        // the 1st gives noon on the last day of last month.
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    /** The drawer row of the log, as a tap calls it; pages 0 (Dashboard) and 1 (Entries) are live. */
    void openLog() throws Exception {
        // Starts the app only once; a second openLog reuses the same MainMenu and just reloads the
        // page, which is how tests see rows written in between.
        if (main == null) main = startApp().get();
        main.loadFragment(1);
        // Loading starts Dashboard work off the main thread, so settle must run before
        // logFragment's pages are read.
        settle();
        log = main.logFragment;
    }

    /** Idles the main looper until no Dashboard worker thread is left, then once more. */
    static void settle() throws Exception {
        // Bounded at 1000 rounds of about 10 ms each; if Dashboard threads are still alive after
        // that, it returns without failing.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet())
                busy |= t.getClass().getName().startsWith(Dashboard.class.getName() + "$");
            if (!busy) break;
            Thread.sleep(10);
        }
        // This last idle runs whatever the workers posted to the main looper just before they
        // ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes one fill-up for the current vehicle through its own DataBaseHelper, closed right
     * away, so the write is complete before a page loads; 10 units at price 3 shows as $30.00 of
     * fuel.
     */
    void fillup(long date, double odometer, double quantity, double price) {
        DataBaseHelper db = new DataBaseHelper(context());
        db.openDataBase();
        db.addFillup(date, odometer, 1, quantity, price, 0, "", Utilities.getCurrentVehicleId(context()));
        db.close();
    }

    /**
     * Same for a cost: price is the amount and type picks its category, which the asserts below
     * read as Maintenance for 4, Parking for 5 and Insurance for 2.
     */
    void cost(String title, long date, double price, int type) {
        DataBaseHelper db = new DataBaseHelper(context());
        db.openDataBase();
        db.addCost(title, date, 0.0, price, type, -1, Utilities.getCurrentVehicleId(context()), "");
        db.close();
    }

    /** Taps the FAB, then the add-entry row; returns the screen it started. */
    Intent addEntry(View fab, int row) {
        // The FAB opens a dialog; the tap on its lstAddEntries row uses a freshly built row view,
        // and the tests show row 0 starting EditFillups and row 1 EditCosts.
        fab.performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstAddEntries);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // getNextStartedActivityForResult takes the intent off Robolectric's queue, so each
        // started screen can be read only once.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    /** Fills the screen's fields by id, taps its save button, hands the result back to MainMenu. */
    void save(Intent intent, Class<? extends Activity> screen, int saveButton, Object... fields) throws Exception {
        // fields alternates view id and text, e.g. R.id.txtEditCostTitle, "Car wash",
        // R.id.txtEditCostTotalCost, "12" fills two fields; setup runs create, start and resume.
        Activity edit = Robolectric.buildActivity(screen, intent).setup().get();
        for (int i = 0; i < fields.length; i += 2)
            ((TextView) edit.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        edit.findViewById(saveButton).performClick();
        // Fails the test if the save button left the edit screen open.
        assertTrue(edit.isFinishing());
        // The intent must be one that MainMenu started for a result; the assertions after each
        // save show the pages reading the new row after this RESULT_CANCELED comes back.
        shadowOf(main).receiveResult(intent, Activity.RESULT_CANCELED, null);
        // Waits for any Dashboard work that the returned result started.
        settle();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The doughnut's slices as "label=amount", read from the chart stand-in. */
    static List<String> slices(Dashboard d) {
        // Only the first series is read, since the doughnut is drawn from one PieSeries.
        PieSeries series = d.chartView.getSeries().get(0);
        List<String> out = new ArrayList<String>();
        for (Object o : series.getData()) {
            Dashboard.AmountPoint p = (Dashboard.AmountPoint) o;
            out.add(p.getCategory() + "=" + p.getAmount());
        }
        // Every slice needs its own style, so the data points and slice styles must be equal in
        // number.
        assertEquals(out.size(), series.getSliceStyles().size());
        return out;
    }

    /**
     * Builds a new row view on each call with a null convertView, so it reflects the data and
     * preferences at that moment rather than a recycled view.
     */
    View row(int position) {
        ListView list = log.adapter.entries.lstFillups;
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Gives "type:price" for each row in list order, e.g. "[1:$80.00, 0:$30.00]", where the tests
     * show 0 for a fill-up and 1 for a cost.
     */
    List<String> dayLog() {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < log.adapter.entries.lstFillups.getAdapter().getCount(); i++)
            out.add(text(row(i), R.id.txtEntryTypeId) + ":" + text(row(i), R.id.txtEntryPrice));
        return out;
    }

    @Test
    public void dashboardShowsFuelEconomyInTheVehiclesUnits() throws Exception {
        main = startApp().get();
        fillup(noon(-4), 1000, 10, 3);
        fillup(noon(-3), 1300, 10, 3);
        openLog();
        Dashboard d = log.adapter.dashboard;
        // Two fill-ups are not enough for the fuel economy card, so the no-data card shows
        // instead.
        assertEquals(View.GONE, d.cardFuelEconomy.getVisibility());
        assertEquals(View.VISIBLE, d.cardNoData.getVisibility());

        fillup(noon(-2), 1600, 12, 3);
        fillup(noon(-1), 1900, 10, 3);
        openLog();
        d = log.adapter.dashboard;
        assertEquals(View.VISIBLE, d.cardFuelEconomy.getVisibility());
        assertEquals(View.GONE, d.cardNoData.getVisibility());
        // 30.000 is (1900 − 1600) / 10, the latest fill-up's distance over its own quantity; the
        // first past row is (1600 − 1300) / 12 = 25.000 at odometer 1600.
        assertEquals("30.000 MPG (US)", text(d.vwDashboard, R.id.lblRecentFuelEconomy));
        assertEquals(Utilities.convertEpochToFormattedDate(noon(-1)), text(d.vwDashboard, R.id.lblRecentDate));
        assertEquals("25.000 MPG (US)", text(d.vwDashboard, R.id.lblFuelEconomyPast1));
        assertEquals("1600.0 mi", text(d.vwDashboard, R.id.lblPastMileage1));
        assertEquals(View.VISIBLE, d.llPastEconomy1.getVisibility());
        // With four fill-ups, only the first past-economy row is shown.
        assertEquals(View.GONE, d.llPastEconomy2.getVisibility());
    }

    @Test
    public void dashboardExpensesAndTheMonthButton() throws Exception {
        main = startApp().get();
        Calendar firstOfMonth = Calendar.getInstance();
        firstOfMonth.setTimeInMillis(noon(0));
        firstOfMonth.set(Calendar.DATE, 1);
        // Noon on the first of this month minus DAY is noon on last month's last day, so "Cover"
        // counts only after the month button is tapped.
        long lastMonth = firstOfMonth.getTimeInMillis() - DAY;
        fillup(noon(0), 1000, 10, 3);
        cost("Tyres", noon(0), 80, 4);
        cost("Meter", noon(0), 5, 5);
        cost("Cover", lastMonth, 200, 2);
        openLog();
        Dashboard d = log.adapter.dashboard;
        View v = d.vwDashboard;
        // Fuel is 10 × 3 = 30; insurance reads $0.00 because this month has none, and the doughnut
        // below has no slice for it.
        assertEquals("$30.00 $80.00 $5.00 $0.00", text(v, R.id.txtFuel) + " " + text(v, R.id.txtMaintenance)
                + " " + text(v, R.id.txtParking) + " " + text(v, R.id.txtInsurance));
        assertEquals("[Fuel=30.0, Maintenance=80.0, Parking=5.0]", slices(d).toString());

        // Each tap flips between this month and last month; the second tap returns to this month,
        // as checked at the end.
        d.btnToggleMonth.performClick();
        settle();
        assertEquals(Utilities.monthYearFormat(new Date(lastMonth)), text(v, R.id.lblExpensesMonth));
        assertEquals("$0.00 $200.00", text(v, R.id.txtFuel) + " " + text(v, R.id.txtInsurance));
        assertEquals("[Insurance=200.0]", slices(d).toString());

        d.btnToggleMonth.performClick();
        settle();
        assertEquals(Utilities.monthYearFormat(new Date(noon(0))), text(v, R.id.lblExpensesMonth));
        assertEquals("[Fuel=30.0, Maintenance=80.0, Parking=5.0]", slices(d).toString());
    }

    /** Mended: rebuilt after a swipe away, the page showed this month while the button still held last month. */
    @Test
    public void monthButtonGoesToLastMonthAfterThePageIsRebuilt() throws Exception {
        openLog();
        Dashboard d = log.adapter.dashboard;
        d.btnToggleMonth.performClick();
        // Jumping to page 3 and back without animation is the swipe away that rebuilds the
        // Dashboard page, while d and its button are still held here.
        log.myPager.setCurrentItem(3, false);
        settle();
        log.myPager.setCurrentItem(0, false);
        settle();
        d.btnToggleMonth.performClick();
        settle();
        Calendar c = Calendar.getInstance();
        // Subtracting the day of the month from today lands on the last day of last month, e.g.
        // the 15th minus 15 days.
        c.add(Calendar.DATE, -c.get(Calendar.DATE));
        assertEquals(Utilities.monthYearFormat(c.getTime()), text(d.vwDashboard, R.id.lblExpensesMonth));
    }

    /** Mended too: a past-economy row hidden while there were too few fill-ups stayed hidden after more came. */
    @Test
    public void dashboardFabAddsAFillupOrCostAndRefreshes() throws Exception {
        main = startApp().get();
        // With three fill-ups, the recent economy is (1600 − 1300) / 12 = 25.000 and there is no
        // past row yet.
        fillup(noon(-3), 1000, 10, 3);
        fillup(noon(-2), 1300, 10, 3);
        fillup(noon(-1), 1600, 12, 3);
        openLog();
        Dashboard d = log.adapter.dashboard;
        assertEquals("25.000 MPG (US)", text(d.vwDashboard, R.id.lblRecentFuelEconomy));
        assertEquals(View.GONE, d.llPastEconomy1.getVisibility());

        Intent fill = addEntry(d.btnAddNew, 0);
        assertEquals(EditFillups.class.getName(), fill.getComponent().getClassName());
        // Odometer 1900 with 10 units gives (1900 − 1600) / 10 = 30.000 as the recent value and
        // moves 25.000 to the first past row.
        save(fill, EditFillups.class, R.id.btnSaveFillup, R.id.txtEditFillupOdometer, "1900",
                R.id.txtEditFillupQuantity, "10", R.id.txtEditFillupVolumePrice, "3");
        assertEquals("30.000 MPG (US)", text(d.vwDashboard, R.id.lblRecentFuelEconomy));
        assertEquals("25.000 MPG (US)", text(d.vwDashboard, R.id.lblFuelEconomyPast1));
        assertEquals(View.VISIBLE, d.llPastEconomy1.getVisibility());

        Intent cost = addEntry(d.btnAddNew, 1);
        assertEquals(EditCosts.class.getName(), cost.getComponent().getClassName());
        // Only title and total are filled in; the cost then shows on the Dashboard as Accessories,
        // $12.00.
        save(cost, EditCosts.class, R.id.btnSaveCost, R.id.txtEditCostTitle, "Car wash", R.id.txtEditCostTotalCost, "12");
        assertEquals("$12.00", text(d.vwDashboard, R.id.txtAccessories));
        assertTrue(slices(d).contains("Accessories=12.0"));
    }

    @Test
    public void entriesShowOneDayAndMoveByDayOrCalendar() throws Exception {
        main = startApp().get();
        fillup(noon(0), 1000, 10, 3);
        cost("Tyres", noon(-1), 80, 4);
        openLog();
        // The fill-up is today and the cost yesterday, so each day shows one row.
        CalendarLog e = log.adapter.entries;
        // The entries page opens on today, and the calendar button's text is the day shown.
        assertEquals(Utilities.formatFullDateLong(main, new Date(noon(0))), e.btnCalendar.getText().toString());
        assertEquals("[0:$30.00]", dayLog().toString());
        assertEquals("10.00 US gal", text(row(0), R.id.txtFillupQuantity));

        e.btnPreviousDay.performClick();
        assertEquals("[1:$80.00]", dayLog().toString());
        assertEquals("Tyres", text(row(0), R.id.txtEntryDescription));
        // The odometer text below is read from a row built after this write; the cost was stored
        // with odometer 0.0.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("prefDistances", "0").commit();
        assertEquals("0.0 mi", text(row(0), R.id.txtEntryOdometer));
        e.btnNextDay.performClick();
        assertEquals("[0:$30.00]", dayLog().toString());

        Calendar pick = Calendar.getInstance();
        pick.setTimeInMillis(noon(-1));
        e.btnCalendar.performClick();
        CalendarView calendar = ShadowDialog.getLatestDialog().findViewById(R.id.calendarView);
        // What a tap on a day hands the page: the listener the page set (read from the view's delegate).
        ((CalendarView.OnDateChangeListener) field(field(calendar, "mDelegate"), "mOnDateChangeListener"))
                .onSelectedDayChange(calendar, pick.get(Calendar.YEAR), pick.get(Calendar.MONTH), pick.get(Calendar.DATE));
        assertEquals(Utilities.formatFullDateLong(main, pick.getTime()), e.btnCalendar.getText().toString());
        assertEquals("[1:$80.00]", dayLog().toString());
        e.btnPreviousDay.performClick();
        // Two days back holds no entries, so the empty-day label shows.
        assertEquals(View.VISIBLE, e.txtNoEntries.getVisibility());
    }

    @Test
    public void entriesFabAddsToTheShownDay() throws Exception {
        openLog();
        CalendarLog e = log.adapter.entries;
        e.btnPreviousDay.performClick();
        // The day shown; both add screens must get it as their "Date" extra.
        long shown = e.date.getTime();
        // The fill-up screen's intent is read and dropped; only the cost is saved.
        assertEquals(shown, addEntry(e.btnAddNew, 0).getLongExtra("Date", -1));
        Intent cost = addEntry(e.btnAddNew, 1);
        assertEquals(shown, cost.getLongExtra("Date", -1));
        save(cost, EditCosts.class, R.id.btnSaveCost, R.id.txtEditCostTitle, "Parking", R.id.txtEditCostTotalCost, "4");
        assertEquals("[1:$4.00]", dayLog().toString());
        e.btnNextDay.performClick();
        // Today, the next day, is empty, so the new cost went to the day shown and not to the
        // current date.
        assertEquals("[]", dayLog().toString());
    }

    @Test
    public void entriesTapEditsAndLongPressEditsOrDeletesAfterAsking() throws Exception {
        main = startApp().get();
        fillup(noon(0), 1000, 10, 3);
        cost("Tyres", noon(0), 80, 4);
        openLog();
        ListView list = log.adapter.entries.lstFillups;
        // On the same day the cost is listed above the fill-up.
        assertEquals("[1:$80.00, 0:$30.00]", dayLog().toString());
        // A cost row's view, recycled for the fill-up, no longer shows the cost's type.
        assertEquals("", text(list.getAdapter().getView(1, row(0), list), R.id.txtEntryType));

        // Tapping the fill-up at position 1 opens EditFillups for id 1, the first fill-up in this
        // fresh database.
        list.performItemClick(row(1), 1, 1);
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EditFillups.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("FillupId", -1));

        // A long press on the cost row opens a choice dialog: item 0 edits the cost, and item 1
        // asks before deleting it.
        list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        edit = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(EditCosts.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("CostId", -1));

        // First the negative button, which must keep the cost, then the positive one, which
        // deletes it; only the end state is checked, so both passes must run in this order.
        for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.costs_delete_verify), shadowOf(ask).getMessage().toString());
            ask.getButton(button).performClick();
            settle();
        }
        assertEquals("[0:$30.00]", dayLog().toString());
    }

    static Object field(Object o, String name) throws Exception {
        // Walks from the object's own class up through its superclasses, so a private field
        // declared in a superclass is found; a subclass field with the same name is found first.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getName().equals(name)) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
        // Thrown only after every class in the chain has been searched.
        throw new NoSuchFieldException(name);
    }
}
