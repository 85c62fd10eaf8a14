// Stand-in for a Google Play services internal type: a listener ll passes on.
package com.google.android.gms.internal;

public interface ls {
}
