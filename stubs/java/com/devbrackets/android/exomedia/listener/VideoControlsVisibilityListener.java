// Stand-in for ExoMedia (a video renderer, not available here): told when the controls are shown
// and hidden.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsVisibilityListener {
    void onControlsShown();

    void onControlsHidden();
}
