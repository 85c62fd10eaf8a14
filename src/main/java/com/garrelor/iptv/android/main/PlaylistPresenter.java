/*
 * Drives the playlist screen by turning view requests into repository calls on one Realm and
 * routing each callback back to the view. A String or Uri passed to the constructor is kept as a
 * pending source until the user answers the import question. Importing, declining, renaming and
 * deleting all end in loadPlaylists. An empty load or a failed demo load becomes onNoPlaylists,
 * where the view decides between the demo and the empty view.
 */
package com.garrelor.iptv.android.main;

import android.net.Uri;

import com.garrelor.iptv.android.data.PlaylistCallbacks;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.share.UrlShortenTask;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPresenter implements PlaylistContract.Presenter {
  private final PlaylistRepository repository;
  private PlaylistContract.View view;
  /**
   * Opened in the constructor and shared by every repository call. Realm instances are tied to the
   * thread that opened them.
   */
  private Realm realm;
  /**
   * Only String and Uri values are imported; any other type is dropped without an import.
   */
  private Object pendingSource;

  public PlaylistPresenter(Object data, PlaylistRepository repository, PlaylistContract.View view) {
    this.view = view;
    this.repository = repository;
    this.pendingSource = data;
    this.realm = Realm.getDefaultInstance();

    // Called last, after the fields are set, so the view can use the presenter right away.
    view.attachPresenter(this);
  }

  @Override public void refresh() {
    // A pending String or Uri source first asks the user whether to import it.
    if (pendingSource != null) {
      if (view != null) {
        view.showImportDialog();
      }
    } else {
      loadPlaylists();
    }
  }

  @Override public void loadPlaylists() {
    // Showing the list, also after a No to the import question, drops a pending source.
    pendingSource = null;
    view.setLoading(true);

    repository.loadPlaylists(realm, new PlaylistCallbacks.PlaylistListCallback() {
      @Override public void onLoaded(List<Playlist> playlists) {
        showPlaylists(playlists);
      }

      @Override public void onEmpty() {
        onLoadError();
      }
    });
  }

  @Override public void loadDemoPlaylist() {
    repository.loadDemoPlaylist(realm, new PlaylistCallbacks.PlaylistLoadCallback() {
      @Override public void onLoaded(Playlist playlist) {
        // The demo playlist is wrapped in a one-item list so it uses the same display path as a
        // full load.
        List<Playlist> playlists = new ArrayList<>(1);
        playlists.add(playlist);
        showPlaylists(playlists);
      }

      @Override public void onFailure() {
        onLoadError();
      }
    });
  }

  @Override public void openPlaylist(Playlist playlist) {
    if (view != null) {
      view.openChannels(playlist);
    }
  }

  @Override public void renamePlaylist(Playlist playlist, String newName) {
    repository.renamePlaylist(realm, playlist, newName, new PlaylistCallbacks.RenamePlaylistCallback() {
      @Override public void onSuccess() {
        // A successful rename reloads the whole list. A failure changes nothing on screen.
        loadPlaylists();
      }

      @Override public void onFailure() {

      }
    });
  }

  @Override public void sharePlaylist(Playlist playlist) {
    if (view != null) {
      view.showProgressDialog(true);
      // The task receives the key first and then the name, in that order.
      new UrlShortenTask(view, repository).execute(new String[] {playlist.getPk(), playlist.getName()});
    }
  }

  @Override public void deletePlaylist(final Playlist playlist) {
    // The position is read before the delete, while the playlist is still in the adapter's list.
    final int position = view.getPlaylistPosition(playlist);

    repository.deletePlaylist(realm, playlist, new PlaylistCallbacks.DeletePlaylistCallback() {
      @Override public void onSuccess() {
        if (view != null) {
          view.removePlaylist(position);
        }
        // The row is removed at once, then the full list is reloaded to resync the view.
        loadPlaylists();
      }

      @Override public void onFailure() {

      }
    });
  }

  @Override public void importPendingSource() {
    if (pendingSource instanceof String) {
      repository.importFromString(realm, (String) pendingSource, new PlaylistCallbacks.PlaylistLoadCallback() {
        @Override
        public void onLoaded(Playlist playlist) {
          loadPlaylists();
        }

        @Override
        public void onFailure() {
          loadPlaylists();
        }
      });
    } else if (pendingSource instanceof Uri) {
      repository.importFromFile(realm, (Uri) pendingSource, new PlaylistCallbacks.PlaylistLoadCallback() {
        @Override
        public void onLoaded(Playlist playlist) {
          loadPlaylists();
        }

        @Override
        public void onFailure() {
          loadPlaylists();
        }
      });
    }

    // Cleared as soon as the import is handed off, so a refresh from onResume does not ask about
    // the same source again.
    pendingSource = null;
  }

  private void showPlaylists(List<Playlist> playlists) {
    if (view != null) {
      view.showPlaylists(playlists);
    }
  }

  private void onLoadError() {
    if (view != null) {
      view.onNoPlaylists();
    }
  }

}
