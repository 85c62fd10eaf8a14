/*
 * Base for the app's activities. Overriding setContentView makes every layout that has a view with
 * id adView load a banner ad, and onDestroy destroys that ad. It also finishes the activity when
 * the up arrow is pressed and offers helpers to show or hide the soft keyboard.
 */
package com.garrelor.iptv.android.base;

import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.garrelor.iptv.android.R;

public abstract class BaseActivity extends AppCompatActivity {

    private AdView adView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Runs after super.setContentView so findViewById searches the newly set layout.
        loadAdView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadAdView() {
        adView = (AdView) findViewById(R.id.adView);
        // Layouts without an adView skip ad loading, and adView stays null so onDestroy skips it
        // too.
        if (adView != null) {
            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            // Releases the ad view before the activity is torn down by super.onDestroy.
            adView.destroy();
        }

        super.onDestroy();
    }

    public void showKeyboard(final View view) {
        // The Handler binds to the calling thread's looper, so this must be called from a looper
        // thread. The keyboard request runs on a later pass of that looper, not immediately.
        new Handler().post(new Runnable() {
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (keyboard != null) {
                    keyboard.showSoftInput(view, 0);
                }

            }
        });
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
