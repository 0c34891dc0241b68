/*
 * Runs on the given Looper and dispatches connection-state messages for a ServiceClient, choosing
 * the action by message.what and checking the connection token held in arg1. Messages with a stale
 * token, and messages the client cannot take now, have their CallbackHolder cancelled and released
 * instead of delivered. Codes 4 and 5 report the stored ConnectionResult, or INTERNAL_ERROR if
 * none is stored. Code 3 builds a result from arg2 and an optional PendingIntent, code 6 handles a
 * disconnect posted by ServiceConnector, and codes 1, 2 and 7 deliver their holder.
 */
package service.client;

import android.app.PendingIntent;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;

final class ClientHandler extends android.os.Handler {

    public ClientHandler(ServiceClient serviceClient, Looper looper){
        super(looper);
        this.client = serviceClient;
    }

    /**
     * Cancels the holder before releasing it, so its pending callback does not run; message.obj
     * must be a CallbackHolder.
     */
    private static final void finishAndCleanup( Message message) {
        CallbackHolder holder = (CallbackHolder)message.obj;
        holder.cancel();
        holder.release();
    }
    
    /**
     * Codes 1, 2 and 7 are the ones handleMessage treats as carrying a CallbackHolder, both when
     * cleaning up stale messages and when delivering.
     */
    private static final boolean isErrorMessage( Message message) {
        switch(message.what) {
        case 2: 
            return true;

        case 1: 
            return true;
            
        case 7: 
            return true;
        }
        
        return false;
    }

    @Override
    public final void handleMessage( Message message) {
        // Messages from an outdated connection attempt are only cleaned up
        if(client.currentToken.get() != message.arg1) {
			// For example, with currentToken 4, a what 2 message with arg1 3 is cancelled and
			// released, while a what 6 message with arg1 3 is simply dropped.
			if(isErrorMessage(message)) {
				finishAndCleanup(message);
			}
			
			return;
        }
        
        // While the client is not retrying, codes 1, 5 and 7 are cleaned up instead of handled,
        // and so is code 4 when the client is not usable.
        if (((message.what == 1) || (message.what == 7) || (message.what == 4 && !this.client.isUsable()) || message.what == 5) && !this.client.isRetrying()) {
        	finishAndCleanup(message);
            return;
        }
        
        
        
        if(message.what == 4) {
        	ServiceClient.setErrorResult(this.client, new ConnectionResult(message.arg2));
            
            // A retryable failure with no connect pending moves the client to state 3 without
            // telling the listener; otherwise the stored result, or INTERNAL_ERROR if none was
            // stored, goes to the listener and then to the client.
            if(ServiceClient.isRetryable(this.client) && !ServiceClient.isConnectPending(this.client)) {
            	ServiceClient.setState(this.client, 3, null);
            } else {
            	ConnectionResult connectionResult;
            	
            	if(ServiceClient.getConnectionResult(this.client) != null) {
            		connectionResult = ServiceClient.getConnectionResult(this.client);
            	} else {
            		connectionResult = new ConnectionResult(ConnectionResult.INTERNAL_ERROR);
            	}
            	
            	this.client.connectionFailedListener.onConnectionFailed(connectionResult);
            	this.client.handleConnectionResult(connectionResult);
            	
            }
            
        } else if(message.what == 5) {
         
        	 ConnectionResult connectionResult;
         	
        	if(ServiceClient.getConnectionResult(this.client) != null) {
        		connectionResult = ServiceClient.getConnectionResult(this.client);
        	} else {
        		connectionResult = new ConnectionResult(ConnectionResult.INTERNAL_ERROR);
        	}
        	
        	this.client.connectionFailedListener.onConnectionFailed(connectionResult);
        	this.client.handleConnectionResult(connectionResult);
        	
        } else if(message.what == 3) {
        	
        	PendingIntent resolution = null;

        	if(message.obj instanceof PendingIntent) {
        		resolution = (PendingIntent)message.obj;
        	}
            
            ConnectionResult connectionResult = new ConnectionResult(message.arg2, resolution);
            
            this.client.connectionFailedListener.onConnectionFailed(connectionResult);
        	this.client.handleConnectionResult(connectionResult);

        } else if(message.what == 6) {
        	
        	// State 5 is set before the callbacks run. ServiceConnector posts this code with arg2
        	// set to 1, which becomes the suspension cause, and the final transition moves the
        	// client from state 5 to state 1.
        	ServiceClient.setState(this.client, 5, null);
        	
        	if(ServiceClient.getConnectedCallbacks(this.client) != null) {
        		ServiceClient.getConnectedCallbacks(this.client).onConnectionSuspended(message.arg2);
        	}
        	
        	this.client.notifyDisconnected(message.arg2);
        	ServiceClient.transitionState(this.client, 5, 1, null);
        
        } else if(message.what == 2 && !this.client.isConnecting()) {
            finishAndCleanup(message);
            return;
        } else {
        
	        if(isErrorMessage(message)) {
	        	CallbackHolder holder = (CallbackHolder)message.obj;
	        	holder.deliver();
	        } else {
	        	// The capacity of 45 is the 34-character prefix plus 11, the length of the longest
	        	// int text, -2147483648.
	        	Log.wtf("GmsClient", (new StringBuilder(45)).append("Don\'t know how to handle message: ").append(message.what).toString(), new Exception());
	        }
        }
    }
    
    final ServiceClient client;
}
