/*
 * Application subclass that keeps a static reference to itself, set in onCreate, so that
 * activities can send Google Analytics screen views and read the device's ANDROID_ID. It also
 * holds the static currentActivity field, which DashboardActivity assigns.
 */
package com.br.talrolor;

import android.app.Activity;
import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import utils.AnalyticsTrackers;

public class BrApplication extends Application {
    private static BrApplication instance;
    public static Activity currentActivity = null;
    public static synchronized BrApplication getInstance() {
        return instance;
    }

    /**
     * Sets the screen name on the app tracker, sends a screen-view hit, then asks for queued hits
     * to be dispatched now. Any exception is printed and swallowed, so tracking never throws to
     * the caller.
     */
    public void trackScreen(String screenName) {
        try {
            Tracker tracker = getDefaultTracker();

            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder().build());

            GoogleAnalytics.getInstance(this).dispatchLocalHits();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Google Analytics tracker of the app
     */
    synchronized public Tracker getDefaultTracker() {
        return AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    public String getAndroidId() {
        return android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns this object from then on and trackers are set up
        // before any activity is created.
        instance = this;
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }
}
