/*
 * Implements o84 by delegating to a c94: each b() call takes the provider's value, casts it to jq1
 * and wraps it in a new AdSignalHolder.
 */
package app.ads.request;

import com.google.android.gms.internal.ads.c94;
import com.google.android.gms.internal.ads.jq1;
import com.google.android.gms.internal.ads.o84;

public final class WrappedSignalProvider implements o84 {
    private final c94 provider;

    public WrappedSignalProvider(c94 provider) {
        this.provider = provider;
    }

    @Override
    public final Object b() {
        jq1 signal = (jq1) provider.b();
        return new AdSignalHolder(signal);
    }
}
