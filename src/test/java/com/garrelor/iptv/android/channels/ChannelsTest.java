/*
 * Robolectric tests of one playlist's channel list, covering listing with a banner, the missing-id
 * and no-channel cases, search, favourites, rename, delete, share and play. Before each test a
 * three-channel playlist is parsed and saved to Realm, with Rock TV, Jazz TV and Pop TV in that
 * order, so adapter positions 0, 1 and 2 name those channels. Rename, delete and share are driven
 * through the fragment's adapterListener. settle runs the main looper so the list reflects each
 * change before it is checked.
 */
package com.garrelor.iptv.android.channels;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.util.PlaylistUtils;
import com.garrelor.iptv.android.videoplayer.FullScreenVideoPlayerActivity;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import static com.garrelor.iptv.android.TestSupport.redirectOf;
import static com.garrelor.iptv.android.TestSupport.server;
import static com.garrelor.iptv.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

  private Realm realm;
  private Playlist playlist;

  @BeforeClass
  public static void startServer() {
    // Starts the stub server once; the share test relies on its shortener.
    server();
  }

  @Before
  public void savePlaylist() {
    // The same Realm instance is used for setup and for the checks on saved channels.
    realm = Realm.getDefaultInstance();
    playlist = PlaylistUtils.parsePlaylist("#EXTM3U,Music\n#EXTINF:-1,Rock TV\nhttp://a.example/rock\n"
        + "#EXTINF:-1,Jazz TV\nhttp://a.example/jazz\n#EXTINF:-1,Pop TV\nhttp://a.example/pop\n");
    // The playlist and its channels are saved separately.
    PlaylistRepository.getInstance().savePlaylist(realm, playlist);
    PlaylistRepository.getInstance().saveChannels(realm, playlist.channelList);
  }

  private Activity launch(String playlistId) throws Exception {
    // PLAYLIST_NAME becomes the action bar title, and PLAYLIST_ID selects the channels.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelsActivity.class)
        .putExtra("PLAYLIST_NAME", "Music");
    if (playlistId != null) {
      intent.putExtra("PLAYLIST_ID", playlistId);
    }
    final Activity activity = Robolectric.buildActivity(ChannelsActivity.class, intent).setup().get();
    // Waits up to ten seconds for the first row to be bound; without an id no rows are expected.
    if (playlistId != null) {
      waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
    }
    return activity;
  }

  private static RecyclerView list(Activity activity) {
    return (RecyclerView) activity.findViewById(R.id.channelsRecyclerView);
  }

  private static ChannelListFragment fragment(Activity activity) {
    // The channel list fragment sits in the activity's content container.
    return (ChannelListFragment) ((ChannelsActivity) activity).getSupportFragmentManager().findFragmentById(R.id.content);
  }

  private static String rowName(Activity activity, int position) {
    // Works only for bound rows; an unbound position has no view holder, which causes a
    // NullPointerException here.
    return ((TextView) list(activity).findViewHolderForAdapterPosition(position).itemView
        .findViewById(R.id.nameTextView)).getText().toString();
  }

  private static void settle(Activity activity) {
    // Runs the main looper for 100 ms so pending list updates after a query, menu click or Realm
    // change are applied.
    shadowOf(activity.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
  }

  @Test
  public void listsThePlaylistsChannelsWithABanner() throws Exception {
    Activity activity = launch(playlist.getPk());

    assertEquals("Music", ((ChannelsActivity) activity).getSupportActionBar().getTitle().toString());
    // All three saved channels are listed.
    assertEquals(3, list(activity).getAdapter().getItemCount());
    assertEquals("Rock TV", rowName(activity, 0));
    // The banner must report itself as loaded.
    assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoaded());
  }

  @Test
  public void withoutPlaylistIdToastsAndCloses() throws Exception {
    Activity activity = launch(null);

    // Without an id the activity shows the generic error toast and finishes during setup.
    assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withoutChannelsShowsTheErrorDialog() throws Exception {
    // An id matching no playlist gives no channels, and the error dialog appears during setup
    // without any waiting.
    Activity activity = Robolectric.buildActivity(ChannelsActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChannelsActivity.class)
        .putExtra("PLAYLIST_ID", "none")).setup().get();

    TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_no_channels), message.getText().toString());
    ShadowDialog.getLatestDialog().dismiss();
    // Once the dialog is dismissed, the progress bar ends up hidden.
    settle(activity);
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
  }

  @Test
  public void searchFiltersWithinThePlaylistAndDeletesFromTheResult() throws Exception {
    Thread.sleep(2); // playlists are keyed by the millisecond of their import
    // A second playlist whose channel also matches the query; saving only its channels is enough
    // for search to see them.
    Playlist other = PlaylistUtils.parsePlaylist("#EXTM3U,Other\n#EXTINF:-1,Jazz Two\nhttp://a.example/2\n");
    PlaylistRepository.getInstance().saveChannels(realm, other.channelList);
    Activity activity = launch(playlist.getPk());

    SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
    // An upper-case query against Jazz TV and Jazz Two. Exactly one result shows that the match
    // ignores case and stays within the launched playlist.
    search.setQuery("JAZZ", false);
    settle(activity);
    assertEquals(1, list(activity).getAdapter().getItemCount());
    assertEquals("Jazz TV", rowName(activity, 0));

    // Deleting the only result from the filtered list leaves it empty.
    fragment(activity).adapterListener.onDelete(realm.where(Channel.class).equalTo("name", "Jazz TV").findFirst());
    settle(activity);
    assertEquals(0, list(activity).getAdapter().getItemCount());
  }

  @Test
  public void starTogglesAndSavesAFavouriteAndTheMenuShowsOnlyFavourites() throws Exception {
    Activity activity = launch(playlist.getPk());

    // Position 1 is Jazz TV; tapping its star saves the favourite flag in Realm.
    list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favoriteAction).performClick();
    assertTrue(realm.where(Channel.class).equalTo("name", "Jazz TV").findFirst().isFavorite());

    // The favourite menu item switches the list to favourites only; a second click switches back
    // to all three channels.
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorite));
    settle(activity);
    assertEquals(1, list(activity).getAdapter().getItemCount());
    assertEquals("Jazz TV", rowName(activity, 0));

    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorite));
    settle(activity);
    assertEquals(3, list(activity).getAdapter().getItemCount());

    // A second tap on the star clears the flag.
    list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.favoriteAction).performClick();
    assertFalse(realm.where(Channel.class).equalTo("name", "Jazz TV").findFirst().isFavorite());
  }

  @Test
  public void renameAndDeleteAChannel() throws Exception {
    Activity activity = launch(playlist.getPk());
    Channel rock = realm.where(Channel.class).equalTo("name", "Rock TV").findFirst();

    // Rename shows a dialog with an edit field. Confirming saves the new name and updates the row
    // in place, keeping the channel's primary key.
    fragment(activity).adapterListener.onRename(rock);
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    ((EditText) dialog.findViewById(R.id.edit1)).setText("Hard Rock");
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    settle(activity);
    assertEquals("Hard Rock", rowName(activity, 0));
    assertEquals("Hard Rock", realm.where(Channel.class).equalTo("pk", rock.getPk()).findFirst().getName());

    // Deleting Rock TV removes its Realm object and leaves Jazz TV and Pop TV.
    fragment(activity).adapterListener.onDelete(rock);
    settle(activity);
    assertEquals(2, list(activity).getAdapter().getItemCount());
    assertNull(realm.where(Channel.class).equalTo("pk", rock.getPk()).findFirst());

    // Jazz TV is now at position 0. It is starred, the list is switched to favourites, Jazz TV is
    // deleted there, and switching back leaves only Pop TV.
    list(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favoriteAction).performClick();
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorite));
    fragment(activity).adapterListener.onDelete(realm.where(Channel.class).equalTo("name", "Jazz TV").findFirst());
    assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorite));
    settle(activity);
    assertEquals(1, list(activity).getAdapter().getItemCount());
  }

  @Test
  public void shareSendsAShortLinkToAOneChannelPlaylist() throws Exception {
    final Activity activity = launch(playlist.getPk());

    // Sharing Pop TV opens a chooser whose wrapped send intent carries text that ends in a short
    // link from the stub shortener.
    fragment(activity).adapterListener.onShare(realm.where(Channel.class).equalTo("name", "Pop TV").findFirst());
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    // The link starts at the first "http" in the text; redirectOf reads the 302 target without
    // following it.
    String location = redirectOf(text.substring(text.indexOf("http")));

    assertTrue(location.startsWith("http://playlist-share.example/share/?p="));
    // The p parameter decodes back to a playlist that holds only Pop TV, under the source
    // playlist's name.
    assertEquals("#EXTM3U, Music\n#EXTINF:-1,Pop TV\nhttp://a.example/pop\n",
        PlaylistUtils.decodeChunk(location.substring(location.indexOf("p=") + 2)));
  }

  @Test
  public void tappingAChannelOpensThePlayer() throws Exception {
    Activity activity = launch(playlist.getPk());

    // Tapping row 2, Pop TV, starts the full-screen player with the channel's url and name as
    // extras.
    list(activity).findViewHolderForAdapterPosition(2).itemView.performClick();
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(FullScreenVideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
    assertEquals("http://a.example/pop", intent.getStringExtra("CHANNEL_URL"));
    assertEquals("Pop TV", intent.getStringExtra("CHANNEL_NAME"));
  }
}
