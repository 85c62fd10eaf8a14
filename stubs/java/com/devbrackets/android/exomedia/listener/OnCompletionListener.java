// Stand-in for ExoMedia (a video renderer, not available here): told when a stream ends.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
