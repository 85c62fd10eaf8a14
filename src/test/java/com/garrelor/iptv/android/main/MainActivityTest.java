/*
 * Exercises the playlist list screen end to end under Robolectric, with a local stub server
 * started once for the class and a fresh Realm handle for each test. Helpers build small M3U
 * texts, store them through PlaylistRepository, launch the activity and reach its list, fragment
 * and search box. Most tests first mark the first run as done and then drive the screen through
 * its drawer, search, adapter listener callbacks or dialogs. They check both the visible rows and
 * the stored Realm rows. The last group opens share links and M3U files as VIEW intents and
 * answers the import dialog.
 */
package com.garrelor.iptv.android.main;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrelor.iptv.android.GarreLorApplication;
import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.addplaylist.AddPlaylistActivity;
import com.garrelor.iptv.android.channels.ChannelsActivity;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.epg.EPGActivity;
import com.garrelor.iptv.android.help.HelpActivity;
import com.garrelor.iptv.android.util.FirstRunPrefs;
import com.garrelor.iptv.android.util.PlaylistUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import static com.garrelor.iptv.android.TestSupport.redirectOf;
import static com.garrelor.iptv.android.TestSupport.server;
import static com.garrelor.iptv.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private final Application app = RuntimeEnvironment.getApplication();
  private Realm realm;

  @BeforeClass
  public static void startServer() {
    server();
  }

  @Before
  public void openRealm() {
    realm = Realm.getDefaultInstance();
  }

  /**
   * setup() takes the activity through create, start and resume, so the returned activity is
   * already showing.
   */
  private MainActivity launch(Intent intent) {
    return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
  }

  /**
   * Launches the activity the way the home screen would, with MAIN and LAUNCHER.
   */
  private MainActivity launch() {
    return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
  }

  private static RecyclerView list(MainActivity activity) {
    return (RecyclerView) activity.findViewById(R.id.playlistRecyclerView);
  }

  /**
   * Tests call this fragment's adapterListener directly instead of tapping the row menus.
   */
  private static MainFragment fragment(MainActivity activity) {
    return (MainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
  }

  private Playlist save(String content) throws InterruptedException {
    Thread.sleep(2); // playlists are keyed by the millisecond of their import
    // The parsed playlist carries its channels, which are stored after the playlist itself; the
    // parsed object is returned so tests can compare its key later.
    Playlist playlist = PlaylistUtils.parsePlaylist(content);
    PlaylistRepository.getInstance().savePlaylist(realm, playlist);
    PlaylistRepository.getInstance().saveChannels(realm, playlist.channelList);
    return playlist;
  }

  /**
   * Builds M3U text with one entry per channel; each URL ends in the length of the channel name,
   * so m3u("X", "One", "Two") gives two entries that both point at /3.
   */
  private static String m3u(String name, String... channels) {
    StringBuilder sb = new StringBuilder("#EXTM3U," + name + "\n");
    for (String channel : channels) {
      sb.append("#EXTINF:-1,").append(channel).append("\nhttp://streams.example/").append(channel.length()).append("\n");
    }
    return sb.toString();
  }

  /**
   * Types the query without submitting it, so the list must filter on the text change alone; the
   * method then waits until the adapter holds exactly rows items.
   */
  private static void search(final MainActivity activity, String query, final int rows) throws Exception {
    Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
    ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, false);
    waitFor(() -> list(activity).getAdapter().getItemCount() == rows);
  }

  /**
   * Reads the name shown in a bound row; the view holder is null until the row is laid out, so
   * callers wait for it first.
   */
  private static String rowName(RecyclerView list, int position) {
    return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.nameTextView)).getText().toString();
  }

  @Test
  public void firstRunDownloadsAndListsTheDemoPlaylist() throws Exception {
    final MainActivity activity = launch();

    assertTrue(activity.findViewById(R.id.toolbar) instanceof Toolbar);
    // The demo playlist comes from the stub server, so the test polls until the first row is
    // bound.
    waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) != null);
    assertEquals("Music Channels", rowName(list(activity), 0));
    // The demo playlist's five channels are all stored.
    assertEquals(5, realm.where(Channel.class).findAll().size());
    assertFalse(FirstRunPrefs.isFirstRun(activity));
    // The first analytics hit is the view of the Playlists screen.
    Map<String, String> hit = ((GarreLorApplication) app).getTracker().getHits().get(0);
    assertEquals("Playlists", hit.get("&cd"));
  }

  @Test
  public void laterRunWithoutPlaylistsShowsEmptyViewWhoseButtonOpensAddPlaylist() {
    // With the first run marked done and nothing stored, the empty view shows instead of the list.
    FirstRunPrefs.markFirstRunDone(app);
    MainActivity activity = launch();

    assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
    activity.findViewById(R.id.addPlaylistButton).performClick();
    assertEquals(AddPlaylistActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void drawerOpensScreensAndBackClosesIt() {
    FirstRunPrefs.markFirstRunDone(app);
    MainActivity activity = launch();
    DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    android.view.Menu menu = ((android.support.design.widget.NavigationView) activity.findViewById(R.id.nav_view)).getMenu();

    // Each drawer item is paired by index with the screen it must start; the looper is advanced
    // 300 ms before the started intent is checked.
    int[] items = {R.id.nav_add_playlist, R.id.nav_tv_listings, R.id.nav_help};
    Class<?>[] screens = {AddPlaylistActivity.class, EPGActivity.class, HelpActivity.class};
    for (int i = 0; i < items.length; i++) {
      activity.onNavigationItemSelected(menu.findItem(items[i]));
      shadowOf(activity.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
      assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
    // Selecting the item for the screen already showing starts nothing.
    activity.onNavigationItemSelected(menu.findItem(R.id.nav_playlists));
    shadowOf(activity.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);
    assertNull(shadowOf(activity).getNextStartedActivity());

    // The drawer is opened without animation; Back must then close it rather than finish the
    // activity.
    drawer.openDrawer(GravityCompat.START, false);
    activity.onBackPressed();
    shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    drawer.computeScroll(); // the frame that ends the closing slide; nothing draws here
    shadowOf(activity.getMainLooper()).idle();
    assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    assertFalse(activity.isFinishing());
  }

  @Test
  public void searchFiltersPlaylistsByNameIgnoringCase() throws Exception {
    FirstRunPrefs.markFirstRunDone(app);
    // Two playlists, only one of whose names contains "rock" in any letter case.
    save(m3u("Rock Hits", "One"));
    save(m3u("Jazz", "Two"));
    final MainActivity activity = launch();
    waitFor(() -> list(activity).getAdapter().getItemCount() == 2);

    // Mixed case with a trailing space still matches, since "rock " occurs in "rock hits" once
    // case is ignored.
    search(activity, "rOcK ", 1);
    // Lets the filtered row bind before its name is read.
    shadowOf(activity.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
    assertEquals("Rock Hits", rowName(list(activity), 0));
  }

  @Test
  public void tappingAPlaylistOpensItsChannels() throws Exception {
    FirstRunPrefs.markFirstRunDone(app);
    Playlist playlist = save(m3u("Rock Hits", "One"));
    final MainActivity activity = launch();
    waitFor(() -> list(activity).findViewHolderForAdapterPosition(0) != null);

    // Clicking the row starts the channels screen, with the playlist's key and name as extras.
    list(activity).findViewHolderForAdapterPosition(0).itemView.performClick();
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ChannelsActivity.class.getName(), started.getComponent().getClassName());
    assertEquals(playlist.getPk(), started.getStringExtra("PLAYLIST_ID"));
    assertEquals("Rock Hits", started.getStringExtra("PLAYLIST_NAME"));
  }

  @Test
  public void renameIgnoresBlankNamesAndSavesOthers() throws Exception {
    FirstRunPrefs.markFirstRunDone(app);
    save(m3u("Rock Hits", "One"));
    final MainActivity activity = launch();
    waitFor(() -> list(activity).getAdapter().getItemCount() == 1);
    Playlist stored = realm.where(Playlist.class).findFirst();

    // The blank name is tried first and must leave the stored name unchanged; each round opens a
    // fresh dialog through onRename and presses its positive button.
    for (String name : new String[] {"   ", "Old Rock"}) {
      fragment(activity).adapterListener.onRename(stored);
      AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
      ((EditText) dialog.findViewById(R.id.edit1)).setText(name);
      dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
      shadowOf(activity.getMainLooper()).idle();
    }
    assertEquals("Old Rock", realm.where(Playlist.class).findFirst().getName());
    assertEquals("Old Rock", rowName(list(activity), 0));
  }

  @Test
  public void deleteRemovesThePlaylistWithItsChannelsAlsoFromASearch() throws Exception {
    FirstRunPrefs.markFirstRunDone(app);
    // Jazz has one channel and Rock Hits two, so after the delete exactly Jazz's channel must
    // remain.
    Playlist kept = save(m3u("Jazz", "Two"));
    save(m3u("Rock Hits", "One", "Three"));
    final MainActivity activity = launch();
    waitFor(() -> list(activity).getAdapter().getItemCount() == 2);
    // The delete runs while a "rock" search is active.
    search(activity, "rock", 1);

    fragment(activity).adapterListener.onDelete(realm.where(Playlist.class).equalTo("name", "Rock Hits").findFirst());
    shadowOf(activity.getMainLooper()).idle();
    assertEquals(1, list(activity).getAdapter().getItemCount());
    assertEquals(1, realm.where(Playlist.class).findAll().size());
    List<Channel> channels = realm.where(Channel.class).findAll();
    assertEquals(1, channels.size());
    assertEquals(kept.getPk(), channels.get(0).getPlaylistKey());
  }

  @Test
  public void shareSendsAShortLinkThatRedirectsToTheShareLink() throws Exception {
    FirstRunPrefs.markFirstRunDone(app);
    // names that compress little, so the share link reaches its 2000-character cut
    String[] names = new String[60];
    for (int i = 0; i < names.length; i++) {
      // Each name joins two name-based UUIDs built from i and its bitwise complement, with dashes
      // turned into spaces; for i = 0 the bytes are 0 and -1.
      names[i] = (UUID.nameUUIDFromBytes(new byte[] {(byte) i}) + " " + UUID.nameUUIDFromBytes(new byte[] {(byte) ~i})).replace('-', ' ');
    }
    save(m3u("Rock Hits", names));
    final MainActivity activity = launch();
    waitFor(() -> list(activity).getAdapter().getItemCount() == 1);

    // onShare must show a progress dialog at once, then start a share chooser and dismiss the
    // dialog once the short link arrives.
    fragment(activity).adapterListener.onShare(realm.where(Playlist.class).findFirst());
    final Dialog progress = ShadowDialog.getLatestDialog();
    assertTrue(progress.isShowing());
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    // The short link is everything from the first "http" in the shared text to its end.
    String shortUrl = text.substring(text.indexOf("http"));
    // The text states the channel count, 60, and the short link points at this server's /s/ path.
    assertTrue(text, text.startsWith("Watch my playlist of 60 channels: " + server() + "/s/"));
    assertFalse(progress.isShowing());

    // The short link must redirect to the share link, whose p parameter holds the encoded
    // playlist.
    String location = redirectOf(shortUrl);
    assertTrue(location.startsWith("http://playlists.example/share/?p="));
    String content = PlaylistUtils.decodeChunk(location.substring(location.indexOf("p=") + 2));
    // The exported header has a space after the comma, so the expected full text is adjusted the
    // same way.
    String full = m3u("Rock Hits", names).replace("#EXTM3U,", "#EXTM3U, ");
    // Cut at 2000 characters, the decoded text is a proper prefix of the full playlist that still
    // holds at least the first channel's name.
    assertTrue(content, content.contains(names[0]) && full.startsWith(content) && content.length() < full.length());
  }

  /**
   * Opens the activity with a VIEW intent for the link, presses the given button on the dialog it
   * shows, and runs pending main-looper work so the import or refusal completes.
   */
  private ActivityController<MainActivity> openLinkAndAnswer(Uri link, int button) {
    FirstRunPrefs.markFirstRunDone(app);
    ActivityController<MainActivity> controller =
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    dialog.getButton(button).performClick();
    shadowOf(controller.get().getMainLooper()).idle();
    return controller;
  }

  @Test
  public void shareLinkConfirmedImportsItsPlaylist() {
    Playlist shared = PlaylistUtils.parsePlaylist(m3u("Friends", "One", "Two"));
    // The share link carries the exported playlist in its p parameter.
    Uri link = Uri.parse("http://playlists.example/share/?p=" + PlaylistUtils.exportPlaylist(shared));

    MainActivity activity = openLinkAndAnswer(link, DialogInterface.BUTTON_POSITIVE).get();
    assertEquals(1, list(activity).getAdapter().getItemCount());
    assertEquals("Friends", realm.where(Playlist.class).findFirst().getName());
    assertEquals(2, realm.where(Channel.class).findAll().size());
  }

  @Test
  public void shareLinkDeclinedOrBrokenImportsNothing() {
    Playlist shared = PlaylistUtils.parsePlaylist(m3u("Friends", "One"));
    ActivityController<MainActivity> declined = openLinkAndAnswer(
        Uri.parse("http://playlists.example/share/?p=" + PlaylistUtils.exportPlaylist(shared)), DialogInterface.BUTTON_NEGATIVE);
    // Pausing and resuming the declined activity must not bring up another dialog; the latest
    // dialog is still the one already answered.
    Dialog asked = ShadowDialog.getLatestDialog();
    declined.pause().resume();
    assertSame(asked, ShadowDialog.getLatestDialog());
    // This p value is not exported playlist data that the import can read, so confirming it must
    // store nothing and leave the empty view showing.
    MainActivity activity = openLinkAndAnswer(Uri.parse("http://playlists.example/share/?p=bm90IHh6"),
        DialogInterface.BUTTON_POSITIVE).get();

    assertEquals(0, realm.where(Playlist.class).findAll().size());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.noDataView).getVisibility());
  }

  @Test
  public void m3uFileConfirmedIsImported() throws Exception {
    // The M3U text is written to a temporary file, which is then opened by its file Uri.
    File file = File.createTempFile("list", ".m3u");
    try (FileWriter writer = new FileWriter(file)) {
      writer.write(m3u("From File", "One", "Two", "Three"));
    }

    openLinkAndAnswer(Uri.fromFile(file), DialogInterface.BUTTON_POSITIVE);
    assertEquals("From File", realm.where(Playlist.class).findFirst().getName());
    assertEquals(3, realm.where(Channel.class).findAll().size());
  }
}
