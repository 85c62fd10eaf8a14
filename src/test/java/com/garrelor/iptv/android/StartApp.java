/*
 * Launches the main activity under Robolectric, waits until the playlist list shows rows or its
 * empty view appears, then prints the toolbar title, each drawer menu title and each playlist
 * name. It asserts nothing itself; only waitFor fails, if neither state appears within ten
 * seconds.
 */
package com.garrelor.iptv.android;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.garrelor.iptv.android.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.garrelor.iptv.android.TestSupport.server;
import static com.garrelor.iptv.android.TestSupport.waitFor;

/**
 * Starts the app under Robolectric, its host here, against the stub server, and prints what the
 * main screen shows. Not part of the test run: the README's start command runs it alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

  @Test
  public void start() throws Exception {
    // server() sets the service and shortener urls before the activity is built, so the app talks
    // to the stub.
    System.out.println("Service and shortener: " + server());
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    final RecyclerView list = (RecyclerView) activity.findViewById(R.id.playlistRecyclerView);
    // The list fills asynchronously, so the main looper is run until one of the two end states is
    // reached.
    waitFor(() -> list.getChildCount() > 0 || activity.findViewById(R.id.noDataView).getVisibility() == View.VISIBLE);

    System.out.println("Title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    for (int i = 0; i < drawer.size(); i++) {
      System.out.println("Drawer: " + drawer.getItem(i).getTitle());
    }
    for (int i = 0; i < list.getChildCount(); i++) {
      System.out.println("Playlist: " + ((TextView) list.getChildAt(i).findViewById(R.id.nameTextView)).getText());
    }
    if (list.getChildCount() == 0) {
      System.out.println("No playlists: the empty view with its Add playlist button");
    }
  }
}
