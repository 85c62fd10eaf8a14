/*
 * Drives the programme guide screen under Robolectric against a local stub server started once for
 * the class. The first test stores the music demo playlist and waits for the guide to show. It
 * then taps at fixed heights to open a channel's player and to get two kinds of toast, and finally
 * checks that a tap near the bottom-right corner brings the scroll back to the current-time
 * position. The second test switches the default locale to reach a country with no listings and
 * then one whose download fails. The locale is restored after each test.
 */
package com.garrelor.iptv.android.epg;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.util.PlaylistUtils;
import com.garrelor.iptv.android.videoplayer.FullScreenVideoPlayerActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import static com.garrelor.iptv.android.TestSupport.server;
import static com.garrelor.iptv.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EPGActivityTest {

  /**
   * Captured when the test instance is created, before any test changes the default, so
   * restoreLocale can put it back.
   */
  private final Locale locale = Locale.getDefault();

  @BeforeClass
  public static void startServer() {
    server();
  }

  @After
  public void restoreLocale() {
    Locale.setDefault(locale);
  }

  private static EPGActivity launch() {
    return Robolectric.buildActivity(EPGActivity.class).setup().get();
  }

  /**
   * Sends a down event and an up event at the same point 10 ms apart, so the view receives a
   * complete press and release.
   */
  private static void tap(View view, float x, float y) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y, 0));
  }

  @Test
  public void guideShowsTodaysProgrammesAndItsTapsReachTheirTargets() throws Exception {
    Playlist demo = PlaylistUtils.parsePlaylistStream(new FileInputStream("stubs/server/data/static/eng_music_channels.m3u"));
    Realm realm = Realm.getDefaultInstance();
    PlaylistRepository.getInstance().savePlaylist(realm, demo);
    PlaylistRepository.getInstance().saveChannels(realm, demo.channelList);
    final EPGActivity activity = launch();
    final EPG epg = (EPG) activity.findViewById(R.id.epg);
    waitFor(() -> epg.getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());
    // 60 dp in pixels; taps at x = 10 with y = row and y = 2 * row reach the two targets the
    // asserts below expect.
    float row = 60 * epg.getResources().getDisplayMetrics().density;

    // Tapping on the first row at the left edge opens the full-screen player, with that channel's
    // URL and name as extras.
    tap(epg, 10, row);
    Intent player = shadowOf(activity).getNextStartedActivity();
    assertEquals(FullScreenVideoPlayerActivity.class.getName(), player.getComponent().getClassName());
    assertEquals("http://streams.example/rock/live.m3u8", player.getStringExtra("CHANNEL_URL"));
    assertEquals("Rock Radio TV", player.getStringExtra("CHANNEL_NAME"));

    // One row step lower at the same edge, the expected text arrives as a toast.
    tap(epg, 10, 2 * row);
    assertEquals("Music Videos Now", ShadowToast.getTextOfLatestToast());

    // Mid-width on the first row, the title that is hit depends on the time of day, so any of
    // three titles is accepted.
    tap(epg, epg.getWidth() / 2f, row);
    assertTrue(ShadowToast.getTextOfLatestToast(),
        Arrays.asList("Morning Rock", "Guitar Legends", "Live at the Arena").contains(ShadowToast.getTextOfLatestToast()));

    // Scrolls 300 px away from the current-time position, then taps 30 dp in from the right and
    // bottom edges; after one second of looper time the guide must be back at nowScroll.
    int nowScroll = epg.getScrollX();
    epg.scrollTo(nowScroll + 300, 0);
    tap(epg, epg.getWidth() - 30 * epg.getResources().getDisplayMetrics().density, epg.getHeight() - 30 * epg.getResources().getDisplayMetrics().density);
    shadowOf(activity.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    epg.computeScroll(); // the frame that ends the scroll; nothing draws here
    assertEquals(nowScroll, epg.getScrollX(), 1); // the clock may have crossed into the next pixel
  }

  @Test
  public void countryWithoutListingsSaysSoAndAFailedDownloadToasts() throws Exception {
    // With the French locale the guide must show its no-listings text and hide the progress bar.
    Locale.setDefault(Locale.FRANCE);
    final EPGActivity activity = launch();
    waitFor(() -> activity.findViewById(R.id.noEpgTextView).getVisibility() == View.VISIBLE);
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar2).getVisibility());

    // With the English locale the download fails, so the generic error toast shows and the
    // no-listings text stays hidden.
    Locale.setDefault(Locale.ENGLISH);
    final EPGActivity failing = launch();
    waitFor(() -> failing.findViewById(R.id.progressBar2).getVisibility() == View.GONE);
    assertEquals(failing.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
    assertEquals(View.GONE, failing.findViewById(R.id.noEpgTextView).getVisibility());
  }
}
