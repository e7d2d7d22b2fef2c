/*
 * Tests that the Settings and About screens, opened from MainMenu's options menu or its drawer,
 * show and apply what they should. choose() drives one preference the way a user does: it finds
 * the preference's row, clicks it, then answers the dialog that opens. open() clicks a menu item,
 * checks which activity the resulting intent targets, and builds that activity from the intent.
 * The settings test stores a cost, sets four preferences, and then checks three things: that
 * Utilities reads the values back, that the Costs page formats with the new currency, and that a
 * new vehicle's spinners start from the chosen units.
 */
package com.jalneren.autoexpenselog;

import static com.jalneren.autoexpenselog.MainMenuTest.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** Settings and About, each reached from MainMenu. */
public class SettingsAboutTest extends AppTest {

    /** Taps the preference's row in the settings list and answers its dialog with the entry. */
    static void choose(Settings settings, String key, String entry) {
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference preference = settings.findPreference(key);
        int row = 0;
        // The loop has no upper bound, so key must name a preference that the root adapter lists.
        // The comparison is by identity against the object findPreference returned.
        while (screen.getRootAdapter().getItem(row) != preference) {
            row++;
        }
        ListView list = settings.getListView();
        // A null view is enough here. The position leads the list's click listener to the
        // preference, which then opens its dialog.
        list.performItemClick(null, row, row);
        // Runs the queued main-looper work so the dialog exists before getLatestDialog reads it.
        idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A text preference gets the text typed and is committed with the positive button. A list
        // preference is answered by clicking the entry's index in getEntries(). An entry that
        // isn't listed gives index -1.
        if (preference instanceof EditTextPreference) {
            ((EditTextPreference) preference).getEditText().setText(entry);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            shadowOf(dialog).clickOnItem(Arrays.asList(((ListPreference) preference).getEntries()).indexOf(entry));
        }
        idle();
    }

    /**
     * Pops the next started intent, so each call consumes one launch. setup() then takes the new
     * activity through create, start and resume.
     */
    static Activity open(Activity from, int menuItem, Class<? extends Activity> type) {
        shadowOf(from).clickMenuItem(menuItem);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void settingsSetCurrencyAndUnitsThatTheAppThenUses() throws Exception {
        MainMenu main = startApp().get();
        // Stores one cost of 12.5 for the current vehicle, so row 0 of the Costs list exists
        // later.
        int vehicleId = Utilities.getCurrentVehicleId(main);
        DataBaseHelper db = new DataBaseHelper(main);
        db.openDataBase();
        db.addCost("Tyres", System.currentTimeMillis(), 1200.0, 12.5, 4, 0, vehicleId, "");
        db.close();

        Settings settings = (Settings) open(main, R.id.menu_settings, Settings.class);
        choose(settings, "prefCurrency", "€");
        choose(settings, "prefDistances", "kilometres");
        choose(settings, "prefVolume", "UK gal");
        choose(settings, "prefConsumption", "km/L");
        settings.finish();
        assertEquals("€", Utilities.getUserCurrency(main));
        // The chosen entries read back as stored numbers: kilometres as distance 0, UK gal as
        // volume 2, km/L as consumption 3.
        assertEquals(Arrays.asList(0, 2, 3), Arrays.asList(Utilities.getUserDistance(main),
                Utilities.getUserVolume(main), Utilities.getUserFuelConsumption(main)));

        // A cost row on the log's Costs page shows the currency (its unit stays the vehicle's).
        main.loadFragment(Utilities.FRAGMENT_ENTRIES);
        idle();
        Log_Pager log = (Log_Pager) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        log.myPager.setCurrentItem(3);
        idle();
        ListView costs = log.adapter.costs.lstCosts;
        // Builds row 0 straight from the adapter with no recycled view, so it reflects the stored
        // data without any layout pass.
        android.view.View row = costs.getAdapter().getView(0, null, costs);
        // The cost of 12.5 from above, shown with the chosen symbol and two decimals.
        assertEquals("€12.50", ((TextView) row.findViewById(R.id.txtCostPrice)).getText().toString());

        // A new vehicle starts with the units set.
        main.loadFragment(Utilities.FRAGMENT_VEHICLES);
        idle();
        main.findViewById(R.id.btnAddNew).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Builds the activity from the intent that the Add button started, so it sees the same
        // extras.
        EditVehicles edit = Robolectric.buildActivity(EditVehicles.class, intent).setup().get();
        int[] spinners = {R.id.spnDistanceType, R.id.spnVolumeType, R.id.spnConsumptionType};
        String[] shown = new String[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = ((Spinner) edit.findViewById(spinners[i])).getSelectedItem().toString();
        }
        assertEquals(Arrays.asList("kilometres", "UK gal", "km/L"), Arrays.asList(shown));
    }

    /**
     * Shared by both About tests. The version line must be the about_version string, one space,
     * then 1.0.
     */
    static void assertAboutShown(Fragment about) {
        assertEquals(About_Fragment.class, about.getClass());
        String name = ((TextView) about.getView().findViewById(R.id.txtAboutName)).getText().toString();
        String version = ((TextView) about.getView().findViewById(R.id.txtAboutVersion)).getText().toString();
        assertEquals(about.getString(R.string.app_name), name);
        assertEquals(about.getString(R.string.about_version) + " 1.0", version);
    }

    @Test
    public void aboutMenuOpensAboutWithNameAndVersion() {
        MainMenu main = startApp().get();
        // About hosts its fragment in android.R.id.content, not in MainMenu's content_frame.
        FragmentActivity about = (FragmentActivity) open(main, R.id.menu_about, About.class);
        assertAboutShown(about.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void aboutDrawerRowShowsTheSameInTheContentFrame() {
        MainMenu main = startApp().get();
        // Clicks the drawer row at position FRAGMENT_ABOUT, which swaps the fragment in
        // content_frame.
        shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(Utilities.FRAGMENT_ABOUT);
        idle();
        assertAboutShown(main.getSupportFragmentManager().findFragmentById(R.id.content_frame));
    }
}
