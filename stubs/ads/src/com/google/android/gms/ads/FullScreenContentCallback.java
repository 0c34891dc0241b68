/*
 * Stand-in for the ads SDK's FullScreenContentCallback: what a full-screen ad tells while it is
 * shown. Part of the plain ads stand-in.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
