/*
 * Stand-in for the ads SDK's AdSize: the anchored adaptive banner size for a width in dp.
 * Part of the plain ads stand-in.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    /** Height in dp of an anchored banner. */
    private static final int BANNER_HEIGHT = 50;
    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The banner size for the given width in dp, in the current orientation. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // The height is always 50 dp here; the SDK picks it per device.
        return new AdSize(widthDp, BANNER_HEIGHT);
    }
}
