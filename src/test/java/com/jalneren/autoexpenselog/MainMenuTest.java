/*
 * Checks what MainMenu does when it starts and from its drawer: the first-run dialogs and the unit
 * defaults chosen by locale, the drawer's five pages and their pagers, the ad strip, the screen
 * views sent to the tracker, and the rating prompt driven by a stored start count. Each test
 * starts the app through startApp and reads results from preferences, from the vehicle table
 * through Cars, or from Robolectric's shadows. Helpers idle and settle advance the main looper's
 * clock so that delayed work and the drawer slide finish.
 */
package com.jalneren.autoexpenselog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.Vehicle;
import com.viewpagerindicator.TitlePageIndicator;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * MainMenu, started from the launcher intent, runs the app's jobs. Its options menu
 * (menu_settings, menu_about) is driven in SettingsAboutTest.
 */
public class MainMenuTest extends AppTest {

    /**
     * Default shared preferences, where the first run stores its units and MainMenu keeps
     * use_count.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    static void idle() {
        // Advances the looper clock by two seconds, running anything posted with a delay within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Runs the drawer's slide to its end, as the frames of a device would. */
    static void settle(DrawerLayout layout) {
        // 60 frames of 20 ms give 1.2 s of looper time; each computeScroll moves the drawer one
        // step, so fewer frames could leave it mid-slide.
        for (int frame = 0; frame < 60; frame++) {
            layout.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Units stored by the first run, then those of the one vehicle it made: distance, volume, consumption. */
    static String firstRunUnits() {
        // Exactly one vehicle must exist after a first run.
        Vehicle[] vehicles = new Cars(context()).vehicles;
        assertEquals(1, vehicles.length);
        Vehicle v = vehicles[0];
        // Gives three preference codes, a space, then the vehicle's three type codes, e.g. "003
        // 003"; in every case tested the two halves match.
        return prefs().getString("prefDistances", null) + prefs().getString("prefVolume", null)
                + prefs().getString("prefConsumption", null) + " " + v.intDistanceType + v.intVolumeType
                + v.intConsumptionType;
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void firstRunSetsUnitsShowsThreeDialogsAndAddsOneVehicle() {
        MainMenu activity = startApp().get();
        // The three startup dialogs show one after another, each after the previous one's positive
        // button is clicked.
        int[] layouts = {R.layout.startup_dialog1, R.layout.startup_dialog2, R.layout.startup_dialog3};
        for (int layout : layouts) {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // Compares the dialog's text with its layout's own text, inflated fresh; both views
            // are read as TextViews.
            assertEquals(text(LayoutInflater.from(activity).inflate(layout, null)), text(shadowOf(dialog).getView()));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        // Exactly three dialogs were shown in all, so none opened beyond the startup ones.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        assertEquals("003 003", firstRunUnits());
        Vehicle vehicle = new Cars(context()).vehicles[0];
        assertEquals(activity.getString(R.string.startup_default_car_name), vehicle.make);

        // A second start keeps the one vehicle and shows no new dialog, so the count stays at
        // three.
        startApp();
        assertEquals(1, new Cars(context()).vehicles.length);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void firstRunUnitsFollowTheCountry() {
        // Each case is a locale qualifier and the firstRunUnits string it must give.
        String[][] cases = {{"en-rUS", "111 111"}, {"en-rGB", "122 122"}};
        for (String[] c : cases) {
            // installApp and clearing the preferences make every case a first run, and the
            // qualifiers are set before startApp so that run reads the new locale.
            installApp();
            prefs().edit().clear().commit();
            RuntimeEnvironment.setQualifiers(c[0]);
            startApp();
            assertEquals(c[0], c[1], firstRunUnits());
        }
    }

    @Test
    public void drawerRowsPutTheirPagesInTheContentFrame() {
        MainMenu activity = startApp().get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        DrawerLayout layout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        assertEquals(5, drawer.getAdapter().getCount());
        Class<?>[] pages = {Vehicles.class, Log_Pager.class, Report_Pager.class, Chart_Pager.class, About_Fragment.class};
        // 0 marks the pages that have no pager; for the others, the title array must match the
        // pager's pages in count and order.
        int[] titles = {0, R.array.log_titles_array, R.array.stats_titles_array, R.array.chart_titles_array, 0};
        String vehicleName = Utilities.getCurrentVehicleName(activity);
        for (int row = 0; row < 5; row++) {
            // Lets earlier work finish before the drawer is opened again.
            finishWork();
            // The home button opens the drawer, and while it is open the title is the app name.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            settle(layout);
            assertTrue(layout.isDrawerOpen(drawer));
            assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
            shadowOf(drawer).performItemClick(row);
            settle(layout);
            assertFalse(layout.isDrawerOpen(drawer));
            Fragment page = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(pages[row], page.getClass());
            // Row 0 titles the bar with the vehicles string; every other row uses the current
            // vehicle's name.
            assertEquals(row == 0 ? activity.getString(R.string.mainmenu_vehicles) : vehicleName,
                    activity.getSupportActionBar().getTitle());
            if (titles[row] == 0) {
                continue;
            }
            ViewPager pager = (ViewPager) page.getView().findViewById(R.id.pagerReports);
            TitlePageIndicator indicator = (TitlePageIndicator) page.getView().findViewById(R.id.report_titles);
            PagerAdapter adapter = pager.getAdapter();
            String[] expected = activity.getResources().getStringArray(titles[row]);
            assertEquals(expected.length, adapter.getCount());
            for (int i = 0; i < expected.length; i++) {
                // Page titles are the array's entries upper-cased.
                assertEquals(expected[i].toUpperCase(), adapter.getPageTitle(i).toString());
                // Moving the indicator must move the pager to the same page, and instantiateItem
                // must return a fragment that already has its view.
                indicator.setCurrentItem(i);
                idle();
                assertEquals(i, pager.getCurrentItem());
                Fragment shown = (Fragment) adapter.instantiateItem(pager, i);
                assertNotNull(pages[row].getSimpleName() + " page " + i, shown.getView());
            }
        }
    }

    @Test
    public void adStripIsShownAndGetsARequest() {
        MainMenu activity = startApp().get();
        AdView adView = (AdView) activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlMainMenu).getVisibility());
        assertEquals(View.VISIBLE, adView.getVisibility());
        assertNotNull(adView.getLastAdRequest());
    }

    @Test
    public void eachPageSendsItsScreenView() {
        MainMenu activity = startApp().get();
        // Switches the log pager to its fourth page before the other drawer rows load, so that
        // page's screen view is sent as well.
        activity.logFragment.myPager.setCurrentItem(3);
        idle();
        for (int row : new int[] {0, 2, 3}) {
            activity.loadFragment(row);
            idle();
        }
        List<String> screens = new ArrayList<String>();
        // Each tracked hit is a map of parameters, where "&t" is the hit type and "&cd" the screen
        // name.
        for (Map<String, String> hit : ((AutoExpenseLog) activity.getApplication())
                .getTracker(AutoExpenseLog.TrackerName.APP_TRACKER).getHits()) {
            assertEquals("screenview", hit.get("&t"));
            screens.add(hit.get("&cd"));
        }
        for (String screen : new String[] {"MainMenu", "Log_Pager", "Fillups", "Costs", "Vehicles",
                "Report_Pager", "Chart_Pager"}) {
            // Only presence is checked; order and repeats don't matter.
            assertTrue(screens.toString(), screens.contains(screen));
        }
    }

    @Test
    public void twentiethStartAsksForARatingAndEachAnswerStoresItsCount() {
        startApp();
        // Each start adds one to use_count: the first start stores 1 and shows no prompt.
        assertEquals(1, prefs().getInt("use_count", 0));
        assertNull(ratingDialog());
        prefs().edit().putInt("use_count", 18).commit();
        startApp();
        // 18 plus one start gives 19, and still no prompt.
        assertEquals(19, prefs().getInt("use_count", 0));
        assertNull(ratingDialog());

        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        // The count stored for each button: positive and negative keep 20, neutral stores 10.
        int[] stored = {20, 20, 10};
        for (int b = 0; b < buttons.length; b++) {
            // Each pass starts from 19, so its start makes 20, the count at which the prompt
            // shows.
            prefs().edit().putInt("use_count", 19).commit();
            MainMenu activity = startApp().get();
            AlertDialog dialog = ratingDialog();
            assertNotNull(dialog);
            dialog.getButton(buttons[b]).performClick();
            idle();
            assertEquals(stored[b], prefs().getInt("use_count", 0));
            Intent store = shadowOf(activity).getNextStartedActivity();
            // Only the positive button starts an activity whose data carries this package's id.
            assertEquals(b == 0, store != null && store.getData().toString().contains("id=com.jalneren.autoexpenselog"));
        }
        prefs().edit().putInt("use_count", 20).commit();
        startApp();
        // With 20 already stored, a start leaves the count at 20 and shows no prompt.
        assertEquals(20, prefs().getInt("use_count", 0));
        assertFalse(ratingDialog() != null && ratingDialog().isShowing());
    }

    /** The rating prompt, when it is the dialog last shown. */
    static AlertDialog ratingDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null unless the latest alert dialog is showing and its message is the
        // mainmenu_5stars string, so no other dialog is taken for the prompt.
        return dialog != null && dialog.isShowing()
                && context().getString(R.string.mainmenu_5stars).equals(shadowOf(dialog).getMessage()) ? dialog : null;
    }
}
