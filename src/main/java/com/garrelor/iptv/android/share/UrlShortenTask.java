/*
 * Works in two steps. On a worker thread it loads the playlist's channels from Realm, encodes them
 * into a share link and sends that link to a shortening service. On the main thread it then hides
 * the progress dialog and, on success, opens the share chooser. The playlist field is written in
 * the first step and read in the second; it is set only when channels were found, and only that
 * path can produce a link.
 */
package com.garrelor.iptv.android.share;

import android.os.AsyncTask;

import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.main.PlaylistContract;
import com.garrelor.iptv.android.server.IPTVService;
import com.garrelor.iptv.android.server.RetrofitClient;
import com.garrelor.iptv.android.util.PlaylistUtils;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Background task that builds a share link for one playlist and hands the result back to the
 * view on the main thread.
 */
public class UrlShortenTask extends AsyncTask {

    private final PlaylistContract.View view;
    private final PlaylistRepository repository;

    private Playlist playlist;

    public UrlShortenTask(PlaylistContract.View view, PlaylistRepository repository) {
        this.view = view;
        this.repository = repository;
    }

    @Override
    protected String doInBackground(Object[] params) {
        // The arguments must form a String array holding the playlist id at index 0 and the
        // playlist name at index 1.
        return createShortUrl((String[]) params);
    }

    @Override
    protected void onPostExecute(Object s) {
        handleShortUrl((String) s);
    }

    protected String createShortUrl(String... params) {
        String shortUrl = null;

        // This Realm instance belongs to the worker thread, and it is closed on both branches
        // before any network call.
        Realm realm = Realm.getDefaultInstance();
        List<Channel> channelList = repository.findChannels(realm, params[0]);

        if (channelList != null && !channelList.isEmpty()) {
            playlist = new Playlist(params[0], params[1]);
            playlist.channelList = channelList;
            // The playlist is compressed and Base64-encoded into the p query parameter by
            // PlaylistUtils.exportPlaylist.
            String longUrl = "http://playlists.example/share/?p=" + PlaylistUtils.exportPlaylist(playlist);
            IPTVService urlShortenerService = RetrofitClient.createService(IPTVService.class);
            HashMap<String, Object> param = new HashMap<String, Object>(1);
            param.put("longUrl", longUrl);
            Call<ResponseBody> call = urlShortenerService.convertToShortUrl(RetrofitClient.SHORTENER_URL, param);
            realm.close();

            try {
                // This request blocks, which works here because it runs on the worker thread.
                Response<ResponseBody> response = call.execute();

                if (response.isSuccessful()) {
                    String responseString = response.body().string();
                    JSONObject responseJson = new JSONObject(responseString);
                    // A failed response, an I/O error or unparseable JSON all leave shortUrl null,
                    // so the chooser is not opened.
                    shortUrl = (String) responseJson.get("id");
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            realm.close();
        }

        return shortUrl;
    }

    /**
     * The progress dialog is closed on every outcome, but the share chooser opens only for a
     * non-empty link.
     */
    protected void handleShortUrl(String shortUrl) {
        super.onPostExecute(shortUrl);

        view.showProgressDialog(false);

        if (shortUrl != null && !shortUrl.isEmpty()) {
            view.showShareChooser(playlist.channelList.size(), shortUrl);
        }
    }
}
