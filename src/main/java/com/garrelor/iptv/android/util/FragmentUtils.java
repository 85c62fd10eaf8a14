package com.garrelor.iptv.android.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentUtils {


    /**
     * Adds fragment into the container view with the given id.
     */
    public static void addFragment(FragmentManager manager, Fragment fragment, int containerViewId) {
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(containerViewId, fragment);
        transaction.commit();
    }
}
