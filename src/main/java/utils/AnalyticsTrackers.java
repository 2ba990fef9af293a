/*
 * Keeps one process-wide holder of Google Analytics trackers keyed by Target, making each tracker
 * the first time it is asked for from the app_tracker configuration. initialize must run before
 * getInstance, which returns null until then; later initialize calls keep the first instance and
 * ignore their context.
 */
package utils;

import android.content.Context;

import com.br.talrolor.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * One Google Analytics tracker per target, made when first asked for.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers instance;

    private final Context context;
    private final Map<Target, Tracker> trackers = new HashMap<>();

    private AnalyticsTrackers(Context context) {
        // The application context is kept so the long-lived singleton does not hold on to an
        // activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        return instance;
    }

    public synchronized Tracker get(Target target) {
        if (!trackers.containsKey(target)) {
            // Every target is built from the same configuration resource, so targets differ only
            // by their map key.
            trackers.put(target, GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker));
        }
        return trackers.get(target);
    }
}
