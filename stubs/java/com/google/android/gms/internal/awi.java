// Stand-in for a Google Play services internal type: settings ll passes on.
package com.google.android.gms.internal;

public class awi {
}
