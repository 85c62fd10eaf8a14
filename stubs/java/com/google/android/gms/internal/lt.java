// Stand-in for a Google Play services internal type: the host that hands ll its parts.
package com.google.android.gms.internal;

public interface lt {
    lt u();

    Object d();

    Object k();

    Object i();

    Object c();
}
