package com.garrelor.iptv.android.util;

import android.app.Application;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.garrelor.iptv.android.GarreLorApplication;

public class AnalyticsUtils {

    /**
     * Does nothing unless application is an GarreLorApplication, because only that type supplies
     * the tracker.
     */
    public static void trackScreen(Application application, String screen) {
        if (application instanceof GarreLorApplication) {
            // Get tracker.
            Tracker tracker = ((GarreLorApplication) application).getTracker();
            tracker.setScreenName(screen);

            tracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
