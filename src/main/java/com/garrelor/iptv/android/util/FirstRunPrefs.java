/*
 * Keeps a first-run flag under the key "first" in default shared preferences: an unset flag reads
 * as true, and markFirstRunDone stores false through apply.
 */
package com.garrelor.iptv.android.util;

import android.content.Context;
import android.preference.PreferenceManager;

public class FirstRunPrefs {

    public static void markFirstRunDone(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("first", false).apply();
    }

    public static boolean isFirstRun(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("first", true);
    }
}
