/*
 * Checks PlaylistRepository against a Realm opened once per test instance. Playlists and their
 * channels are stored through save. Deletion and import are then driven with callbacks that append
 * each outcome to a shared StringBuilder, so the order of success and failure calls can be
 * asserted as one string. One test deletes an unknown playlist before a known one and checks that
 * only the known one's rows go. The other makes an import fail part-way and checks that only rows
 * stored before it remain.
 */
package com.garrelor.iptv.android.data;

import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.util.PlaylistUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRepositoryTest {

  private final PlaylistRepository repository = PlaylistRepository.getInstance();
  private final Realm realm = Realm.getDefaultInstance();
  /**
   * Collects outcome names in call order, each followed by a space, for example "failure success "
   * after one failed and one successful delete.
   */
  private final StringBuilder outcomes = new StringBuilder();

  private final PlaylistCallbacks.DeletePlaylistCallback record = new PlaylistCallbacks.DeletePlaylistCallback() {
    @Override public void onSuccess() {
      outcomes.append("success ");
    }

    @Override public void onFailure() {
      outcomes.append("failure ");
    }
  };

  /**
   * Stores a playlist named "List <pk>" and then one channel per given key, each pointing back to
   * pk with a URL ending in its index, so a channel can be traced to its playlist by key.
   */
  private Playlist save(String pk, String... channelPks) {
    Playlist playlist = new Playlist(pk, "List " + pk);
    repository.savePlaylist(realm, playlist);
    Channel[] channels = new Channel[channelPks.length];
    for (int i = 0; i < channels.length; i++) {
      channels[i] = new Channel(channelPks[i], "Channel " + channelPks[i], pk, "http://a.example/" + i, false);
    }
    repository.saveChannels(realm, Arrays.asList(channels));
    return playlist;
  }

  @Test
  public void deleteTouchesOnlyItsOwnPlaylistAndFailsWholeForAnUnknownOne() {
    Playlist first = save("1", "11", "12");
    save("2", "21");

    // Playlist 9 was never saved, so this delete must report failure and leave all three channels
    // in place.
    repository.deletePlaylist(realm, new Playlist("9", "Unknown"), record);
    assertEquals(3, realm.where(Channel.class).findAll().size());
    repository.deletePlaylist(realm, first, record);

    // One failure from the unknown playlist, then one success from playlist 1.
    assertEquals("failure success ", outcomes.toString());
    assertEquals(1, realm.where(Playlist.class).findAll().size());
    assertEquals("21", realm.where(Channel.class).findFirst().getPk());
    // Playlist 1 has no channels left, which findChannels is expected to report as null rather
    // than as an empty list.
    assertNull(repository.findChannels(realm, "1"));
    assertEquals(1, repository.findChannels(realm, "2").size());
  }

  @Test
  public void importReportsFailureWhenItsChannelsCannotBeSaved() {
    // The ten thousand parsed channels serve only to advance the channel key counter; only the
    // last key handed out is used.
    StringBuilder many = new StringBuilder("#EXTM3U,Many\n");
    for (int i = 0; i < 10000; i++) {
      many.append("#EXTINF:-1,C\nhttp://a.example/c\n");
    }
    List<Channel> parsed = PlaylistUtils.parsePlaylist(many.toString()).channelList;
    // channel ids go on from the last one handed out, now seconds ahead of the clock, so the
    // second channel of the next import gets a stored id
    save("1", String.valueOf(Long.parseLong(parsed.get(parsed.size() - 1).getPk()) + 2));
    // The export text carries no channel keys, so x and y are dropped and the import gives the
    // channels fresh keys from the counter.
    Playlist shared = new Playlist("2", "Shared");
    shared.channelList = Arrays.asList(new Channel("x", "One", "2", "http://a.example/1", false),
        new Channel("y", "Two", "2", "http://a.example/2", false));

    repository.importFromString(realm, PlaylistUtils.exportPlaylist(shared), new PlaylistCallbacks.PlaylistLoadCallback() {
      @Override public void onLoaded(Playlist playlist) {
        outcomes.append("loaded ");
      }

      @Override public void onFailure() {
        outcomes.append("failure ");
      }
    });
    // The key clash makes saving the channels fail, reported once through onFailure, and only the
    // channel stored before the import remains.
    assertEquals("failure ", outcomes.toString());
    assertEquals(1, realm.where(Channel.class).findAll().size());
  }
}
