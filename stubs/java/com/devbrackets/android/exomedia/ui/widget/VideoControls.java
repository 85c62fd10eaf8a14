// Stand-in for ExoMedia's playback controls: shown controls hide again after a moment, and the
// visibility listener is told of both.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.view.View;

import com.devbrackets.android.exomedia.a.i;

public class VideoControls extends View {

    static final long HIDE_DELAY_MS = 2000;

    private i visibilityListener;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.b();
            }
        }
    };

    public VideoControls(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setVisibilityListener(i listener) {
        visibilityListener = listener;
    }

    void show() {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.a();
        }
        postDelayed(hide, HIDE_DELAY_MS);
    }
}
