// Stand-in for ExoMedia (a video renderer, not available here): told when a stream is prepared.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
