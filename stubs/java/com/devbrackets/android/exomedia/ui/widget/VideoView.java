// Stand-in for ExoMedia's VideoView (a video renderer, not available here): it decodes nothing.
// A URI with a scheme a player knows reports prepared, any other reports an error; the play state
// follows the calls made on it.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.a.b_2;
import com.devbrackets.android.exomedia.a.c;
import com.devbrackets.android.exomedia.a.d;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class VideoView extends FrameLayout {

    private static final List<String> SCHEMES = Arrays.asList("http", "https", "rtsp", "rtmp", "mmsh", "file");

    private final VideoControls videoControls;
    private d preparedListener;
    private c errorListener;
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

    public void setOnPreparedListener(d listener) {
        preparedListener = listener;
    }

    public void setOnErrorListener(c listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(b_2 listener) {
    }

    public void setVideoURI(final Uri videoUri) {
        uri = videoUri;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (videoUri != null && SCHEMES.contains(String.valueOf(videoUri.getScheme()).toLowerCase())) {
                    if (preparedListener != null) {
                        preparedListener.a();
                    }
                } else if (errorListener != null) {
                    errorListener.a(new IOException("Unsupported stream: " + videoUri));
                }
            }
        });
    }

    /** Shows the controls. */
    public void b() {
        videoControls.show();
    }

    /** Whether it is playing. */
    public boolean c() {
        return playing;
    }

    /** Plays again from the start; false without a stream. */
    public boolean d() {
        playing = uri != null;
        return playing;
    }

    /** Pauses. */
    public void e() {
        playing = false;
    }

    /** Stops playback. */
    public void f() {
        playing = false;
    }

    /** Starts playback. */
    public void g() {
        playing = true;
    }
}
