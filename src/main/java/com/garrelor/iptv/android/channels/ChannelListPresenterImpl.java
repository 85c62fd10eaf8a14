/*
 * Drives the channel list for one playlist: it loads, renames, deletes and favorites channels
 * through the repository using one Realm instance opened in the constructor, and reports results
 * to the view. The constructor also registers the presenter with the view, so creating it wires
 * the two together. Each repository call takes a callback whose success path updates only the
 * affected rows and whose failure path shows a localized error. Sharing exports the playlist
 * narrowed to a single channel, sends the long link to a URL shortener through Retrofit and hands
 * the returned short link to the view's share chooser.
 */
package com.garrelor.iptv.android.channels;

import android.content.Context;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.ContextHolder;
import com.garrelor.iptv.android.data.PlaylistCallbacks;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.server.IPTVService;
import com.garrelor.iptv.android.server.RetrofitClient;
import com.garrelor.iptv.android.util.PlaylistUtils;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelListPresenterImpl extends ContextHolder implements ChannelsContract.ChannelsPresenter {

    private final ChannelsContract.ChannelsView view;

    private final PlaylistRepository repository;

    /**
     * The same Playlist object is reused for sharing, which overwrites its channelList.
     */
    private final Playlist playlist;

    /**
     * Opened once in the constructor and passed to every repository call.
     */
    private Realm realm;

    public ChannelListPresenterImpl(Context context, ChannelsContract.ChannelsView view, PlaylistRepository repository, Playlist playlist) {
        super(context);
        this.view = view;
        this.repository = repository;
        this.playlist = playlist;
        realm = Realm.getDefaultInstance();
        // Registering here means the view holds this presenter as soon as the object exists.
        view.attachPresenter(this);
    }

    @Override
    public void refresh() {
        loadChannels();
    }

    /**
     * The loading indicator is turned off by setChannels on the view, or on the empty path, which
     * also reports an error.
     */
    private void loadChannels() {
        setLoading(true);

        // Channels are looked up by the playlist's key; onLoaded passes the list to the view,
        // whose setChannels ends loading.
        repository.loadChannels(realm, playlist.getPk(), new PlaylistCallbacks.ChannelListCallback() {
            @Override
            public void onLoaded(List<Channel> channels) {
                showChannels(channels);
            }

            @Override
            public void onEmpty() {
                setLoading(false);
                showError(R.string.error_no_channels);
            }
        });
    }

    @Override
    public void playChannel(Channel channel) {
        // Playing is handed back to the view, which forwards the channel to the activity's
        // listener.
        view.selectChannel(channel);
    }

    @Override
    public void renameChannel(final Channel channel, String name) {
        repository.renameChannel(realm, channel, name, new PlaylistCallbacks.RenameChannelCallback() {
            @Override
            public void onSuccess() {
                // Only the renamed row is redrawn, not the whole list.
                refreshChannel(channel);
            }

            @Override
            public void onFailure() {
                showError(R.string.error_save_channel);
            }
        });
    }

    @Override
    public void removeChannel(final Channel channel) {
        // The index is read before the delete, while the channel is still in the view's list, and
        // reused in the success callback.
        final int index = view.indexOfChannel(channel);
        repository.deleteChannel(realm, channel, new PlaylistCallbacks.DeleteChannelCallback() {
            @Override
            public void onSuccess() {
                removeChannelAt(index);
            }

            @Override
            public void onFailure() {
                showError(R.string.error_delete_channel);
            }
        });
    }

    @Override
    public void shareChannel(final Channel channel) {
        // The playlist is shared with only this channel, through a shortened link
        List<Channel> channels = new ArrayList<>(1);
        channels.add(channel);
        // The count later put into the share text is this list's size, so it is always 1.
        playlist.channelList = channels;
        // The exported playlist text is appended as the p query value.
        String url = "http://playlist-share.example/share/?p=" + PlaylistUtils.exportPlaylist(playlist);

        IPTVService service = RetrofitClient.createService(IPTVService.class);

        HashMap<String, Object> body = new HashMap<>(1);
        // The shortener takes a JSON body with the long link under longUrl, and its reply carries
        // the short link in the id field.
        body.put("longUrl", url);
        Call<ResponseBody> call = service.convertToShortUrl(RetrofitClient.SHORTENER_URL, body);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // Reading the body can throw IOException and parsing can throw
                        // JSONException; both end in the share error, as do a status outside 2xx
                        // and a network failure.
                        String string = response.body().string();
                        JSONObject object = new JSONObject(string);
                        String shareLink = ((String) object.get("id"));
                        showShareLink(playlist.channelList.size(), shareLink);
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        showError(R.string.error_share_link);
                    }
                } else {
                    showError(R.string.error_share_link);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showError(R.string.error_share_link);
            }
        });
    }

    @Override
    public void toggleFavorite(final Channel channel) {
        // On success only the toggled row is redrawn so its favorite mark updates.
        repository.toggleFavorite(realm, channel, new PlaylistCallbacks.FavoriteCallback() {
            @Override
            public void onSuccess() {
                refreshChannel(channel);
            }

            @Override
            public void onFailure() {
                showError(R.string.error_save_channel);
            }
        });
    }

    private void showChannels(List<Channel> channels) {
        // Repository callbacks reach the view only through helpers like this one, each of which
        // checks the view first.
        if (view != null) {
            view.setChannels(channels);
        }
    }

    private void refreshChannel(Channel channel) {
        if (view != null) {
            view.refreshChannel(channel);
        }
    }

    private void removeChannelAt(int index) {
        if (view != null) {
            view.removeAt(index);
        }
    }

    private void showShareLink(int channelCount, String url) {
        if (view != null) {
            view.showShareChooser(channelCount, url);
        }
    }

    private void showError(int resourceId) {
        // The context is needed to resolve the string resource; the title is passed as null.
        if (context != null && view != null) {
            view.showError(null, context.getString(resourceId));
        }
    }

    private void setLoading(boolean loading) {
        if (view != null) {
            view.setLoading(loading);
        }
    }
}
