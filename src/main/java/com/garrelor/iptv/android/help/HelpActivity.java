/*
 * Shows the help page in a WebView under an action bar whose Up arrow closes the screen. It
 * reports a "Help" screen view each time it comes to the foreground.
 */
package com.garrelor.iptv.android.help;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.garrelor.iptv.android.R;
import com.garrelor.iptv.android.base.BaseActivity;
import com.garrelor.iptv.android.util.AnalyticsUtils;

public class HelpActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    WebView w = (WebView) findViewById(R.id.helpWebView);
    w.loadUrl("https://help.example/help/");
    w.getSettings().setJavaScriptEnabled(false);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onResume runs on every return to the foreground, so the screen is counted again each time.
    AnalyticsUtils.trackScreen(getApplication(), "Help");
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result;
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up closes this screen and returns to whichever one opened it. Returning true consumes
        // the item.
        finish();
        result = true;
        break;
      default:
        result = super.onOptionsItemSelected(item);
        break;
    }
    return result;
  }

}
