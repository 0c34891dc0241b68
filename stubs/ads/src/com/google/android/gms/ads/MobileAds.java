/*
 * Stand-in for the ads SDK's MobileAds.
 * Part of the plain ads stand-in: initialization completes at once and no ads are served.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /** Initializes the SDK; the listener hears that it is done. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // The listener hears of completion before initialize returns; the SDK reports it
            // asynchronously.
            listener.onInitializationComplete(new InitializationStatus());
        }
    }

    /** Sets the configuration every later request uses. */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
