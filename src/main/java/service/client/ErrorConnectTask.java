/*
 * Handles a connection attempt that carries no binder. verify always succeeds, and handleResult
 * either sets error state 16 for a usable, retryable client or reports the result to the listener
 * and then to the client.
 */
package service.client;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public final class ErrorConnectTask extends ClientTask {

    public ErrorConnectTask( ServiceClient serviceClient, int statusCode, Bundle bundle){
        super(serviceClient, statusCode, null);
        
        client = serviceClient;
    }

    @Override
    protected final void handleResult(ConnectionResult result){
        // Retrying takes priority over reporting, so in that case the listener hears nothing.
        if(client.isUsable() && ServiceClient.isRetryable(client))
            ServiceClient.setErrorState(client, 16);
        else{
        	client.connectionFailedListener.onConnectionFailed(result);
        	client.handleConnectionResult(result);
        }
    }

    @Override
    protected final boolean verify(){
    	// Always succeeds, after notifying the listener with RESULT_SUCCESS.
    	client.connectionFailedListener.onConnectionFailed(ConnectionResult.RESULT_SUCCESS);
        return true;
    }
    
    final ServiceClient client;

}
