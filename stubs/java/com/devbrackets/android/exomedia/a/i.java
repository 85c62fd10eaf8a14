// Stand-in for ExoMedia (a video renderer, not available here): told when the controls are shown
// (a) and hidden (b).
package com.devbrackets.android.exomedia.a;

public interface i {
    void a();

    void b();
}
