/*
 * Stand-in for the Google Play services ads SDK (an ad service, not served here): ad events.
 */
package com.google.android.gms.ads;

public class AdListener {
    /**
     * The SDK's class has further events, such as onAdLoaded.
     */
    public void onAdClosed() {
    }
}
