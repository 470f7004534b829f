/*
 * Stand-in for the Google Play services ads SDK (an ad service, not served here): a banner size
 * in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard 320 x 50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
