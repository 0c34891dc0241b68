/*
 * Stand-in for Google Play services' IGmsServiceBroker proxy: the broker of a service that lives
 * in another process, reached through its binder.
 */
package service.client;

import android.os.IBinder;

final class ServiceBrokerProxy implements IServiceBroker {
    private final IBinder remote;

    ServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
