/*
 * Downloads the guide for the device's country and sorts it by channel for an EPGCallback. getData
 * enqueues a Retrofit call. A missing body reports failure, and an empty list reports that no
 * guide exists. A non-empty list goes to EPGTask, which runs on a background thread with its own
 * Realm instance. It finds each distinct channel, fills in the channel's URL from the playlist
 * repository, and groups the events per channel. The callback is optional, and with null every
 * outcome is dropped.
 */
package com.garrelor.iptv.android.epg.misc;

import android.os.AsyncTask;
import android.util.Log;

import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.epg.domain.EPGChannel;
import com.garrelor.iptv.android.epg.domain.EPGEvent;
import com.garrelor.iptv.android.server.IPTVService;
import com.garrelor.iptv.android.server.RetrofitClient;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EPGDataService {

  public interface EPGCallback {

    void onEPGDownloaded(Map<EPGChannel, List<EPGEvent>> result);

    void onEPGDownloadFails();

    void onEPGNotAvailable();
  }

  public static void getData(final PlaylistRepository repository, final EPGCallback callback) {
    IPTVService service = RetrofitClient.createService(IPTVService.class);

    // The country of the default locale is sent lowercased, e.g. a locale with country "DE" sends
    // "de".
    Call<List<EPGEvent>> call = service.downloadEPG(Locale.getDefault().getCountry().toLowerCase());
    call.enqueue(new Callback<List<EPGEvent>>() {

      @Override
      public void onResponse(Call<List<EPGEvent>> call, Response<List<EPGEvent>> response) {
        List<EPGEvent> events = response.body();

        if (events == null) {
          // unsuccessful responses carry no body
          if (callback != null) {
            callback.onEPGDownloadFails();
          }
        } else if (events.isEmpty()) {
          if (callback != null) {
            callback.onEPGNotAvailable();
          }
        } else {
          // async
          new EPGTask(events, callback, repository).execute();
        }
      }

      @Override
      public void onFailure(Call<List<EPGEvent>> call, Throwable t) {
        Log.e("EPG", String.valueOf(t.getLocalizedMessage()));
        if (callback != null) {
          callback.onEPGDownloadFails();
        }
      }
    });
  }

  /**
   * Keeps the events whose channel equals the given one, in input order. Each call makes a full
   * pass over the events, so grouping costs channels times events.
   */
  private static List<EPGEvent> createChannelList(EPGChannel channel, List<EPGEvent> inputList) {
    List<EPGEvent> outputList = new ArrayList<>();
    for (EPGEvent event : inputList) {
      if (event.getChannel().equals(channel)) {
        outputList.add(event);
      }
    }
    return outputList;
  }

  private static class EPGTask extends AsyncTask<Void, Void, HashMap<EPGChannel, List<EPGEvent>>> {

    private final List<EPGEvent> mEvents;
    private final EPGCallback mCallback;
    private final PlaylistRepository mRepository;

    public EPGTask(List<EPGEvent> events, EPGCallback callback, PlaylistRepository repository) {
      mEvents = events;
      mCallback = callback;
      mRepository = repository;
    }

    @Override
    protected HashMap<EPGChannel, List<EPGEvent>> doInBackground(Void... params) {
      // Realm instances are tied to the thread that opened them, so the task opens its own here
      // and closes it once the lookups are done.
      Realm realm = Realm.getDefaultInstance();
      List<EPGChannel> channels = new ArrayList<>();
      // collect the distinct channels and look up their urls by name
      for (EPGEvent event : mEvents) {
        final EPGChannel currentChannel = event.getChannel();
        // Channels are compared with equals, so the URL lookup runs once per distinct channel. The
        // first instance seen gets the URL and becomes the map key.
        if (channels.contains(currentChannel)) {
          continue;
        }
        String channelUrl = mRepository.findChannelUrl(realm, currentChannel.getName());
        currentChannel.setUrl(channelUrl);
        channels.add(currentChannel);
      }
      // A LinkedHashMap keeps channels in order of first appearance. Events A1, B1, A2 give A
      // mapped to [A1, A2], then B mapped to [B1].
      HashMap<EPGChannel, List<EPGEvent>> result = new LinkedHashMap<>(channels.size());
      for (EPGChannel ch : channels) {
        result.put(ch, createChannelList(ch, mEvents));
      }
      realm.close();
      return result;
    }

    @Override
    protected void onPostExecute(HashMap<EPGChannel, List<EPGEvent>> result) {
      super.onPostExecute(result);
      if (mCallback != null) {
        if (result != null) {
          mCallback.onEPGDownloaded(result);
        } else {
          mCallback.onEPGDownloadFails();
        }
      }
    }
  }

}
