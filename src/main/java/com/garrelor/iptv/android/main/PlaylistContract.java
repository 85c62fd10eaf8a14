package com.garrelor.iptv.android.main;

import com.garrelor.iptv.android.base.MvpView;
import com.garrelor.iptv.android.base.Refreshable;
import com.garrelor.iptv.android.data.model.Playlist;

import java.util.List;

/**
 * Presenter lists the user actions. View lists what can be shown: playlists, the
 * loading and progress states, the import question, the share chooser and row removals.
 */
public interface PlaylistContract {

  interface Presenter extends Refreshable {
    void openPlaylist(Playlist playlist);

    void loadDemoPlaylist();

    void loadPlaylists();

    void importPendingSource();

    void sharePlaylist(Playlist playlist);

    void deletePlaylist(Playlist playlist);

    void renamePlaylist(Playlist playlist, String newName);
  }

  interface View extends MvpView<Presenter> {
    void onNoPlaylists();

    void showImportDialog();

    void showPlaylists(List<Playlist> playlists);

    void setLoading(boolean isLoading);

    void showProgressDialog(boolean show);

    void showShareChooser(int channelCount, String shortUrl);

    void removePlaylist(int position);

    int getPlaylistPosition(Playlist playlist);

    /**
     * Opens the channels of a Playlist. Any other object is ignored.
     */
    void openChannels(Object data);
  }

}
