/*
 * Sets up app-wide services when the process starts: Mobile Ads first, then Realm with a default
 * configuration that other code opens through Realm.getDefaultInstance. It also creates one shared
 * analytics tracker the first time it is asked for.
 */
package com.garrelor.iptv.android;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Application class
 */

public class GarreLorApplication extends Application {

    private Tracker analyticsTracker;

    /**
     * Synchronized so that callers on different threads get one shared tracker, built on the first
     * call from the global_tracker XML config and reused afterwards.
     */
    public synchronized Tracker getTracker() {
        if (analyticsTracker == null) {
            analyticsTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
        }
        return analyticsTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Init Google Ads
        initAds();

        // Init Realm
        initRealm();

    }

    private void initRealm() {
        // Init Realm
        Realm.init(this);

        // Setup Realm Config
        RealmConfiguration realmConfig = new RealmConfiguration.Builder()
                .deleteRealmIfMigrationNeeded()
                .build();

        // Must run before any Realm.getDefaultInstance call, such as the one in the
        // AddPlaylistPresenter constructor. With deleteRealmIfMigrationNeeded, a schema change
        // deletes the stored database instead of failing.
        Realm.setDefaultConfiguration(realmConfig);
    }

    private void initAds() {
        // Starts the Mobile Ads SDK with the app ID before any activity loads a banner through
        // BaseActivity.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
    }
}
