// Stand-in for ExoMedia (a video renderer, not available here): told when playback fails.
package com.devbrackets.android.exomedia.a;

public interface c {
    boolean a(Exception e);
}
