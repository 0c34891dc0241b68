/*
 * Stand-in for the ads SDK's AdView, the banner view. Part of the plain ads stand-in: the view is
 * empty and shows nothing, and every load ends, on the main thread, with the listener told
 * "no fill".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * This stub is a plain View; the SDK's AdView is a ViewGroup.
 */
public final class AdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Pauses the view: it runs nothing, so there is nothing to pause. */
    public void pause() {
    }

    /** Loads an ad: none is served, so the listener hears "no fill". */
    public void loadAd(AdRequest request) {
        // Every load fails with no fill on a later main-loop turn; the SDK requests a banner.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show."));
                }
            }
        });
    }

    /** Resumes the view: nothing was paused. */
    public void resume() {
    }

    /** Destroys the view: it no longer reports to its listener. */
    public void destroy() {
        adListener = null;
    }
}
