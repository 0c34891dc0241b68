/*
 * Wraps a binder received from elsewhere, and asBinder hands back that same binder unchanged.
 */
package app.dynamic;

import android.os.IBinder;

/**
 * An ObjectWrapper whose object lives in another process: it only holds the binder.
 */
final class RemoteObjectWrapper implements ObjectWrapper {
    private final IBinder remote;

    RemoteObjectWrapper(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
