/*
 * Completes a binder connection for a ServiceClient. verify accepts the binder only if its
 * interface descriptor matches the client's and the client then moves from state 2 or 3 to state
 * 4, after which it reports onConnected. handleResult passes a failure to the failure callbacks,
 * if any, and then to the client.
 */
package service.client;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

import app.common.Checks;

public final class ConnectTask extends ClientTask {

    public ConnectTask( ServiceClient serviceClient, int statusCode, IBinder iBinder, Bundle bundle){
        super(serviceClient, statusCode, bundle);
        client = serviceClient;
        binder = iBinder;
    }

	@Override
    protected final void handleResult(ConnectionResult result){
        if(ServiceClient.getFailureCallbacks(client) != null)
            ServiceClient.getFailureCallbacks(client).onConnectionFailed(result);
        client.handleConnectionResult(result);
    }

    @Override
    protected final boolean verify(){
        try {
        	Checks.checkNotNull(binder);
            
        	String serviceInterface = binder.getInterfaceDescriptor();
            
            // A mismatch, including a null descriptor from the binder, rejects the binder before
            // any service interface is created.
            if(!client.getServiceDescriptor().equals(serviceInterface)) {
                // The capacity of 34 covers the fixed text, which is 29 characters before the
                // first descriptor and 5 in " vs. ", plus the lengths of both descriptors.
                Log.w("GmsClient", (new StringBuilder(34 + String.valueOf(serviceInterface).length() + String.valueOf(client.getServiceDescriptor()).length())).append("service descriptor mismatch: ").append(client.getServiceDescriptor()).append(" vs. ").append(serviceInterface).toString());
                return false;
            }
            
            IInterface service = client.createServiceInterface(binder);

            // The move from state 2 to 4 is tried first, and the move from 3 to 4 only if that
            // fails; a null service leaves the state unchanged.
            if(service != null && (ServiceClient.transitionState(client, 2, 4, service) || ServiceClient.transitionState(client, 3, 4, service))){
                // The stored error is cleared before onConnected runs.
                ServiceClient.setErrorResult(client, null);
                Bundle bundle = client.getConnectionBundle();
                if(ServiceClient.getConnectedCallbacks(client) != null){
                	ServiceClient.getConnectedCallbacks(client).onConnected(bundle);
                }
                return true;
            } else {
                return false;
            }
        }
        catch(RemoteException _ex){
            Log.w("GmsClient", "service probably died");
        }
        return false;
    }
    
    final ServiceClient client;
    public final IBinder binder;
}
