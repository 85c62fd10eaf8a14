/*
 * Declares the calls between the add-playlist screen and its presenter. The presenter starts and
 * stops the upload server, downloads URLs and refreshes; the view shows the IP address and import
 * results.
 */
package com.garrelor.iptv.android.addplaylist;

import com.garrelor.iptv.android.base.MvpView;
import com.garrelor.iptv.android.base.Refreshable;

/**
 * Contract between the add playlist view and its presenter
 */

public interface AddPlaylistContract {

    interface Presenter extends Refreshable {
        void startServer();

        void downloadPlaylist(String url);

        void stopServer();
    }

    interface View extends MvpView<Presenter> {
        void showImportError();

        void showImportSuccess(int channels);

        void showIpAddress(String ipAddress);
    }
}
