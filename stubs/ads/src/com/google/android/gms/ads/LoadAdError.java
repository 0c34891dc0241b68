/*
 * Stand-in for the ads SDK's LoadAdError: why an ad did not load.
 * Part of the plain ads stand-in: every load ends with "no fill".
 */
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
