/*
 * Stand-in for the ads SDK's AdRequest and its Builder.
 * Part of the plain ads stand-in: a request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** No ad is available for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
