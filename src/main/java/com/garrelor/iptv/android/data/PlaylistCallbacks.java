/*
 * Callback interfaces through which PlaylistRepository reports each operation's outcome, either
 * success or failure, or loaded or empty. The outer interface declares no methods of its own, so
 * implementing it only brings these nested names into scope.
 */
package com.garrelor.iptv.android.data;

import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;

import java.util.List;

public interface PlaylistCallbacks {

    interface FavoriteCallback {
        void onSuccess();

        void onFailure();
    }

    interface PlaylistListCallback {

        void onLoaded(List<Playlist> playlists);

        /**
         * Called instead of onLoaded when no playlist is stored, so loadPlaylists never passes an
         * empty list to onLoaded.
         */
        void onEmpty();

    }

    interface ChannelListCallback {

        void onLoaded(List<Channel> channels);

        void onEmpty();

    }

    interface PlaylistLoadCallback {

        void onLoaded(Playlist playlist);

        void onFailure();
    }

    interface RenamePlaylistCallback {

        void onSuccess();

        void onFailure();
    }

    interface DeletePlaylistCallback {

        void onSuccess();

        void onFailure();
    }

    interface RenameChannelCallback {

        void onSuccess();

        void onFailure();
    }

    interface DeleteChannelCallback {

        void onSuccess();

        void onFailure();
    }
}
