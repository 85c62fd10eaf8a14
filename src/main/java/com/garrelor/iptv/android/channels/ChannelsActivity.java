/*
 * Shows the channels of one playlist, passed in as intent extras. It hosts a channel list fragment
 * and pairs it with a presenter backed by the shared playlist repository. A channel that the
 * fragment reports as selected opens the full-screen player with that channel's URL and name. The
 * Up button in the action bar navigates up, and every resume sends a screen view named "Channels".
 */
package com.garrelor.iptv.android.channels;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.Toast;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.data.model.Channel;
import com.garrelor.iptv.android.data.model.Playlist;
import com.garrelor.iptv.android.util.AnalyticsUtils;
import com.garrelor.iptv.android.util.FragmentUtils;
import com.garrelor.iptv.android.videoplayer.FullScreenVideoPlayerActivity;

public class ChannelsActivity extends BaseActivity implements ChannelListFragment.ChannelSelectionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channels);

        // The name extra may be absent; the value is then null both for the action bar title and
        // for the Playlist built below.
        String title = getIntent().getStringExtra("PLAYLIST_NAME");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        String playlistId = getIntent().getStringExtra("PLAYLIST_ID");

        // Without an id there is nothing to load, so the user sees a generic error and the
        // activity closes.
        if (playlistId == null) {
            Toast.makeText(this, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // After a recreation the fragment manager restores the earlier fragment into
            // R.id.content, so a new one is added only when none is found; otherwise two lists
            // would stack in the same container.
            ChannelListFragment listFragment = ((ChannelListFragment) getSupportFragmentManager().findFragmentById(R.id.content));

            if (listFragment == null) {
                listFragment = ChannelListFragment.newInstance(playlistId);
                FragmentUtils.addFragment(getSupportFragmentManager(), listFragment, R.id.content);
            }

            // A new presenter is built on every onCreate, including after a recreation, and this
            // activity keeps no reference to it.
            new ChannelListPresenterImpl(this, listFragment, PlaylistRepository.getInstance(), new Playlist(playlistId, title));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsUtils.trackScreen(getApplication(), "Channels");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is handled here and reported as consumed; any other item is left to the base
                // class.
                onNavigateUp();
                consumed = true;
                break;

            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onChannelSelected(Channel channel) {
        Intent intent = new Intent(this, FullScreenVideoPlayerActivity.class);
        // The player gets only the URL and the name, not the Channel itself.
        intent.putExtra("CHANNEL_URL", channel.getUrl());
        intent.putExtra("CHANNEL_NAME", channel.getName());
        startActivity(intent);
    }


}
