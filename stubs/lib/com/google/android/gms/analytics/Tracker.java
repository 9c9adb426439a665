// Stand-in for com.google.android.gms.analytics.Tracker (Google Play services): records each hit
// sent, with the tracker's app name (&an), app version (&av) and screen name (&cd) merged in as
// the real tracker does, readable through getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void setAppName(String appName) {
        params.put("&an", appName);
    }

    public void setAppVersion(String appVersion) {
        params.put("&av", appVersion);
    }

    public void setScreenName(String screenName) {
        params.put("&cd", screenName);
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> merged = new HashMap<>(params);
        merged.putAll(hit);
        sentHits.add(Collections.unmodifiableMap(merged));
    }

    public synchronized List<Map<String, String>> getSentHits() {
        return new ArrayList<>(sentHits);
    }
}
