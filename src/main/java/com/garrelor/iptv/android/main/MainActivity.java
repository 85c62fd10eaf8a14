/*
 * Hosts the playlist screen with a toolbar and a navigation drawer. On start it checks whether it
 * was launched to view a link, and takes either the encoded value after "p=" or the whole link. It
 * makes sure a MainFragment sits in the content container and hands it, that value and the
 * repository to a new PlaylistPresenter. Drawer items open the add-playlist, program guide and
 * help screens. The fragment's add button reaches the add-playlist screen through
 * AddPlaylistListener.
 */
package com.garrelor.iptv.android.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.addplaylist.AddPlaylistActivity;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.data.PlaylistRepository;
import com.garrelor.iptv.android.epg.EPGActivity;
import com.garrelor.iptv.android.help.HelpActivity;
import com.garrelor.iptv.android.util.AnalyticsUtils;
import com.garrelor.iptv.android.util.FragmentUtils;

import io.fabric.sdk.android.Fabric;

public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
    MainFragment.AddPlaylistListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The theme is set before setContentView so the inflated layout uses it. setSupportActionBar
    // below then installs the toolbar as the action bar.
    setTheme(R.style.AppTheme_NoActionBar);
    Fabric.with(this, new Crashlytics());
    setContentView(R.layout.activity_main);

    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
    drawer.setDrawerListener(toggle);
    // syncState aligns the toggle icon with the drawer's current open or closed state.
    toggle.syncState();

    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
    navigationView.setNavigationItemSelectedListener(this);

    // check launch intent
    final String action = getIntent().getAction();
    Uri data = getIntent().getData();
    // loadData stays null for an ordinary launch. It is the Uri for a viewed link, or a String
    // when the link carries a "p" parameter.
    Object loadData = null;
    if (Intent.ACTION_VIEW.equals(action) && data != null) {
      loadData = data;
      // For a query "p=abc", the string "abc" is passed on still encoded, because getEncodedQuery
      // is used instead of the decoded parameter value.
      String sharedPlaylist = data.getQueryParameter("p");
      if (sharedPlaylist != null) {
        // parameter found
        loadData = data.getEncodedQuery().substring(2); // skip the leading 'p='
      }
    }

    MainFragment mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.content);
    // After recreation the fragment manager has already restored the fragment. Adding one only
    // when none is found avoids stacking a second one.
    if (mainFragment == null) {
      mainFragment = MainFragment.newInstance();
      FragmentUtils.addFragment(getSupportFragmentManager(), mainFragment, R.id.content);
    }
    // The presenter is created anew on every onCreate, also when the fragment was reused.
    new PlaylistPresenter(loadData, PlaylistRepository.getInstance(), mainFragment);
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsUtils.trackScreen(getApplication(), "Playlists");
  }

  @Override
  public void onBackPressed() {
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    // Back closes an open drawer first and leaves the activity only when the drawer is already
    // closed.
    if (drawer.isDrawerOpen(Gravity.START)) {
      drawer.closeDrawer(Gravity.START);
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    int id = item.getItemId();

    // Playlists is the current screen, so choosing it only closes the drawer below.
    if (id == R.id.nav_playlists) {

    } else if (id == R.id.nav_add_playlist) {
      // The new screen starts 250 ms later. closeDrawer below runs right after posting, so the
      // drawer begins closing first.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          openAddPlaylist();
        }
      }, 250);

    } else if (id == R.id.nav_tv_listings) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          openEpg();
        }
      }, 250);

    } else if (id == R.id.nav_help) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          openHelp();
        }
      }, 250);

    }

    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(Gravity.START);
    // Returning true marks the item as selected in the NavigationView.
    return true;
  }

  private void openEpg() {
    Intent intent = new Intent(this, EPGActivity.class);
    startActivity(intent);
  }

  private void openHelp() {
    Intent intent = new Intent(this, HelpActivity.class);
    startActivity(intent);
  }

  private void openAddPlaylist() {
    Intent intent = new Intent(this, AddPlaylistActivity.class);
    startActivity(intent);
  }

  @Override
  public void onAddPlaylistClicked() {
    openAddPlaylist();
  }
}
