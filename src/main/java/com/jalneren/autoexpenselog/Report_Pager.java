/*
 * Hosts the report pages in a ViewPager with a title indicator inside this fragment. onCreateView
 * inflates the layout and calls Refresh, which sets the activity's action bar title to the current
 * vehicle name and attaches a ReportFragmentAdapter and the indicator. onStart logs a screen view
 * through the application's analytics tracker each time the fragment becomes visible.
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
import com.jalneren.autoexpenselog.pageadapters.ReportFragmentAdapter;
import com.viewpagerindicator.TitlePageIndicator;

public class Report_Pager extends Fragment {
    View vwReports;
    ReportFragmentAdapter adapter;
    ViewPager myPager;
    SharedPreferences settings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        vwReports = inflater.inflate(R.layout.report_pager, container, false);


        setHasOptionsMenu(true);

        Refresh();

        return vwReports;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Assumes the application object is AutoExpenseLog; any other type makes this cast throw.
        Tracker t = ((AutoExpenseLog) getActivity().getApplication()).getTracker(
                AutoExpenseLog.TrackerName.APP_TRACKER);
        // Set screen name.
        t.setScreenName("Report_Pager");
        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void Refresh() {
        // The host activity must be MainMenu, since its actionBar field is used directly.
        MainMenu mainMenu = (MainMenu) getActivity();
        mainMenu.actionBar.setTitle(Utilities
                .getCurrentVehicleName(getActivity()));
        // Uses the child fragment manager because the report pages are fragments nested inside
        // this one.
        adapter = new ReportFragmentAdapter(
                getChildFragmentManager(),
                getActivity());
        myPager = (ViewPager) vwReports.findViewById(R.id.pagerReports);
        myPager.setAdapter(adapter);
        // Keeps one page on each side of the current page alive, so neighbouring reports are not
        // rebuilt on every swipe.
        myPager.setOffscreenPageLimit(1);
        adapter.notifyDataSetChanged();

        TitlePageIndicator mIndicator = (TitlePageIndicator) vwReports
                .findViewById(R.id.report_titles);
        // The indicator is bound after the adapter is set, because it reads page titles from the
        // pager's adapter.
        mIndicator.setViewPager(myPager);
    }
}
