/*
 * Reads a channel name and URL from the launching intent and sets the screen title. When a URL is
 * present it loads a MoPub interstitial and shows it as soon as it has loaded. When the URL is
 * missing it shows an error toast and closes. The interstitial is destroyed when the activity is.
 */
package com.garrelor.iptv.android.videoplayer;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.util.AnalyticsUtils;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class VideoActivity extends BaseActivity
        implements MoPubInterstitial.InterstitialAdListener {
    private String channelUrl;

    /**
     * Null when the URL was missing, which is why onDestroy checks it before destroying.
     */
    MoPubInterstitial interstitial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        String title = getIntent().getStringExtra("CHANNEL_NAME");
        if (title != null) {
            setTitle(title);
        }

        channelUrl = getIntent().getStringExtra("CHANNEL_URL");

        if (channelUrl == null) {
            Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            // The screen closes without creating an interstitial.
            finish();
        } else {

            interstitial = new MoPubInterstitial(this, "YOUR_MOPUB_AD_UNIT_ID");
            interstitial.setInterstitialAdListener(this);
            // Only starts loading; the ad is shown from onInterstitialLoaded.
            interstitial.load();

        }
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Tracked under the same screen name as VideoPlayerActivity.
        AnalyticsUtils.trackScreen(getApplication(), "Video");
    }

    @Override
    protected void onDestroy() {


        if (interstitial != null) {
            // Released before super.onDestroy while the activity is still valid.
            interstitial.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {


        // Shows only if the ad reports ready, so an ad that loaded but cannot be shown is skipped.
        if (this.interstitial.isReady()) {
            this.interstitial.show();
        }
    }

    /**
     * A failed load is ignored; the screen stays open with no ad.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }
}
