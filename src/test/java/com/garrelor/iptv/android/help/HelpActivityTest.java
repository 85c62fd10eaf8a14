/*
 * Opens the help screen and checks three things: its web view loads the help URL, JavaScript is
 * disabled, and the last analytics hit records the screen name "Help" under the &cd key.
 */
package com.garrelor.iptv.android.help;

import android.webkit.WebView;

import com.garrelor.iptv.android.GarreLorApplication;
import com.garrelor.iptv.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

  @Test
  public void loadsTheHelpPageWithJavaScriptOff() {
    HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
    WebView web = (WebView) activity.findViewById(R.id.helpWebView);

    // The shadow reports the URL the web view was last asked to load; no page is fetched.
    assertEquals("https://help.example/help/", shadowOf(web).getLastLoadedUrl());
    assertFalse(web.getSettings().getJavaScriptEnabled());
    List<Map<String, String>> hits = ((GarreLorApplication) activity.getApplication()).getTracker().getHits();
    assertEquals("Help", hits.get(hits.size() - 1).get("&cd"));
  }
}
