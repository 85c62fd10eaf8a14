// Stand-in for Google Play services ads: a banner view for layouts. No ad network exists here, so
// a load fills it at once with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private boolean loaded;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        loaded = true;
        setBackgroundColor(0xFFEEEEEE);
    }

    /** Whether a banner has been loaded. */
    public boolean isLoaded() {
        return loaded;
    }

    public void destroy() {
        loaded = false;
    }
}
