/*
 * Stand-in for the ads SDK's InterstitialAdLoadCallback: the outcome of loading an interstitial.
 * Part of the plain ads stand-in.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
