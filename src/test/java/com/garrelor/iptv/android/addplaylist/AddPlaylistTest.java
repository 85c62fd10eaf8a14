/*
 * Robolectric tests of the add-playlist screen against the stub server, covering download by url,
 * url checking, the failure dialog, the built-in upload server and the terms link. Each test gets
 * a freshly set-up activity from the field initializers, and result dialogs are found through
 * ShadowDialog after waiting on the main looper. The upload test talks to the app's server over
 * HTTP on local port 9999 and stops it in its finally block so it does not outlive the test.
 */
package com.garrelor.iptv.android.addplaylist;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import io.realm.Realm;

import static com.garrelor.iptv.android.TestSupport.server;
import static com.garrelor.iptv.android.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddPlaylistTest {

  @BeforeClass
  public static void startServer() {
    // Runs before any test instance is created, so the activity built in the field initializers
    // already sees the stub's urls.
    server();
  }

  /**
   * Built anew for each test, since JUnit creates one instance per test method.
   */
  private final ActivityController<AddPlaylistActivity> controller = Robolectric.buildActivity(AddPlaylistActivity.class).setup();
  private final Activity activity = controller.get();

  private TextView dialogMessage(Dialog dialog) {
    return (TextView) dialog.findViewById(android.R.id.message);
  }

  /**
   * Enters the url, taps download and waits up to ten seconds for the result dialog, which the
   * download callback opens on the main looper.
   */
  private Dialog download(String url) throws Exception {
    ((EditText) activity.findViewById(R.id.urlEditText)).setText(url);
    activity.findViewById(R.id.downloadButton).performClick();
    waitFor(() -> ShadowDialog.getLatestDialog() != null);
    return ShadowDialog.getLatestDialog();
  }

  @Test
  public void downloadByUrlSavesThePlaylistAndTellsItsChannelCount() throws Exception {
    // The stub serves this file from its static data; the checks below expect five channels under
    // the playlist name "Music Channels".
    Dialog dialog = download(server() + "/static/eng_music_channels.m3u");

    assertEquals("5 channels imported", dialogMessage(dialog).getText().toString());
    Realm realm = Realm.getDefaultInstance();
    assertEquals("Music Channels", realm.where(Playlist.class).findFirst().getName());
    assertEquals(5, realm.where(Channel.class).findAll().size());
  }

  @Test
  public void emptyOrInvalidUrlOnlyShowsAToast() {
    // Blank and malformed urls are both rejected before any download, so no dialog is ever opened.
    for (String url : new String[] {"  ", "not a url"}) {
      ((EditText) activity.findViewById(R.id.urlEditText)).setText(url);
      activity.findViewById(R.id.downloadButton).performClick();
      assertEquals(activity.getString(R.string.invalid_url_warning), ShadowToast.getTextOfLatestToast());
      // Reset so the second url's toast is checked on its own.
      ShadowToast.reset();
    }
    assertNull(ShadowDialog.getLatestDialog());
  }

  @Test
  public void failedDownloadShowsTheImportError() throws Exception {
    // The stub has no such file, so the download fails and nothing is saved.
    Dialog dialog = download(server() + "/static/missing.m3u");

    assertEquals(activity.getString(R.string.import_error_dialog_message), dialogMessage(dialog).getText().toString());
    assertEquals(0, Realm.getDefaultInstance().where(Playlist.class).findAll().size());
  }

  private static String get(String url) throws IOException {
    try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
      // The \A delimiter matches only at the start of input, so next() returns the whole body.
      return scanner.useDelimiter("\\A").next();
    }
  }

  private static void upload(String name, String content) throws IOException {
    // Posts to the app's upload server, which listens on port 9999 of this machine.
    HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:9999/upload").openConnection();
    connection.setDoOutput(true);
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
    try (OutputStream out = connection.getOutputStream()) {
      // A hand-built multipart body with one file part named my_file, the field name the upload
      // page's form uses.
      out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"my_file\"; filename=\"" + name + "\"\r\n"
          + "Content-Type: audio/x-mpegurl\r\n\r\n" + content + "\r\n--XyZ--\r\n").getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, connection.getResponseCode());
  }

  @Test
  public void uploadServerAsksForStorageThenImportsUploadsUntilStoppedByTheButtonOrTheScreen() throws Exception {
    // Without storage permission the first tap only requests it, and the button keeps its stopped
    // text.
    Button serverButton = (Button) activity.findViewById(R.id.serverAction);
    serverButton.performClick();
    assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    assertEquals(activity.getString(R.string.server_deactivated_text), serverButton.getText().toString());

    // With the permission granted, the second tap starts the server.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    serverButton.performClick();
    try {
      assertEquals(activity.getString(R.string.ip_address_warning),
          ((TextView) activity.findViewById(R.id.ipAddressTextView)).getText().toString());
      assertTrue(get("http://127.0.0.1:9999/").contains("<input name=\"my_file\" type=\"file\"/>"));

      // The filename carries a parent-directory prefix. The test expects the file stored under its
      // bare name in Downloads and the playlist imported with its two channels.
      upload("../rock.m3u", "#EXTM3U,Uploaded\n#EXTINF:-1,One\nhttp://a.example/1\n#EXTINF:-1,Two\nhttp://a.example/2\n");
      waitFor(() -> ShadowDialog.getLatestDialog() != null);
      assertEquals("2 channels imported", dialogMessage(ShadowDialog.getLatestDialog()).getText().toString());
      File stored = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "rock.m3u");
      assertTrue(stored.isFile());
      assertEquals("Uploaded", Realm.getDefaultInstance().where(Playlist.class).findFirst().getName());

      // Cycling the activity through stop and restart leaves the button in its stopped state, and
      // a tap then starts the server again.
      controller.pause().stop().restart().start().resume();
      assertEquals(activity.getString(R.string.server_deactivated_text), serverButton.getText().toString());
      serverButton.performClick();
      assertTrue(get("http://127.0.0.1:9999/").contains("my_file"));
    } finally {
      // Stops the server even when an assertion failed, so it does not keep answering after this
      // test.
      serverButton.performClick();
    }
    assertEquals(activity.getString(R.string.server_deactivated_text), serverButton.getText().toString());
    // Once the server is stopped, the connection is refused and get throws IOException.
    try {
      get("http://127.0.0.1:9999/");
      fail("server still answers");
    } catch (IOException expected) {
      // stopped
    }
  }

  @Test
  public void termsLinkOpensABrowser() {
    // The terms text opens an ACTION_VIEW intent for the terms page.
    activity.findViewById(R.id.tosTextView).performClick();

    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("https://legal.example/tos/", intent.getDataString());
  }
}
