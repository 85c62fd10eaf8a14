/*
 * Unit checks for PlaylistUtils. They cover parsing M3U text into a playlist with cleaned channel
 * names and rising keys, and exporting to an encoded chunk that decodeChunk turns back into M3U
 * text. They also check the length cut on export, rejection of a truncated compressed stream, and
 * the colorIndex sequence.
 */
package com.garrelor.iptv.android.util;

import android.util.Base64;

import com.garrelor.iptv.android.data.codec.XzCodec;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilsTest {

  @Test
  public void parseNamesTheListCleansTitlesAndKeysChannelsUniquely() {
    // Covers a named header, a plain title and one with attributes before the comma, and both http
    // and rtmp URLs.
    Playlist named = PlaylistUtils.parsePlaylist("#EXTM3U, Sports\n#EXTINF:-1,News-HD!\nhttp://a.example/1\n"
        + "#EXTINF:-1 tvg-id=\"x\",Film & Co\nrtmp://a.example/2\n");
    // Without a name after #EXTM3U, the playlist falls back to "IMPORTED LIST".
    Playlist unnamed = PlaylistUtils.parsePlaylist("#EXTM3U\n#EXTINF:-1,Solo\nhttp://a.example/3\n");
    // CRLF line ends must not leave a carriage return in the name.
    Playlist windows = PlaylistUtils.parsePlaylist("#EXTM3U,Deutsche Sender\r\n#EXTINF:-1,Eins\r\nhttp://a.example/4\r\n");
    // An upper-case HTTP scheme is still accepted, while an entry whose URL line has no scheme is
    // dropped.
    Playlist schemes = PlaylistUtils.parsePlaylist("#EXTM3U\n#EXTINF:-1,Loud\nHTTP://a.example/5\n#EXTINF:-1,Note\nsee the site\n");

    assertEquals("Sports", named.getName());
    assertEquals("IMPORTED LIST", unnamed.getName());
    assertEquals("Deutsche Sender", windows.getName());
    assertEquals(2, named.channelList.size());
    // Punctuation such as -, ! and & each becomes one space, so "News-HD!" gives "News HD " and
    // "Film & Co" gives "Film   Co" with three spaces.
    assertEquals("News HD ", named.channelList.get(0).getName());
    assertEquals("Film   Co", named.channelList.get(1).getName());
    assertEquals("rtmp://a.example/2", named.channelList.get(1).getUrl());
    assertEquals(1, schemes.channelList.size());
    assertEquals("HTTP://a.example/5", schemes.channelList.get(0).getUrl());
    assertEquals(named.getPk(), named.channelList.get(0).getPlaylistKey());
    // Channel keys are numeric and rise across the channels of one parse and on into the next
    // parse.
    long first = Long.parseLong(named.channelList.get(0).getPk());
    long second = Long.parseLong(named.channelList.get(1).getPk());
    long third = Long.parseLong(unnamed.channelList.get(0).getPk());
    assertTrue(first < second && second < third);
    // Empty input and null input both give null.
    assertNull(PlaylistUtils.parsePlaylist(""));
    assertNull(PlaylistUtils.parsePlaylist(null));
  }

  @Test
  public void exportRoundTripsThroughDecodeStopsPast2000CharactersAndRejectsTruncatedData() {
    // A one-channel playlist round-trips to exactly this text, with a space after the comma in the
    // header.
    Playlist playlist = new Playlist("1", "Mine");
    playlist.channelList = new ArrayList<>();
    playlist.channelList.add(new Channel("2", "One", "1", "http://a.example/1", false));
    assertEquals("#EXTM3U, Mine\n#EXTINF:-1,One\nhttp://a.example/1\n",
        PlaylistUtils.decodeChunk(PlaylistUtils.exportPlaylist(playlist)));

    // 400 channels with hex names from large products, giving text that does not compress small
    // enough to stay under the cut.
    List<Channel> many = new ArrayList<>();
    for (int i = 0; i < 400; i++) {
      many.add(new Channel("c" + i, Long.toHexString(i * 7919L * 104729L), "1", "http://a.example/" + i * 31, false));
    }
    playlist.channelList = many;
    String encoded = PlaylistUtils.exportPlaylist(playlist);
    String decoded = PlaylistUtils.decodeChunk(encoded);
    // The chunk ends just past 2000 characters and below 2200, so encoding stops once it crosses
    // that length.
    assertTrue(encoded.length() > 2000 && encoded.length() < 2200);
    int channels = decoded.split("#EXTINF").length - 1;
    // Only some channels get in, and the last one is whole: the text ends with the URL of channel
    // channels - 1, for example /1519 if 50 came through.
    assertTrue(channels > 1 && channels < 400);
    assertTrue(decoded.endsWith("http://a.example/" + (channels - 1) * 31 + "\n"));

    // A compressed stream with its last four bytes cut off must decode to null rather than to
    // partial text.
    byte[] xz = new XzCodec().compress(new byte[100000]);
    assertNull(PlaylistUtils.decodeChunk(Base64.encodeToString(Arrays.copyOf(xz, xz.length - 4), Base64.DEFAULT)));
  }

  @Test
  public void colorIndexWalksForwardThenBack() {
    // The expected values rise by one up to 7 at i = 7 and then fall by one to 0 at i = 14.
    int[] indexes = new int[17];
    for (int i = 0; i < indexes.length; i++) {
      indexes[i] = PlaylistUtils.colorIndex(i);
    }
    assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5, 6, 7, 6, 5, 4, 3, 2, 1, 0, 1, 0}, indexes);
  }
}
