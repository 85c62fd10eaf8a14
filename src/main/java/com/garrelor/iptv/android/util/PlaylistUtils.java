/*
 * Converts playlists between M3U-style text and model objects, and between a playlist and a
 * compact shareable string. Parsing reads a stream into text, takes the list name from the first
 * line, and then turns each tag line followed by a stream URL into a Channel whose id comes from a
 * shared timestamp counter. Export writes the channels back as M3U text, XZ-compresses it and
 * Base64-encodes it, and decodeChunk reverses that encoding. Helpers also pick row colors, read
 * the Wi-Fi IP address and copy files.
 */
package com.garrelor.iptv.android.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Base64;

import com.garrelor.iptv.android.data.codec.XzCodec;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistUtils {

    public final static String[] COLORS = {"#DC1617", "#DD2A18", "#DD4118", "#E25719", "#E46D1B", "#E6821A", "#E8991B", "#EAAF1B"};
    /**
     * Holds the last channel id value handed out by parsePlaylist and is shared by every call in
     * the process.
     */
    private static final AtomicLong lastTimestamp = new AtomicLong();

    /**
     * Reads the whole stream with the platform default charset and closes it. A read error yields
     * "", which parsePlaylist turns into null.
     */
    private static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = is.read(buf)) != -1) {
                bo.write(buf, 0, len);
            }

            bo.close();
        } catch (IOException e) {
            return "";
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bo.toString();
    }

    public static Playlist parsePlaylist(String content) {
        Playlist list = null;
        // Null or empty content, including the "" that readStream returns on a read error, yields
        // null rather than an empty playlist.
        if (content != null && !content.isEmpty()) {
            String name = extractListName(content);
            // The playlist key is the current time in milliseconds, and every channel below is
            // linked to that key through getPk.
            list = new Playlist(currentTimestamp(), name);
            List<Channel> channels = new ArrayList<>();

            // Group 1 is the title after the first comma of a tag line. Group 2 is the following
            // non-blank line when it starts with http, rtmp, mmsh or rtsp, in any case.
            Pattern pattern = Pattern.compile("#[^:][^,;]+,(.*)[\\r\\n]+((?i:http|rtmp|mmsh|rtsp).+)");
            Matcher matcher = pattern.matcher(content);

            long startTime = System.currentTimeMillis();
            String id = "" + startTime;

            while (matcher.find()) {
                String url = matcher.group(2);
                // Every character other than an ASCII letter, digit or whitespace becomes a space,
                // so "Sport-1 (HD)" turns into "Sport 1  HD ".
                String title = matcher.group(1).replaceAll("[^A-Za-z0-9\\s]", " ");

                // Keep channel ids unique by moving past the last id handed out
                long t = lastTimestamp.get();
                // For example, if the last id handed out was 1000 and this parse started at 1000,
                // startTime becomes 1001 and is stored; the next channel then reads 1001 and gets
                // 1002.
                if (t >= startTime) startTime = t + 1;
                if (lastTimestamp.compareAndSet(t, startTime)) {
                    id = startTime + "";
                }

                channels.add(new Channel(id, title, list.getPk(), url, false));
            }

            list.channelList = channels;
        }

        return list;
    }


    public static Playlist parsePlaylistStream(InputStream stream) {
        String content = readStream(stream);
        return parsePlaylist(content);
    }

    /**
     * Uses the text after the first comma of the first line without surrounding whitespace, so
     * "#EXTM3U, Sports" gives "Sports" with \n and \r\n line ends alike. Otherwise it uses
     * "IMPORTED LIST".
     */
    private static String extractListName(String s) {
        String defaultName = "IMPORTED LIST";
        try {
            String[] split = s.split("\\r?\\n");
            Matcher firstLine = Pattern.compile("#[^,;]+,(.*)").matcher(split[0]);
            if (firstLine.matches()) {
                return firstLine.group(1).trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultName;
    }

    private static String currentTimestamp() {
        return System.currentTimeMillis() + "";
    }


    public static int colorIndex(int position) {
        // With 8 colors the cycle is 16 long, and positions 0 to 7 map to themselves. For position
        // 9 the result is -1 + (7 - 1) = 5; for position 15 it is 1 + (7 - 7) = 1. The sequence is
        // therefore 0 to 7, then 6 down to 0, then 1, and it repeats.
        int colorsCycleIndex = position % (COLORS.length * 2);
        if (colorsCycleIndex > (COLORS.length - 1)) {
            colorsCycleIndex = (colorsCycleIndex == (COLORS.length * 2) - 1 ? 1 : -1) + ((COLORS.length - 1) - (position % COLORS.length));
        }
        return colorsCycleIndex;
    }

    public static String localIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            int ip = wm.getConnectionInfo().getIpAddress();
            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ip = Integer.reverseBytes(ip);
            }
            byte[] ipByteArray = BigInteger.valueOf(ip).toByteArray();

            String ipAddressString = null;
            try {
                // BigInteger.toByteArray gives the shortest two's-complement form, which can be
                // shorter than four bytes. getByAddress rejects other lengths with
                // UnknownHostException, and the address then stays null.
                ipAddressString = InetAddress.getByAddress(ipByteArray).getHostAddress();
            } catch (UnknownHostException ex) {
            }
            if (ipAddressString != null) {
                // Only addresses beginning with "192." or "10." are returned; any other address,
                // or a missing Wi-Fi service, gives null.
                if (ipAddressString.startsWith("192.") || ipAddressString.startsWith("10.")) {
                    return ipAddressString;
                }
            }
        }
        return null;
    }

    public static void copyFile(File src, File dest)
            throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dest);

        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    public static String exportPlaylist(Playlist playlist) {
        // A playlist with no channels exports as "", but channelList itself must not be null.
        if (!playlist.channelList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            sb.append("#EXTM3U, ").append(playlist.getName()).append("\n");
            String zippedString = "";
            XzCodec codec = new XzCodec();
            // The whole text so far is encoded again after each channel is appended, so the work
            // grows with every channel added.
            for (Channel c : playlist.channelList) {
                sb.append("#EXTINF:-1,").append(c.getName()).append("\n").append(c.getUrl()).append("\n");

                zippedString = encodeChunk(codec, sb.toString());

                // The loop stops at the first result longer than 2000 characters or at a failed
                // encoding. That last result is still the one returned, so the output can be
                // longer than 2000 characters, or null.
                if (zippedString == null || zippedString.length() > 2000) {
                    break;
                }
            }
            System.gc();

            return zippedString;
        }

        return "";
    }

    /**
     * Returns null if UTF-8 is unsupported. Base64.DEFAULT also inserts line breaks into long
     * output.
     */
    private static String encodeChunk(XzCodec codec, String s) {
        String finalString = null;
        try {
            byte[] input = codec.compress(s.getBytes("UTF-8"));
            finalString = new String(Base64.encode(input, Base64.DEFAULT), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return finalString;
    }

    /**
     * Reverses encodeChunk: Base64 decode, XZ decompress, then UTF-8 text. Any failure, such as
     * malformed input, returns null.
     */
    public static String decodeChunk(String zippedString) {
        String content = null;
        try {
            byte[] decodedString = Base64.decode(zippedString, Base64.DEFAULT);
            byte[] xzData = new XzCodec().decompress(decodedString);
            content = new String(xzData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }
}
