/*
 * Hosts the chart pages in a ViewPager with a title indicator, sets the action bar title to the
 * current vehicle's name, and reports a screen view to Google Analytics each time the fragment
 * starts. onCreateView inflates the layout before calling Refresh, which needs that view and a
 * MainMenu host.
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
import com.jalneren.autoexpenselog.pageadapters.ChartFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Chart_Pager  extends Fragment {
    ViewPager myPager;
    View vwCharts;

    ChartFragmentAdapter adapter;

    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vwCharts = inflater.inflate(R.layout.report_pager, container, false);
        setHasOptionsMenu(true);

        Refresh();

        return vwCharts;

    }

    @Override
    public void onStart() {
        // The application object must be AutoExpenseLog, or the tracker lookup cast fails.
        super.onStart();
        // Get tracker.
        Tracker t = ((AutoExpenseLog) getActivity().getApplication()).getTracker(
                AutoExpenseLog.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Chart_Pager");

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void Refresh() {
        ((MainMenu)getActivity()).actionBar.setTitle(Utilities.getCurrentVehicleName(getActivity()));
        // A new adapter is built on each call, backed by the activity's support fragment manager.
        adapter = new ChartFragmentAdapter(getActivity().getSupportFragmentManager(), getActivity(), getActivity());

        myPager = (ViewPager)vwCharts.findViewById(R.id.pagerReports);
        // Keeps one page on each side of the visible one loaded.
        myPager.setOffscreenPageLimit(1);
        myPager.setAdapter(adapter);

        TitlePageIndicator titleIndicator = (TitlePageIndicator)vwCharts.findViewById( R.id.report_titles );
        titleIndicator.setViewPager(myPager);
    }

}
