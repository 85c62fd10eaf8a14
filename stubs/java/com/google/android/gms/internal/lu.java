// Stand-in for a Google Play services internal type: the parts ll gathers from its host.
package com.google.android.gms.internal;

import android.content.Context;

public class lu {
    public lu(Context context, Object k, Object i, awi settings, Object c) {
    }
}
