// Stand-in for ExoMedia (a video renderer, not available here): told when playback fails.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
