/*
 * Stores and edits IPTV playlists and their channels in a Realm the caller supplies, and reports
 * each outcome through the callback types of PlaylistCallbacks. Five import paths (a local file,
 * an InputStream, an encoded string, a URL download and a demo download chosen by locale) end in
 * the same sequence. They parse with PlaylistUtils, report onFailure on a null result, then call
 * savePlaylist, then saveChannels with the playlist's channelList, then onLoaded. Every write runs
 * between beginTransaction and commitTransaction, with cancelTransaction on an exception. The two
 * download paths use Retrofit's enqueue, so their callback arrives after the method has returned.
 */
package com.garrelor.iptv.android.data;

import android.net.Uri;

import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.server.IPTVService;
import com.garrelor.iptv.android.server.RetrofitClient;
import com.garrelor.iptv.android.util.PlaylistUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PlaylistRepository implements PlaylistCallbacks {

    /**
     * Created on the first getInstance call and reused afterwards. The class has no other fields,
     * so every method works only on the Realm the caller passes in.
     */
    private static PlaylistRepository instance = null;

    public static PlaylistRepository getInstance() {
        if (instance == null) {
            instance = new PlaylistRepository();
        }
        return instance;
    }

    public void importFromFile(final Realm realm, final Uri uri, final PlaylistLoadCallback callback) {
        try {
            File file = new File(uri.getPath());
            // Only the path part of the uri is used, opened as a plain file. A missing file throws
            // FileNotFoundException, which the catch below turns into onFailure.
            Playlist playlist = PlaylistUtils.parsePlaylistStream(new FileInputStream(file));
            if (playlist == null) {
                callback.onFailure();
                return;
            }

            // Playlist and channels are saved in two separate steps. A failed save throws and
            // ends in onFailure, so onLoaded follows only once both succeed.
            savePlaylist(realm, playlist);
            saveChannels(realm, playlist.channelList);
            // The callback receives the same Playlist instance that was handed to savePlaylist.
            callback.onLoaded(playlist);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    public void loadDemoPlaylist(final Realm realm, final PlaylistLoadCallback callback) {
        IPTVService service = RetrofitClient.createService(IPTVService.class);
        // The demo file is chosen by device language. A locale of it_IT gives
        // "ita_music_channels.m3u", and any other language, such as de_DE, gives
        // "eng_music_channels.m3u".
        String fileName = "it".equals(Locale.getDefault().getLanguage()) ? "ita_music_channels.m3u" : "eng_music_channels.m3u";
        Call<ResponseBody> call = service.downloadDemoPlaylist(fileName);
        // enqueue returns at once, and this callback runs later when the response or a failure
        // arrives.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body into memory. An IOException while reading
                        // or a failed save takes the onFailure path.
                        String contents = response.body().string();
                        Playlist playlist = PlaylistUtils.parsePlaylist(contents);
                        if (playlist == null) {
                            callback.onFailure();
                            return;
                        }

                        savePlaylist(realm, playlist);
                        saveChannels(realm, playlist.channelList);
                        callback.onLoaded(playlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    // A status outside 200–299 ends here without the body being read.
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors such as no connection or a timeout arrive here, not in
                // onResponse.
                callback.onFailure();
            }
        });
    }

    public void importFromString(final Realm realm, final String urlData, final PlaylistLoadCallback callback) {
        // A null result from decodeChunk reports onFailure before any parsing is tried.
        String decodedUrl = PlaylistUtils.decodeChunk(urlData);
        if (decodedUrl == null) {
            callback.onFailure();
            return;
        }

        try {
            // The decoded string is parsed as playlist text, the same way the download paths parse
            // a response body.
            Playlist playlist = PlaylistUtils.parsePlaylist(decodedUrl);
            if (playlist == null) {
                callback.onFailure();
                return;
            }

            savePlaylist(realm, playlist);
            saveChannels(realm, playlist.channelList);
            callback.onLoaded(playlist);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        }
    }

    // Closes both the stream and the realm when done.
    public void importFromStream(final Realm realm, InputStream input, final PlaylistLoadCallback callback) {
        try {
            Playlist playlist = PlaylistUtils.parsePlaylistStream(input);
            if (playlist == null) {
                callback.onFailure();
                return;
            }

            savePlaylist(realm, playlist);
            saveChannels(realm, playlist.channelList);
            callback.onLoaded(playlist);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure();
        } finally {
            // This runs on every path, including the early return for a null playlist. The caller
            // must not use the stream or the realm after this call.
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            realm.close();
        }
    }

    /**
     * Fetches url exactly as given, then takes the same parse-and-save steps as loadDemoPlaylist.
     */
    public void downloadPlaylist(final Realm realm, final String url, final PlaylistLoadCallback callback) {
        IPTVService service = RetrofitClient.createService(IPTVService.class);
        Call<ResponseBody> call = service.downloadFileWithDynamicUrl(url);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        String contents = response.body().string();
                        Playlist playlist = PlaylistUtils.parsePlaylist(contents);
                        if (playlist == null) {
                            callback.onFailure();
                            return;
                        }

                        savePlaylist(realm, playlist);
                        saveChannels(realm, playlist.channelList);
                        callback.onLoaded(playlist);
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
            }
        });
    }

    public void loadPlaylists(final Realm realm, final PlaylistListCallback callback) {
        try {
            // pk is a String, so the sort is by text. For numeric keys, "10" comes before "9".
            RealmResults<Playlist> playlistResults = realm.where(Playlist.class).findAllSorted("pk");
            if (playlistResults.isEmpty()) {
                callback.onEmpty();
                return;
            }

            int size = playlistResults.size();
            // The results are copied into a plain list, but each element is still a managed object
            // tied to this realm.
            List<Playlist> playlists = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                playlists.add(playlistResults.get(i));
            }

            callback.onLoaded(playlists);
        } catch (Exception e) {
            // An exception is only logged, and neither onEmpty nor onLoaded is called.
            e.printStackTrace();
        }
    }

    public void loadChannels(final Realm realm, final String playlistKey, final ChannelListCallback callback) {
        try {
            // This selects the channels whose playlistKey equals the given key, which links them
            // to a playlist's pk.
            RealmResults<Channel> channelsResult = realm.where(Channel.class).equalTo("playlistKey", playlistKey).findAllSorted("pk");
            if (channelsResult.isEmpty()) {
                callback.onEmpty();
                return;
            }

            int size = channelsResult.size();
            List<Channel> channels = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                channels.add(channelsResult.get(i));
            }

            callback.onLoaded(channels);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same query as loadChannels but returns the list directly. null stands both for no
     * matches and for an error, and an empty list is never returned.
     */
    public List<Channel> findChannels(final Realm realm, final String playlistKey) {
        try {
            RealmResults<Channel> channelsResult = realm.where(Channel.class).equalTo("playlistKey", playlistKey).findAllSorted("pk");
            if (!channelsResult.isEmpty()) {
                int size = channelsResult.size();
                List<Channel> channels = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    channels.add(channelsResult.get(i));
                }

                return channels;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Has no callback. Errors are logged, cancelTransaction runs in place of commitTransaction
     * and the error is rethrown.
     */
    public void savePlaylist(final Realm realm, final Playlist playlist) {
        try {
            realm.beginTransaction();
            realm.insertOrUpdate(playlist);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            // Ends the open write so the realm is not left inside a transaction when the rethrown
            // error reaches the import method's catch.
            realm.cancelTransaction();
            throw e;
        }
    }

    /**
     * The rename and insertOrUpdate sit between beginTransaction and commitTransaction. On an
     * exception cancelTransaction runs and onFailure is reported instead of onSuccess.
     */
    public void renamePlaylist(final Realm realm, final Playlist playlist, final String name, final RenamePlaylistCallback callback) {
        try {
            realm.beginTransaction();
            // The setter runs inside the transaction because a managed object may only be changed
            // during a write.
            playlist.setName(name);
            realm.insertOrUpdate(playlist);
            realm.commitTransaction();
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            callback.onFailure();
        }
    }

    public void renameChannel(final Realm realm, final Channel channel, final String name, final RenameChannelCallback callback) {
        try {
            realm.beginTransaction();
            // The same begin, change, insertOrUpdate and commit pattern as renamePlaylist, with
            // cancelTransaction and onFailure on an exception.
            channel.setName(name);
            realm.insertOrUpdate(channel);
            realm.commitTransaction();
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            callback.onFailure();
        }
    }

    public void toggleFavorite(final Realm realm, final Channel channel, final FavoriteCallback callback) {
        try {
            realm.beginTransaction();
            // The current value is read and negated inside the same write, so true becomes false
            // and false becomes true.
            channel.setFavorite(!channel.isFavorite());
            realm.insertOrUpdate(channel);
            realm.commitTransaction();
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            callback.onFailure();
        }
    }

    /**
     * Calls insert for each channel, unlike savePlaylist, which calls insertOrUpdate. On an
     * exception cancelTransaction runs and the exception is rethrown, so no channel of the list
     * is kept.
     */
    public void saveChannels(final Realm realm, final List<Channel> channels) {
        try {
            realm.beginTransaction();
            // All channels go into one transaction. An empty list commits with no writes. A null
            // list throws NullPointerException, which cancels the transaction and is rethrown.
            for (Channel channel : channels) {
                realm.insert(channel);
            }
            realm.commitTransaction();
        } catch (Exception e) {
            realm.cancelTransaction();
            throw e;
        }
    }

    /**
     * Channels keyed to this playlist are deleted first, then the playlist itself, all before the
     * single commitTransaction.
     */
    public void deletePlaylist(final Realm realm, final Playlist playlist, final DeletePlaylistCallback callback) {
        try {
            realm.beginTransaction();

            // The query runs inside the open transaction, and deleteFromRealm on each result needs
            // that write to be active.
            RealmResults<Channel> channels = realm.where(Channel.class).equalTo("playlistKey", playlist.getPk()).findAllSorted("pk");
            if (!channels.isEmpty()) {
                for (Channel channel : channels) {
                    channel.deleteFromRealm();
                }
            }

            // If no stored playlist has this pk, result is null, and the exception takes the
            // cancelTransaction and onFailure path.
            Playlist result = realm.where(Playlist.class).equalTo("pk", playlist.getPk()).findFirst();
            result.deleteFromRealm();

            // The channel and playlist deletions become visible together at commit. If the
            // playlist lookup fails, the channel deletions are rolled back as well.
            realm.commitTransaction();
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            callback.onFailure();
        }
    }

    public void deleteChannel(final Realm realm, final Channel channel, final DeleteChannelCallback callback) {
        try {
            realm.beginTransaction();
            // channel must be managed by this realm. deleteFromRealm on an unmanaged object
            // throws, which reports onFailure.
            channel.deleteFromRealm();
            realm.commitTransaction();
            callback.onSuccess();
        } catch (Exception e) {
            e.printStackTrace();
            realm.cancelTransaction();
            callback.onFailure();
        }
    }

    /**
     * Looks up by display name, not by pk. When several channels share a name, the first match is
     * used, and no match returns null.
     */
    public String findChannelUrl(final Realm realm, final String name) {
        Channel channel = realm.where(Channel.class).equalTo("name", name).findFirst();
        if (channel != null) {
            return channel.getUrl();
        }

        return null;
    }

}
