/*
 * Stand-in for the ads SDK's MobileAds: a = initialize, b = setRequestConfiguration.
 * Part of the plain ads stand-in: initialization completes at once and no ads are served.
 */
package com.google.android.gms.ads;

import android.content.Context;

import g0.p_2;
import l0.b_2;
import l0.c_2;

public final class MobileAds {
    private static p_2 requestConfiguration;

    private MobileAds() {
    }

    /** Initializes the SDK; the listener hears that it is done. */
    public static void a(Context context, c_2 listener) {
        if (listener != null) {
            listener.a(new b_2());
        }
    }

    /** Sets the configuration every later request uses. */
    public static void b(p_2 configuration) {
        requestConfiguration = configuration;
    }
}
