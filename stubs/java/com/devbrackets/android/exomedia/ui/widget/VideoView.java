// Stand-in for ExoMedia's VideoView (a video renderer, not available here): it decodes nothing.
// A URI with a scheme a player knows reports prepared, any other reports an error; the play state
// follows the calls made on it. Starting or restarting an http, https or file stream reads its
// bytes to their end off the main thread; an end reached while still playing stops playback and
// reports completion on the main thread. A pause or stop drops a read still running; a stream
// that can't be read or never ends (a live one) reports no completion.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class VideoView extends FrameLayout {

    private static final List<String> SCHEMES = Arrays.asList("http", "https", "rtsp", "rtmp", "mmsh", "file");
    private static final List<String> READABLE = Arrays.asList("http", "https", "file");

    private final VideoControls videoControls;
    private OnPreparedListener preparedListener;
    private OnErrorListener errorListener;
    private OnCompletionListener completionListener;
    private volatile Thread reading;
    private Uri uri;
    private boolean playing;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoControls = new VideoControls(context);
        addView(videoControls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setVideoURI(final Uri videoUri) {
        uri = videoUri;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (videoUri != null && SCHEMES.contains(String.valueOf(videoUri.getScheme()).toLowerCase())) {
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                } else if (errorListener != null) {
                    errorListener.onError(new IOException("Unsupported stream: " + videoUri));
                }
            }
        });
    }

    public void showControls() {
        videoControls.show();
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Plays again from the start; false without a stream. */
    public boolean restart() {
        playing = uri != null;
        readToEnd();
        return playing;
    }

    public void pause() {
        playing = false;
        reading = null;
    }

    public void stopPlayback() {
        playing = false;
        reading = null;
    }

    public void start() {
        playing = true;
        readToEnd();
    }

    private void readToEnd() {
        if (uri == null || !READABLE.contains(String.valueOf(uri.getScheme()).toLowerCase())) {
            reading = null;
            return;
        }
        final String stream = uri.toString();
        final Handler main = new Handler(Looper.getMainLooper());
        reading = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread self = Thread.currentThread();
                try (InputStream in = new URL(stream).openStream()) {
                    byte[] buffer = new byte[8192];
                    while (reading == self && in.read(buffer) != -1) {
                    }
                } catch (IOException e) {
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (reading == self && playing) {
                            reading = null;
                            playing = false;
                            if (completionListener != null) {
                                completionListener.onCompletion();
                            }
                        }
                    }
                });
            }
        });
        reading.setDaemon(true);
        reading.start();
    }
}
