package com.garrelor.iptv.android.base;

/**
 * Interface for a class that can be refreshed
 */

public interface Refreshable {

    /**
     * Reloads shown state. For example, AddPlaylistPresenter re-reads the local IP address.
     */
    void refresh();
}
