/*
 * Stores one signal object, given at construction, in a final field that nothing here reads.
 */
package app.ads.request;

import com.google.android.gms.internal.ads.jq1;

/**
 * Holds the signal WrappedSignalProvider got from its provider.
 */
public final class AdSignalHolder {
    private final jq1 signal;

    public AdSignalHolder(jq1 signal) {
        this.signal = signal;
    }
}
