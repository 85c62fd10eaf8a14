/*
 * Shows the video player with the system bars hidden, and makes the bars and the player's controls
 * come and go together. onCreate relies on the parent's onCreate having already found and prepared
 * videoView, then lays the content out behind the bars and registers two listeners. When the
 * controls hide, immersive flags hide the status and navigation bars. When the bars come back,
 * because the fullscreen flag was cleared, the controls are shown again. onDestroy clears every
 * flag.
 */
package com.garrelor.iptv.android.videoplayer;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.devbrackets.android.exomedia.listener.VideoControlsVisibilityListener;

public class FullScreenVideoPlayerActivity extends VideoPlayerActivity {
    /**
     * Created with the activity so the same listener instance is passed to the decor view in
     * setUpFullScreen.
     */
    private SystemUiVisibilityListener systemUiListener = new SystemUiVisibilityListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate so the parent's layout and video view are already in place.
        setUpFullScreen();

        // videoView stays null when the parent finished early for a missing channel URL, because
        // setUpVideoView was never called.
        if (videoView != null && videoView.getVideoControls() != null) {
            videoView.getVideoControls().setVisibilityListener(new VisibilityListener());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passes 0 to the decor view, which leaves every system UI flag cleared.
        showSystemUi();
    }

    private void hideSystemUi() {
        setImmersiveMode(true);
    }

    private void showSystemUi() {
        setImmersiveMode(false);
    }

    private class SystemUiVisibilityListener implements View.OnSystemUiVisibilityChangeListener {

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // The system bars became visible again
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                // Showing the controls restarts the cycle: when they hide again, onControlsHidden
                // hides the bars.
                videoView.showControls();
            }
        }
    }

    private class VisibilityListener implements VideoControlsVisibilityListener {

        @Override
        public void onControlsShown() {
        }

        @Override
        public void onControlsHidden() {
            // Only hiding is linked to the controls; the bars return through the system, which
            // then calls SystemUiVisibilityListener.
            hideSystemUi();
        }
    }

    private void setUpFullScreen() {
        // Below API 16 this stays 0, so content is not laid out behind the bars until immersive
        // mode is set.
        int uiOptions = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        }

        View decorView = getWindow().getDecorView();
        if (decorView != null) {
            decorView.setSystemUiVisibility(uiOptions);
            decorView.setOnSystemUiVisibilityChangeListener(systemUiListener);
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void setImmersiveMode(boolean enabled) {
        // Below API 14 this does nothing and the bars stay as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();

            if (decorView != null) {
                decorView.setSystemUiVisibility((enabled) ? getImmersiveFlags() : 0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private int getImmersiveFlags() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        } else {
            // Below API 16 SYSTEM_UI_FLAG_FULLSCREEN is not among the flags, so
            // SystemUiVisibilityListener sees it cleared on every change and shows the controls.
            return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
    }
}
