/*
 * Receives the system's bind callbacks for one connection attempt, identified by connectionId. It
 * installs or clears the client's service broker while holding the client's service lock, then
 * signals the client.
 */
package service.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;

public final class ServiceConnector implements ServiceConnection {
    private final int connectionId;
    final ServiceClient client;

    public ServiceConnector(ServiceClient serviceClient, int id){
        super();
        
        client = serviceClient;
        connectionId = id;
    }

	@Override
    public final void onServiceConnected( ComponentName componentName, IBinder iBinder){
        // A null binder fails the attempt with error state 16 instead of installing a broker.
        if(iBinder == null)
            ServiceClient.setErrorState(client, 16);
		
        else{
            synchronized(ServiceClient.getServiceLock(client)) {
                // Use the local broker if the binder lives in this process, else wrap it in a proxy
                IInterface localInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGmsServiceBroker");
                ServiceClient.setService(client, localInterface != null && localInterface instanceof IServiceBroker ? (IServiceBroker) localInterface : new ServiceBrokerProxy(iBinder));
            }
			
            // Reported after the lock is released, with code 0 and this attempt's id.
            client.onConnectionEvent(0, null, connectionId);
        }
    }

	@Override
    public final void onServiceDisconnected(ComponentName componentName){
        synchronized(ServiceClient.getServiceLock(client)) {
            ServiceClient.setService(client, null);
        }
		
        Handler handler = client.handler;
        // Posts code 6 with arg1 set to this attempt's id and arg2 set to 1, so ClientHandler
        // ignores the message once a newer attempt has replaced the token.
        handler.sendMessage(handler.obtainMessage(6, connectionId, 1));
    }

};
