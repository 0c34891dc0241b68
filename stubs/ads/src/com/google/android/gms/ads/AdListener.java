/*
 * Stand-in for the ads SDK's AdListener: what a banner view tells about its loads.
 * Part of the plain ads stand-in.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The ad failed to load. */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    /** The ad loaded. */
    public void onAdLoaded() {
    }
}
