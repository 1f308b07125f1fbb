/*
 * Stand-in for com.google.android.gms.analytics.Tracker (Play services analytics), which no
 * registry here serves. send() records the hit in memory only (see GoogleAnalytics.getHits()).
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits;

    private String screenName;

    Tracker(List<Map<String, String>> hits) {
        this.hits = hits;
    }

    /**
     * Screen name added to every hit sent after this call (key "cd").
     */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records a hit made by a HitBuilders builder, with the screen name set on this tracker.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        if (screenName != null) {
            // The library Tracker stores the screen name under "&cd"; this stub writes a bare
            // "cd".
            hit.put("cd", screenName);
        }
        hits.add(hit);
    }
}
