/*
 * Hosts the add-playlist screen. It reuses the fragment already in R.id.content, or adds a new
 * one, and then creates a presenter that attaches itself to that fragment and gets the playlist
 * repository and the application context. A new presenter is built on every onCreate, including
 * after recreation. Each resume records an analytics screen view, and the up arrow finishes the
 * activity.
 */
package com.garrelor.iptv.android.addplaylist;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.util.AnalyticsUtils;
import com.garrelor.iptv.android.util.FragmentUtils;

/**
 * AddPlaylistActivity.
 */

public class AddPlaylistActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_playlist);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // After a configuration change the fragment manager restores the old fragment, so it is
        // looked up first; adding unconditionally would put a second fragment in the same
        // container.
        AddPlaylistFragment addPlaylistFragment =
                (AddPlaylistFragment) getSupportFragmentManager().findFragmentById(R.id.content);
        if (addPlaylistFragment == null) {
            // Create the fragment
            addPlaylistFragment = AddPlaylistFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), addPlaylistFragment, R.id.content);
        }

        // Create the presenter
        new AddPlaylistPresenter(
                PlaylistRepository.getInstance(),
                addPlaylistFragment,
                getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records the screen under the name "loadPlaylists" exactly as written.
        AnalyticsUtils.trackScreen(getApplication(), "loadPlaylists");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            // The up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
