package com.jalneren.autoexpenselog;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application object. Every page casts getApplication() to it to reach its analytics tracker.
 */
public class AutoExpenseLog extends Application {

    /**
     * One tracker is kept per name; the app itself only uses APP_TRACKER.
     */
    public enum TrackerName {
        APP_TRACKER
    }

    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    /**
     * Hands out the tracker for the name, creating it on first use, so callers never get null.
     */
    synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, new Tracker());
        }
        return mTrackers.get(trackerId);
    }
}
