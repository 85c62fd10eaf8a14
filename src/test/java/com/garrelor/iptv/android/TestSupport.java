package com.garrelor.iptv.android;

import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server once and points the app at it; waits on the main looper. */
public final class TestSupport {

  private TestSupport() {
  }

  public static synchronized String server() {
    if (System.getProperty("iptv.service.url") == null) {
      try {
        StubServer server = new StubServer(0, Paths.get("stubs/server/data"));
        server.start();
        System.setProperty("iptv.service.url", server.baseUrl());
        System.setProperty("iptv.shortener.url", server.baseUrl() + "/shorten");
      } catch (IOException e) {
        throw new IllegalStateException(e);
      }
    }
    return System.getProperty("iptv.service.url");
  }

  /** Runs the main looper until the condition holds, for up to ten seconds. */
  public static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.call() && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    assertTrue("condition not reached in time", condition.call());
  }

  /** The long URL a short link of the stub shortener redirects to. */
  public static String redirectOf(String shortUrl) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(shortUrl).openConnection();
    connection.setInstanceFollowRedirects(false);
    assertEquals(302, connection.getResponseCode());
    return connection.getHeaderField("Location");
  }
}
