// Stand-in for ExoMedia's playback controls: shown controls hide again after a moment, and the
// visibility listener is told of both.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.view.View;

import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

/**
 * Starts hidden; show cancels any pending hide, makes the view visible, tells the listener, then
 * schedules the hide again.
 */
public class VideoControls extends View {

    static final long HIDE_DELAY_MS = 2000;

    private VideoControlsVisibilityListener visibilityListener;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
            if (visibilityListener != null) {
                visibilityListener.onControlsHidden();
            }
        }
    };

    public VideoControls(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setVisibilityListener(VideoControlsVisibilityListener listener) {
        visibilityListener = listener;
    }

    void show() {
        removeCallbacks(hide);
        setVisibility(VISIBLE);
        if (visibilityListener != null) {
            visibilityListener.onControlsShown();
        }
        postDelayed(hide, HIDE_DELAY_MS);
    }
}
