// Stand-in for a Google Play services internal annotation.
package com.google.android.gms.internal;

public @interface big {
}
