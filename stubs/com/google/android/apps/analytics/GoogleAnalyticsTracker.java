package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside analytics service, which is not rebuilt here: it keeps the page views
 * and events of a started session and, on dispatch, hands them to the log instead of a server.
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";

    private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

    private final List<String> pending = new ArrayList<String>();

    private String account;

    private String product;

    private String customVar;

    public static GoogleAnalyticsTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void setProductVersion(String name, String version) {
        product = name + " " + version;
    }

    public synchronized void setCustomVar(int slot, String name, String value) {
        customVar = slot + ":" + name + "=" + value;
    }

    public synchronized void start(String accountId, Context context) {
        account = accountId;
    }

    public synchronized void trackPageView(String page) {
        keep("page " + page);
    }

    public synchronized void trackEvent(String category, String action, String label, int value) {
        keep("event " + category + "/" + action + "/" + label + "/" + value);
    }

    public synchronized void dispatch() {
        for (String hit : pending) {
            Log.i(TAG, account + " [" + product + ", " + customVar + "] " + hit);
        }
        pending.clear();
    }

    public synchronized void stop() {
        account = null;
    }

    private void keep(String hit) {
        // Only a started session records hits.
        if (account != null) {
            pending.add(hit);
        }
    }
}
