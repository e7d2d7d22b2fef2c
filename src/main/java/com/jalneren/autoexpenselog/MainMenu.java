/*
 * Hosts the app's main screen: a navigation drawer whose list positions choose which page fragment
 * fills the content frame, with the action bar title following the page. onCreate prepares the
 * database and wires the drawer. On a fresh start it also shows the first page. It then seeds
 * units and a default vehicle when no vehicles exist, hides or loads ads, and counts the launch
 * toward a rating prompt. The fragment fields are filled by loadFragment or, after a rebuild, by
 * onAttachFragment, and onActivityResult uses them to refresh lists when a started screen returns.
 * One shared preferences editor is used by both the launch counter and the rating dialog's
 * buttons.
 */
package com.jalneren.autoexpenselog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.listadapters.Cars;
import com.jalneren.autoexpenselog.listadapters.SideDrawer_Adapter;

import java.io.IOException;

public class MainMenu extends AppCompatActivity {
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle drawerToggle;
    public ActionBar actionBar;
    /**
     * Position of the page in the content frame. loadFragment sets it from the drawer position,
     * and onAttachFragment sets it from the Utilities page constants for restored pages.
     */
    public int fragId;
    Vehicles vehicleFragment;
    Report_Pager reportsFragment;
    public Log_Pager logFragment;
    Chart_Pager chartFragment;
    About_Fragment aboutFragment;
    Dashboard dashboardFragment;
    Fillups fillupFragment;
    Costs costFragment;
    Settings settingsFragment;
    /**
     * Default shared preferences and a single editor on them, opened in onCreate and reused by
     * updateUseCount and the rating dialog's buttons to store use_count.
     */
    SharedPreferences settings;
    SharedPreferences.Editor editor;
    /**
     * Title for the action bar while the drawer is closed. loadFragment sets it, and
     * onDrawerClosed puts it back after onDrawerOpened has shown the app name.
     */
    String mTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_main_menu);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        editor = settings.edit();
        DataBaseHelper myDBHelper = new DataBaseHelper(this);
        try {
            // Runs before any view or page is set up, so that pages and startUp find the database.
            // An IOException here is ignored and start-up goes on.
            myDBHelper.createDataBase();
        } catch (IOException e) {
        }

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        actionBar = this.getSupportActionBar();

        // Both string ids serve as the open and close descriptions. The subclass swaps the title
        // between the app name and mTitle and, below Lollipop, swaps the up icon by hand;
        // invalidateOptionsMenu has the menu rebuilt for the new drawer state.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.about_title, R.string.about_title) {

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                actionBar.setTitle(mTitle);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
                }
            }

            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                actionBar.setTitle(R.string.app_name);
                invalidateOptionsMenu();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_drawer_open);
                }
            }
        };
        mDrawerLayout.setDrawerListener(drawerToggle);
        actionBar.setDisplayHomeAsUpEnabled(true);
        // From Lollipop on, one menu icon is kept for both drawer states. Older versions start
        // with the closed-drawer icon, which the toggle then changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        } else {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_navigation_drawer);
        }
        actionBar.setHomeButtonEnabled(true);

        mDrawerList.setAdapter(new SideDrawer_Adapter(this));
        Log.v("Test", "CalcMainMenu");

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((SideDrawer_Adapter) mDrawerList.getAdapter()).mPosition = position;
                // Records the tapped row as the adapter's selected position, then swaps in that
                // page; loadFragment sets the position again as well.
                loadFragment(position);
            }
        });

        // Only on a fresh start. After recreation the fragment manager brings back the shown page
        // and onAttachFragment rebinds the fields, so loading here would replace the restored page
        // with a new one.
        if (savedInstanceState == null) {
            loadFragment(Utilities.FRAGMENT_ENTRIES);
            mDrawerList.setSelection(Utilities.FRAGMENT_ENTRIES);
            // mTitle was just set by loadFragment.
            actionBar.setTitle(mTitle);
        }


        // startUp runs after the first page is placed, so on a first launch the setup dialogs
        // appear over it. Ads are then hidden when Utilities.isKeyInstalled reports true and
        // loaded otherwise.
        startUp();
        if (Utilities.isKeyInstalled(this)) {
            hideAds();
        } else {
            setupAds();
        }

        updateUseCount();
    }

    public void loadFragment(int position) {
        Log.v("Testing Click", "Tested!");
        FragmentManager fragManager = getSupportFragmentManager();
        // The adapter title is only the default. Positions 1 to 4 replace it with the current
        // vehicle name, so only position 0 keeps the adapter's title.
        mTitle = ((SideDrawer_Adapter) mDrawerList.getAdapter()).getTitle(position);
        fragId = position;
        ((SideDrawer_Adapter) mDrawerList.getAdapter()).mPosition = position;

        // Each case builds a new page that replaces whatever is in content_frame. A position
        // outside 0 to 4 starts no transaction, but the title, fragId, checked row and drawer
        // closing still take effect.
        switch (position) {
            case 0:
                vehicleFragment = new Vehicles();
                fragManager.beginTransaction()
                        .replace(R.id.content_frame, vehicleFragment)
                        .commit();
                break;
            case 1:
                logFragment = new Log_Pager();
                mTitle = Utilities.getCurrentVehicleName(getBaseContext());
                fragManager.beginTransaction()
                        .replace(R.id.content_frame, logFragment)
                        .commit();
                break;
            case 2:
                Log.v("Opening: ", "Reports");
                reportsFragment = new Report_Pager();
                mTitle = Utilities.getCurrentVehicleName(getBaseContext());
                fragManager.beginTransaction()
                        .replace(R.id.content_frame, reportsFragment)
                        .commit();
                break;
            case 3:
                chartFragment = new Chart_Pager();
                mTitle = Utilities.getCurrentVehicleName(getBaseContext());
                fragManager.beginTransaction()
                        .replace(R.id.content_frame, chartFragment)
                        .commit();
                break;
            case 4:
                aboutFragment = new About_Fragment();
                mTitle = Utilities.getCurrentVehicleName(getBaseContext());
                fragManager.beginTransaction()
                        .replace(R.id.content_frame, aboutFragment)
                        .commit();
                break;
        }
        // Marks the row as chosen and closes the drawer, which through onDrawerClosed sets the
        // action bar title to mTitle.
        mDrawerList.setItemChecked(position, true);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sends one screen view hit for this activity on each start, through the application's app
        // tracker.
        Tracker t = ((AutoExpenseLog) this.getApplication()).getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
        t.setScreenName("MainMenu");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void updateUseCount() {
        // Counts launches. Stored values below 20 are increased and saved. Reaching 20 shows the
        // rating prompt without saving, so if the prompt is dismissed with no button (stored value
        // still 19), the next launch asks again. Yes or No store 20, after which each launch
        // computes 21 or more and nothing is saved or shown. Later stores 10, so the count climbs
        // 11, 12 and so on, and the prompt returns on the tenth launch after that.
        Integer useCount = settings.getInt("use_count", 0);
        useCount = useCount + 1;

        if (Utilities.isTest()) {
            Log.v("Use Count", useCount.toString());
        }
        if (useCount == 20) {
            askFor5StarRating();
        } else if (useCount < 20) {
            editor.putInt("use_count", useCount).commit();
            editor.commit();
        }
    }

    private void askFor5StarRating() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getResources().getString(R.string.mainmenu_5stars))
                .setPositiveButton(getResources().getString(R.string.mainmenu_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Uri uri;
                                Intent i;
                                try {
                                    // Tries the store app's own URI scheme first. When starting
                                    // that intent throws, the catch opens the web page for the
                                    // same package instead.
                                    uri = Uri.parse("market://details?id=com.jalneren.autoexpenselog");
                                    i = new Intent(Intent.ACTION_VIEW, uri);
                                    MainMenu.this.startActivity(i);
                                } catch (Exception e) {
                                    // No market app: fall back to the web store page
                                    uri = Uri.parse("https://play.google.com/store/apps/details?id=com.jalneren.autoexpenselog");
                                    i = new Intent(Intent.ACTION_VIEW, uri);
                                    MainMenu.this.startActivity(i);
                                }
                                // Stores 20 whichever page opened, so the next launch computes 21
                                // and updateUseCount never prompts again.
                                editor.putInt("use_count", 20);
                                editor.commit();
                                dialog.cancel();
                            }
                        });
        builder1.setNegativeButton(getResources().getString(R.string.mainmenu_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining also stores 20, ending the prompts just as Yes does.
                        editor.putInt("use_count", 20);
                        editor.commit();
                        dialog.cancel();
                    }
                });
        builder1.setNeutralButton(getResources().getString(R.string.mainmenu_later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DataBaseHelper mDB = new DataBaseHelper(MainMenu.this);
                // Storing 10 means ten more launches bring the prompt back.
                editor.putInt("use_count", 10);
                editor.commit();
                dialog.cancel();
            }
        });
        AlertDialog alert1 = builder1.create();
        alert1.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.v("Menu Selection", "Main Menu");
        // The home button toggles the drawer rather than navigating up. Items not handled here
        // return false, so the selection can go on to other handlers.
        if ((item.getItemId() == android.R.id.home)) {
            if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
                mDrawerLayout.closeDrawer(mDrawerList);
            } else {
                mDrawerLayout.openDrawer(mDrawerList);
            }
            return true;
        } else if (item.getItemId() == R.id.menu_about) {
            startActivity(new Intent(this, About.class));
            return true;
        } else if (item.getItemId() == R.id.menu_settings) {
            startActivity(new Intent(this, Settings.class));
            return true;
        }
        return false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Only Vehicles, Log_Pager, Report_Pager and Chart_Pager are matched; any other fragment
        // leaves the fields and fragId unchanged.
        super.onAttachFragment(fragment);
        // A page the fragment manager restores after the activity is rebuilt takes its field and
        // fragId again.
        if (fragment instanceof Vehicles) {
            vehicleFragment = (Vehicles) fragment;
            fragId = Utilities.FRAGMENT_VEHICLES;
        } else if (fragment instanceof Log_Pager) {
            logFragment = (Log_Pager) fragment;
            fragId = Utilities.FRAGMENT_ENTRIES;
        } else if (fragment instanceof Report_Pager) {
            reportsFragment = (Report_Pager) fragment;
            fragId = Utilities.FRAGMENT_REPORTS;
        } else if (fragment instanceof Chart_Pager) {
            chartFragment = (Chart_Pager) fragment;
            fragId = Utilities.FRAGMENT_CHARTS;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Log.v("Activity Result - Main", String.valueOf(requestCode));

            // Each fragment field is set only when loadFragment opened that page or the fragment
            // manager restored it. Any exception here, including from a null field, is swallowed so
            // a failed refresh does not crash the activity.
            if (requestCode == Utilities.ADD_VEHICLE) {
                vehicleFragment.Refresh();
            } else if (requestCode == Utilities.ADD_FILLUP) {
                logFragment.RefreshFillups();
            } else if (requestCode == Utilities.ADD_COST) {
                logFragment.RefreshCosts();
            } else {
                logFragment.RefreshFillups();
                logFragment.RefreshCosts();
                logFragment.RefreshLog();
            }
        } catch (Exception e) {
        }
    }

    private void hideAds() {
        // For users with the key installed, gives the content frame full width and height inside
        // the drawer layout and hides the ad container.
        RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.rlMainMenu);
        FrameLayout frame = (FrameLayout) findViewById(R.id.content_frame);
        DrawerLayout.LayoutParams mParams = new DrawerLayout.LayoutParams(DrawerLayout.LayoutParams.MATCH_PARENT, DrawerLayout.LayoutParams.MATCH_PARENT);
        frame.setLayoutParams(mParams);
        adLayout.setVisibility(View.INVISIBLE);
    }

    private void setupAds() {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
        // Test builds register the listed device ids as test devices so those devices get test
        // ads. Release builds send a plain request.
        if (Utilities.isTest()) {
            adRequest = new AdRequest.Builder()
                    .addTestDevice("FB2F7315280AEDDECE4574F777C6E49A")
                    .addTestDevice("10E996F5A0D533D31C295B9A8FD16775")
                    .addTestDevice("11AF235FECE2482483860C1801BF251B")
                    .addTestDevice("B1178264B3B0D3B20A821AAF302F72AC")
                    .addTestDevice("547437A184D468D23BFBB6019DA5F205")
                    .addTestDevice("2D14E90F1BD5D1DB7C5D3AC60DA8821B")
                    .addTestDevice("9052C22D281F65C0BC9C6AF98ABAD88E")
                    .addTestDevice("85F0568DB81352A1A58E3633C54CE4A7")
                    .build();

        } else {
            adRequest = new AdRequest.Builder()
                    .build();
        }
        // The ad view is made visible before the request is sent.
        mAdView.setVisibility(View.VISIBLE);
        mAdView.loadAd(adRequest);

    }

    /**
     * Shows three dialogs in order. Each OK button builds and shows the next one, and OK on the
     * third only closes it.
     */
    private void displayStartupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        builder.setTitle(R.string.startup_title);
        builder.setView(inflater.inflate(R.layout.startup_dialog1, null))
                .setPositiveButton(R.string.startup_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                        LayoutInflater inflater = MainMenu.this.getLayoutInflater();
                        builder.setTitle(R.string.startup_title);
                        builder.setView(inflater.inflate(R.layout.startup_dialog2, null))
                                .setPositiveButton(R.string.startup_ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenu.this);
                                        LayoutInflater inflater = MainMenu.this.getLayoutInflater();
                                        builder.setTitle(R.string.startup_title);
                                        builder.setView(inflater.inflate(R.layout.startup_dialog3, null))
                                                .setPositiveButton(R.string.startup_ok, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                    }
                                                });
                                        builder.show();
                                    }
                                });
                        builder.show();
                    }
                });
        // Only the first dialog is shown here. show returns at once, so the caller goes on while
        // the dialog is open.
        builder.show();
    }

    private void startUp() {
        Cars vehicles = new Cars(this);
        Boolean setup = false;
        // Setup runs when the vehicle list is null or empty, which is how a first launch is
        // detected.
        if (vehicles.vehicles == null) {
            setup = true;
        } else if (vehicles.vehicles.length == 0) {
            setup = true;
        }

        if (setup) {
            Integer distanceId = null;
            Integer fuelEfficiencyId = null;
            Integer volumeId = null;

            // Compares three-letter country codes after trimming. USA gets miles, US gallons and
            // US MPG; GBR gets miles, UK gallons and UK MPG; any other code gets kilometres,
            // litres and km per litre.
            if ("USA".equals(Utilities.getUserCountryCode(this).trim())) {
                distanceId = Constants.DISTANCE_MILES;
                fuelEfficiencyId = Constants.CONSUME_MPG_US;
                volumeId = Constants.VOLUME_US_GALLONS;
            } else if ("GBR".equals(Utilities.getUserCountryCode(this).trim())) {
                distanceId = Constants.DISTANCE_MILES;
                fuelEfficiencyId = Constants.CONSUME_MPG_UK;
                volumeId = Constants.VOLUME_UK_GALLONS;
            } else {
                distanceId = Constants.DISTANCE_KILOMETERS;
                fuelEfficiencyId = Constants.CONSUME_KM_PER_LITRE;
                volumeId = Constants.VOLUME_LITRES;
            }
            Utilities.setUserDistance(this, distanceId);
            Utilities.setUserFuelConsumption(this, fuelEfficiencyId);
            Utilities.setUserVolume(this, volumeId);

            // The dialogs don't block, so the default vehicle below is written while the first
            // dialog is still on screen.
            displayStartupDialog();

            DataBaseHelper myDBHelper = new DataBaseHelper(this);
            try {
                myDBHelper.createDataBase();
                myDBHelper.openDataBase();
                // Seeds one vehicle named from startup_default_car_name, with empty text fields
                // and the unit ids just stored, read back through Utilities. An IOException from
                // creating or opening the database skips the insert.
                myDBHelper.addVehicle("", getResources().getString(R.string.startup_default_car_name), "", "", Utilities.getUserDistance(this), Utilities.getUserVolume(this), Utilities.getUserFuelConsumption(this));
                myDBHelper.close();
            } catch (IOException ioe) {
            }
        }
    }
}
