package com.garrelor.iptv.android;

import com.garrelor.iptv.android.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
  @Test public void starts() {
    MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertNotNull(a.findViewById(R.id.toolbar));
  }
}
