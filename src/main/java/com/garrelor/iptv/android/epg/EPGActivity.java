/*
 * Shows the program guide. A progress view stays up while EPGDataService downloads and groups the
 * listings. The EPG view then gets them wrapped in EPGDataImpl, or an error toast or a no-listings
 * text appears instead. A channel tap starts the full-screen player when a channel URL was found,
 * and an event tap only shows the event name. The guide's image cache is cleared when the activity
 * is destroyed.
 */
package com.garrelor.iptv.android.epg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.epg.domain.EPGChannel;
import com.garrelor.iptv.android.epg.domain.EPGEvent;
import com.garrelor.iptv.android.epg.misc.EPGDataImpl;
import com.garrelor.iptv.android.epg.misc.EPGDataService;
import com.garrelor.iptv.android.videoplayer.FullScreenVideoPlayerActivity;

import java.util.List;
import java.util.Map;

public class EPGActivity extends AppCompatActivity {

  private View mProgressBar;
  private View noEpgTextView;
  private EPG epg;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_epg);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    mProgressBar = findViewById(R.id.progressBar2);
    noEpgTextView = findViewById(R.id.noEpgTextView);
    epg = (EPG) findViewById(R.id.epg);
    epg.setEPGClickListener(new EPGClickListener() {
      @Override
      public void onChannelClicked(int position, EPGChannel channel) {
        // Channel URLs come from EPGDataService, which looks them up by channel name. A channel
        // without a URL can't be played, so only its name is shown.
        if (channel.getUrl() != null) {
          Intent intent = new Intent(EPGActivity.this, FullScreenVideoPlayerActivity.class);
          intent.putExtra("CHANNEL_URL", channel.getUrl());
          intent.putExtra("CHANNEL_NAME", channel.getName());
          startActivity(intent);
        } else {
          Toast.makeText(EPGActivity.this, channel.getName(), Toast.LENGTH_SHORT).show();
        }
      }

      @Override
      public void onEventClicked(int channelPosition, int eventPosition, EPGEvent event) {
        Toast.makeText(EPGActivity.this, event.getName(), Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onResetButtonClicked() {
        // The reset button redraws with true, while the first draw after loading passes false.
        epg.recalculateAndRedraw(true);
      }
    });

    // Retrofit and AsyncTask deliver these callbacks on the main thread, so views are changed
    // directly here.
    EPGDataService.getData(PlaylistRepository.getInstance(), new EPGDataService.EPGCallback() {
      @Override
      public void onEPGDownloaded(Map<EPGChannel, List<EPGEvent>> data) {
        // The download can end after the user has left. Skipping the update then avoids filling a
        // guide that is closing.
        if (!isFinishing()) {
          mProgressBar.setVisibility(View.GONE);
          epg.setVisibility(View.VISIBLE);
          epg.setEPGData(new EPGDataImpl(data));
          epg.recalculateAndRedraw(false);
        }
      }

      @Override
      public void onEPGDownloadFails() {
        mProgressBar.setVisibility(View.GONE);
        Toast.makeText(EPGActivity.this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
      }

      @Override
      public void onEPGNotAvailable() {
        mProgressBar.setVisibility(View.GONE);
        noEpgTextView.setVisibility(View.VISIBLE);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

  @Override
  protected void onDestroy() {
    // epg stays null if onCreate stopped before it was assigned.
    if (epg != null) {
      epg.clearEPGImageCache();
    }
    super.onDestroy();
  }
}
