package com.garrelor.iptv.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {


    /**
     * Adds fragment into the container view whose id is passed as position.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int position) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(position, fragment);
        transaction.commit();
    }
}
