// Stand-in for a Google Play services internal type: the factory ll implements.
package com.google.android.gms.internal;

import android.content.Context;

public abstract class lg {
    public abstract lf a(Context context, lt host, int mode, boolean enabled, awi settings, ls listener);
}
