/*
 * Plays the stream named by the intent's channel URL in an ExoMedia VideoView and places AdMob
 * interstitials between plays. onCreate builds the ad object and binds the view with this activity
 * as its prepared, error and completion listener. onPrepared starts playback. Each completion
 * either requests an ad or, once an ad has opened, restarts the video. A loaded ad pauses the
 * video and is shown, and closing it restarts playback. A player error shows a dialog, and
 * dismissing the dialog closes the screen.
 */
package com.garrelor.iptv.android.videoplayer;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.util.AnalyticsUtils;

public class VideoPlayerActivity extends BaseActivity
    implements OnCompletionListener, OnErrorListener, OnPreparedListener
{
    /**
     * Protected so FullScreenVideoPlayerActivity can attach its controls listener; null if
     * onCreate finished early for a missing URL.
     */
    protected VideoView videoView;
    private String channelUrl;
    private InterstitialAd interstitialAd;
    /**
     * Set by the ad listener and read by onCompletion to choose between requesting an ad and
     * restarting.
     */
    private boolean adOpened = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        String title = getIntent().getStringExtra("CHANNEL_NAME");
        if(title != null)
            setTitle(title);
        channelUrl = getIntent().getStringExtra("CHANNEL_URL");
        if(channelUrl == null)
        {
            Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            // The ad object and video view are never created on this path.
            finish();
        } else
        {
            // The ad object is created here, but nothing is requested until onCompletion calls
            // loadAd.
            loadInterstitialAd();
            setUpVideoView();
        }
    }

    protected void onResume()
    {
        super.onResume();
        AnalyticsUtils.trackScreen(getApplication(), "Video");
    }

    protected void onPause()
    {
        super.onPause();
        // Playback is paused, not stopped, and onResume does not start it again.
        if(videoView.isPlaying())
            videoView.pause();
    }

    protected void onDestroy()
    {
        // stopPlayback runs only while playing; a paused video is left as is.
        if(videoView != null && videoView.isPlaying())
            videoView.stopPlayback();
        super.onDestroy();
    }

    private void loadInterstitialAd()
    {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {

            public void onAdLoaded()
            {
                // Guards show so it is not called on an ad that does not report itself loaded.
                if(interstitialAd.isLoaded())
                {
                    // Pauses first so the stream does not keep playing behind the ad.
                    if(videoView.isPlaying())
                        videoView.pause();
                    interstitialAd.show();
                }
            }

            // Both failure and close end in videoView.restart(), the same call onCompletion makes
            // once an ad has opened.
            public void onAdFailedToLoad(int error)
            {
                if(videoView != null)
                    videoView.restart();
            }

            public void onAdOpened()
            {
                // adOpened is never reset, so once one ad has opened, onCompletion stops requesting
                // ads for the rest of this activity.
                adOpened = true;
            }

            public void onAdLeftApplication()
            {
            }

            public void onAdClosed()
            {
                if(videoView != null)
                    videoView.restart();
            }

        }
);
    }

    private void setUpVideoView()
    {
        // Listeners are set before setVideoURI so onPrepared is registered before preparation can
        // finish.
        videoView = (VideoView)findViewById(R.id.video_play_activity_video_view);
        videoView.setOnPreparedListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setVideoURI(Uri.parse(channelUrl));
    }

    public void onCompletion()
    {
        // Request an interstitial until one has been opened
        if(!adOpened)
        {
            // A fresh request is built on each completion, so every play that ends before an ad
            // has opened asks for another.
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else
        {
            videoView.restart();
        }
    }

    public boolean onError(Exception e)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.IPTVDialogTheme);
        builder.setTitle(R.string.error_dialog_title);
        builder.setMessage(R.string.player_error_dialog_message);
        // No click handler is needed because closing the dialog in any way reaches the dismiss
        // listener below.
        builder.setPositiveButton(R.string.close_dialog_action, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog)
            {
                // Dismissing the error dialog closes the player rather than retrying the stream.
                finish();
            }

        }
);
        builder.create().show();
        return false;
    }

    public void onPrepared()
    {
        // Playback starts as soon as the stream is prepared, with no user action.
        videoView.start();
    }
}
