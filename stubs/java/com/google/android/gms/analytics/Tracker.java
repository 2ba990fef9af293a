/* Stand-in for Google Analytics' Tracker (not served by any registry here): records, in screens, the screen
   name current at each hit sent. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<String> screens = Collections.synchronizedList(new ArrayList<String>());
    private String screenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        screens.add(screenName);
    }
}
