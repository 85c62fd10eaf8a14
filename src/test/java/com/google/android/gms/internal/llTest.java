/*
 * Robolectric test of ll's method a, given a host whose accessors all return null except u, which
 * returns the host itself. It expects a ku for the test application, and null once that
 * application's targetSdkVersion is lowered to 10.
 */
package com.google.android.gms.internal;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class llTest {

  private final lt host = new lt() {
    @Override public lt u() {
      return this;
    }

    @Override public Object d() {
      return null;
    }

    @Override public Object k() {
      return null;
    }

    @Override public Object i() {
      return null;
    }

    @Override public Object c() {
      return null;
    }
  };

  @Test
  public void buildsItsObjectExceptForAppsTargetingBelowApi11() {
    Application app = RuntimeEnvironment.getApplication();

    assertTrue(new ll().a(app, host, 0, true, new awi(), null) instanceof ku);
    // Changes the shared application's info in place, so the second call sees a target below API
    // 11.
    app.getApplicationInfo().targetSdkVersion = 10;
    assertNull(new ll().a(app, host, 0, true, new awi(), null));
  }
}
