/*
 * Stand-in for the ads SDK's AdLoadCallback: the outcome of loading a full-screen ad of type AdT.
 * Part of the plain ads stand-in.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded(AdT ad) {
    }
}
