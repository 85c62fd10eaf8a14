package com.garrelor.iptv.android.main;

import com.garrelor.iptv.android.base.MvpView;
import com.garrelor.iptv.android.base.Refreshable;
import com.garrelor.iptv.android.data.model.Playlist;

import java.util.List;

/**
 * Presenter lists the user actions. View lists what can be shown: playlists, the
 * loading and empty states, and row renames and removals.
 */
public interface PlaylistContract {

  interface Presenter extends Refreshable {
    void openPlaylist(Playlist playlist);

    void openEpg();

    void openAddPlaylist();

    void openHelp();

    void sharePlaylist(Playlist playlist);

    void deletePlaylist(Playlist playlist);

    void renamePlaylist(Playlist playlist, String newName);
  }

  interface View extends MvpView<Presenter> {
    void loadPlaylists();

    void onViewDetached();

    void showPlaylists(List<Playlist> playlists);

    void setLoading(boolean isLoading);

    void setEmptyState(boolean isEmpty);

    void renamePlaylist(int position, String newName);

    void removePlaylist(int position);

    int getPlaylistPosition(Playlist playlist);

    /**
     * Receives null, a Uri, or the raw query string after "p=", as built by MainActivity.
     */
    void onIntentData(Object data);
  }

}
