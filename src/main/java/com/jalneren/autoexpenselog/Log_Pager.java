/*
 * Hosts a ViewPager of log pages for the current vehicle and gives other screens hooks to refresh
 * it. Refresh builds a new adapter and binds the title indicator to the pager. RefreshCosts and
 * RefreshFillups each refresh one page, then refresh the entries and dashboard pages through
 * RefreshLog. These hooks use the adapter created in onCreateView, so they must not be called
 * before the view exists.
 */
package com.jalneren.autoexpenselog;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.jalneren.autoexpenselog.pageadapters.LogFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Log_Pager extends Fragment {
    LogFragmentAdapter adapter;
    View vwReports;
    ViewPager myPager;
    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vwReports = inflater.inflate(R.layout.log_pager, container, false);
        setHasOptionsMenu(true);

        myPager = (ViewPager) vwReports.findViewById(R.id.pagerReports);

        Refresh();

        return vwReports;
    }

    public void onStart() {
        super.onStart();

        Tracker t = ((AutoExpenseLog) getActivity().getApplication()).getTracker(AutoExpenseLog.TrackerName.APP_TRACKER);
        t.setScreenName("Log_Pager");
        // Reports a screen view named Log_Pager each time the fragment starts.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void RefreshCosts() {
        adapter.costs.Refresh(false);

        RefreshLog();
    }

    public void RefreshFillups() {
        adapter.fillups.Refresh(false);

        RefreshLog();
    }

    public void RefreshLog() {
        adapter.entries.Refresh(false);
        adapter.dashboard.Refresh(false);
    }

    public void Refresh() {
        // Set current vehicle as the report title
        MainMenu activity = (MainMenu) getActivity();
        // Casts the host to MainMenu to set its action bar title to the current vehicle's name.
        activity.actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));

        // A new adapter on every call rebuilds all pages for whichever vehicle is now current.
        adapter = new LogFragmentAdapter(getChildFragmentManager(), getActivity());

        myPager.setAdapter(adapter);
        // Keeps one page on each side of the visible one alive.
        myPager.setOffscreenPageLimit(1);

        TitlePageIndicator titleIndicator = (TitlePageIndicator) vwReports.findViewById(R.id.report_titles);
        titleIndicator.setViewPager(myPager);
    }
}
