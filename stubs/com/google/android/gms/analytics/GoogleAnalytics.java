/*
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Play services analytics), which
 * no registry here serves. Nothing leaves the machine: the trackers it makes keep the hits they
 * are sent in memory, in one list on this instance.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * The library class has no readable hit list; this one keeps its hits for the life of the
     * instance, which is why tests clear it first.
     */
    private final List<Map<String, String>> hits = new ArrayList<>();

    private GoogleAnalytics() {
    }

    /**
     * The one instance of the process.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker configuration (an XML resource); not read by this stand-in
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(hits);
    }

    /**
     * Every hit sent through a tracker of this instance, oldest first.
     */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
