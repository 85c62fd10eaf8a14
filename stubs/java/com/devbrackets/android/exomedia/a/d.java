// Stand-in for ExoMedia (a video renderer, not available here): told when a stream is prepared.
package com.devbrackets.android.exomedia.a;

public interface d {
    void a();
}
