// Stand-in for the Crashlytics kit of Fabric.
package com.crashlytics.android;

public class Crashlytics {
}
