// Stand-in for MoPub: why an ad failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
