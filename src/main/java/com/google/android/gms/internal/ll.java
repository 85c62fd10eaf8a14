/*
 * Returns null for apps whose target SDK is below Honeycomb (API 11). Otherwise it builds a new ku
 * from the context, the enabled flag, a value read from the host, the listener and a new lu that
 * wraps the settings.
 */
package com.google.android.gms.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

@big
public final class ll
  extends lg
{
  @Override
  public final lf a(Context context, lt host, int mode, boolean enabled, awi settings, ls listener)
  {
    ApplicationInfo applicationInfo = context.getApplicationInfo();
    int legacy = 0;
    // When getApplicationInfo returns null, legacy stays 0 and the object is still built.
    if (applicationInfo != null)
    {
      int targetSdk = applicationInfo.targetSdkVersion;
      // For example, a targetSdkVersion of 10 sets legacy to 1 and the method returns null, while
      // 11 or above reaches the constructor call.
      if (targetSdk < Build.VERSION_CODES.HONEYCOMB) {
        legacy = 1;
      }
    }
    // Not available for apps targeting API levels below 11
    if (legacy != 0) {
      return null;
    }
    return new ku(context, enabled, host.u().d(), listener, new lu(context, host.k(), host.i(), settings, host.c()));
  }
}
