// Stand-in for a Google Play services internal type: the object ll builds.
package com.google.android.gms.internal;

import android.content.Context;

public class ku extends lf {
    public ku(Context context, boolean enabled, Object d, ls listener, lu parts) {
    }
}
