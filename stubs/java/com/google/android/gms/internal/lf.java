// Stand-in for a Google Play services internal type: what ll builds.
package com.google.android.gms.internal;

public class lf {
}
