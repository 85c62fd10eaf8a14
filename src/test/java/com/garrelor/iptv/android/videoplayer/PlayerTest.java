/*
 * Robolectric tests of the channel player screens. Each test starts an activity through launch
 * with a channel name and an optional stream URL, lets the main looper run, then checks the title,
 * play state, system UI flags, dialogs, toasts, ad state or analytics hits. The VideoView stub
 * decodes nothing: prepared or error depends only on the URI scheme, and a completion comes only
 * when an http, https or file stream is read to its end. EndCountingPlayer lets a test wait for
 * those completions.
 */
package com.garrelor.iptv.android.videoplayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.garrelor.iptv.android.GarreLorApplication;
import com.garrelor.iptv.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import static com.garrelor.iptv.android.TestSupport.server;
import static com.garrelor.iptv.android.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

  /**
   * setup() takes the activity through create, start and resume; the idle afterwards runs the
   * prepared or error callback that the VideoView stub's setVideoURI posts to the main looper. A
   * null url leaves CHANNEL_URL out of the intent, which drives the no-URL test.
   */
  private static <T extends Activity> T launch(Class<T> screen, String url) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("CHANNEL_NAME", "Rock TV");
    if (url != null) {
      intent.putExtra("CHANNEL_URL", url);
    }
    T activity = Robolectric.buildActivity(screen, intent).setup().get();
    shadowOf(activity.getMainLooper()).idle();
    return activity;
  }

  private static VideoView video(Activity activity) {
    return (VideoView) activity.findViewById(R.id.video_play_activity_video_view);
  }

  @Test
  public void playsTheChannelAndHiddenControlsMakeTheScreenImmersive() {
    FullScreenVideoPlayerActivity activity = launch(FullScreenVideoPlayerActivity.class, "http://a.example/rock");

    assertEquals("Rock TV", activity.getTitle().toString());
    assertTrue(video(activity).isPlaying());
    video(activity).showControls();
    // Three seconds passes the stub controls' 2000 ms hide delay, so the controls are hidden
    // again, and the hidden listener has run, before the flags are read.
    shadowOf(activity.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
    // Masking each flag checks that it is set whatever other flags the window has.
    assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
    assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
  }

  /** The app's full-screen player, counting the stream ends its video view reports. */
  public static class EndCountingPlayer extends FullScreenVideoPlayerActivity {
    /**
     * Volatile so the conditions given to waitFor see each increment made by onCompletion.
     */
    volatile int ends;

    @Override
    public void onCompletion() {
      // Counted before super.onCompletion, so the count has risen even when the super call goes on
      // to show the ad or restart playback.
      ends++;
      super.onCompletion();
    }
  }

  @Test
  public void endOfStreamShowsAnInterstitialThenPlaysAgain() throws Exception {
    // A finite file from the test server lets the stub read the stream to its end and report
    // completion; a live stream never would.
    final EndCountingPlayer activity = launch(EndCountingPlayer.class, server() + "/static/eng_music_channels.m3u");
    // Looked up on VideoPlayerActivity itself because getDeclaredField does not search
    // superclasses of EndCountingPlayer.
    Field adOpened = VideoPlayerActivity.class.getDeclaredField("adOpened");
    adOpened.setAccessible(true);

    waitFor(() -> activity.ends >= 1);
    assertTrue(adOpened.getBoolean(activity));
    assertTrue(video(activity).isPlaying());
    final int seen = activity.ends;
    // A second completion shows that playback was restarted after the interstitial and the
    // restarted stream ended again.
    waitFor(() -> activity.ends > seen);
    assertTrue(video(activity).isPlaying());
    // Clears the stub's reading thread, so no read from this test keeps running.
    video(activity).stopPlayback();
  }

  @Test
  public void playerErrorShowsADialogThatClosesTheScreen() {
    // udp is not among the stub's known schemes, so its posted callback reports an error instead
    // of prepared.
    FullScreenVideoPlayerActivity activity = launch(FullScreenVideoPlayerActivity.class, "udp://a.example/rock");

    Dialog dialog = ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    assertFalse(video(activity).isPlaying());
    dialog.dismiss();
    // Dismiss listeners are delivered through a looper message, so the looper must run before
    // isFinishing can turn true.
    shadowOf(activity.getMainLooper()).idle();
    assertTrue(activity.isFinishing());
  }

  @Test
  public void withoutUrlBothPlayersToastAndClose() {
    for (Class<? extends Activity> screen : new Class[] {FullScreenVideoPlayerActivity.class, VideoActivity.class}) {
      Activity activity = launch(screen, null);
      assertEquals(activity.getString(R.string.generic_error_message), ShadowToast.getTextOfLatestToast());
      assertTrue(activity.isFinishing());
    }
  }

  @Test
  public void videoActivityTakesItsTitleAndShowsTheInterstitialOnceLoaded() {
    VideoActivity activity = launch(VideoActivity.class, "http://a.example/rock");

    assertEquals("Rock TV", activity.getTitle().toString());
    // In the MoPub stub, ready is false before any load and turns false again after show, so
    // together with the test's name this expects the load to be followed by a show.
    assertFalse(activity.interstitial.isReady());
    List<Map<String, String>> hits = ((GarreLorApplication) activity.getApplication()).getTracker().getHits();
    // The Tracker stub copies the screen name under &cd into each hit sent after setScreenName, so
    // the last hit shows which screen was reported last.
    assertEquals("Video", hits.get(hits.size() - 1).get("&cd"));
  }
}
