/*
 * Drives the add-playlist screen. It attaches itself to the view when constructed and sends the
 * device's local IP address to the view on each refresh. It runs an UploadServer on port 9999 that
 * passes uploaded files back through onFileUploaded. Uploaded files and playlists downloaded from
 * a URL are imported into Realm by PlaylistRepository. Each import ends with showImportSuccess,
 * carrying the channel count, or with showImportError.
 */
package com.garrelor.iptv.android.addplaylist;

import android.content.Context;

import com.garrelor.iptv.android.data.PlaylistCallbacks;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.server.UploadServer;
import com.garrelor.iptv.android.util.PlaylistUtils;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AddPlaylistPresenter implements AddPlaylistContract.Presenter,
        UploadServer.FileUploadListener {

    private final AddPlaylistContract.View view;

    private final Context context;

    private final PlaylistRepository playlistRepository;

    /**
     * Default Realm instance opened in the constructor and used for URL downloads.
     */
    private Realm realm;

    /**
     * Null until the first startServer; each start replaces it with a new server, and stopServer
     * stops the current one.
     */
    private UploadServer server;

    public AddPlaylistPresenter(PlaylistRepository playlistRepository,
                                AddPlaylistContract.View addPlaylistView,
                                Context context) {
        view = addPlaylistView;
        this.context = context;
        this.playlistRepository = playlistRepository;

        // Relies on Realm.init and the default configuration from GarreLorApplication.onCreate.
        realm = Realm.getDefaultInstance();

        // Attach the presenter to the view
        addPlaylistView.attachPresenter(this);
    }

    @Override
    public void refresh() {
        updateIpAddress();
    }

    private void updateIpAddress() {
        String ipAddress = PlaylistUtils.localIpAddress(context);
        view.showIpAddress(ipAddress);
    }

    @Override
    public void startServer() {
        // Uses the same port that the fragment shows in the address. An IOException from start
        // only prints the stack trace and does not reach the view.
        server = new UploadServer(9999, this);
        try {
            server.start(10000);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A file that cannot be opened shows the import error at once. Otherwise the stream is
     * imported using a freshly obtained default Realm instance rather than the realm field.
     */
    public void importFile(File file) {
        FileInputStream is;
        try {
            is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

            view.showImportError();
            return;
        }

        playlistRepository.importFromStream(Realm.getDefaultInstance(), is, new PlaylistCallbacks.PlaylistLoadCallback() {
            @Override
            public void onLoaded(Playlist playlist) {
                // Reports how many channels the imported playlist holds.
                view.showImportSuccess(playlist.channelList.size());
            }

            @Override
            public void onFailure() {
                view.showImportError();
            }
        });
    }

    @Override
    public void downloadPlaylist(String url) {
        playlistRepository.downloadPlaylist(realm, url, new PlaylistCallbacks.PlaylistLoadCallback() {
            @Override
            public void onLoaded(Playlist playlist) {
                view.showImportSuccess(playlist.channelList.size());
            }

            @Override
            public void onFailure() {
                view.showImportError();
            }
        });
    }

    @Override
    public void onFileUploaded(File file) {
        // Each file the upload server receives goes straight to import.
        importFile(file);
    }
}
