/*
 * Stand-in for Google Play services' BaseGmsClient (play-services-basement internals): the client
 * state that service.client's handler, connection tasks and ServiceConnector read and move, with
 * the members they call only. States: 1 disconnected, 2 connecting, 3 connecting again by the local
 * fallback, 4 connected, 5 disconnecting.
 */
package service.client;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ServiceClient {

    /** Told when the connection comes up or is suspended. */
    public interface ConnectedCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    /** Told when the connection fails. */
    public interface FailureCallbacks {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Told the outcome of every service binding: success (RESULT_SUCCESS) too, not only failures. */
    public interface BindingReport {
        void onConnectionFailed(ConnectionResult result);
    }

    /** Token of the current connection attempt; events carrying another one are stale. */
    final AtomicInteger currentToken = new AtomicInteger(0);
    final Handler handler;
    final BindingReport connectionFailedListener = new BindingReport() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // A successful binding is no failure: only a failed one reaches the failure callbacks.
            if (!result.isSuccess() && failureCallbacks != null) {
                failureCallbacks.onConnectionFailed(result);
            }
        }
    };

    private final Object lock = new Object();
    private final Object serviceLock = new Object();
    private final ConnectedCallbacks connectedCallbacks;
    private final FailureCallbacks failureCallbacks;
    private int state = 1;
    private IInterface service;
    private IServiceBroker serviceBroker;
    private ConnectionResult errorResult;

    protected ServiceClient(Looper looper, ConnectedCallbacks connectedCallbacks, FailureCallbacks failureCallbacks) {
        this.handler = new ClientHandler(this, looper);
        this.connectedCallbacks = connectedCallbacks;
        this.failureCallbacks = failureCallbacks;
    }

    /** The descriptor the service's binder must report. */
    protected abstract String getServiceDescriptor();

    /** The service interface over the bound binder. */
    protected abstract IInterface createServiceInterface(IBinder binder);

    /** Extra data handed to onConnected; none by default. */
    protected Bundle getConnectionBundle() {
        return null;
    }

    /** Whether a failed connection may be tried again by the local fallback; no by default. */
    public boolean isUsable() {
        return false;
    }

    /** A connection attempt, first or again, is under way. */
    public final boolean isRetrying() {
        synchronized (lock) {
            return state == 2 || state == 3;
        }
    }

    /** The connecting state, first attempt or the local fallback's: the same states as isRetrying. */
    public final boolean isConnecting() {
        return isRetrying();
    }

    /** Called once a connection has failed; a subclass acts on it. */
    protected void handleConnectionResult(ConnectionResult result) {
    }

    /** Called once a connection has been suspended; a subclass acts on it. */
    protected void notifyDisconnected(int cause) {
    }

    /** The service was bound with this status: the outcome is checked on the handler. */
    protected final void onConnectionEvent(int statusCode, Bundle resolution, int token) {
        handler.sendMessage(handler.obtainMessage(7, token, -1, new ErrorConnectTask(this, statusCode, resolution)));
    }

    static void setErrorResult(ServiceClient client, ConnectionResult result) {
        client.errorResult = result;
    }

    static ConnectionResult getConnectionResult(ServiceClient client) {
        return client.errorResult;
    }

    static boolean isRetryable(ServiceClient client) {
        return client.isUsable();
    }

    /** The local fallback is already being tried. */
    static boolean isConnectPending(ServiceClient client) {
        synchronized (client.lock) {
            return client.state == 3;
        }
    }

    static void setState(ServiceClient client, int state, IInterface service) {
        // This only records the state and service, unlike BaseGmsClient, whose state change also
        // binds the service on entering states 2 and 3 and unbinds it on going back to 1.
        synchronized (client.lock) {
            client.state = state;
            client.service = service;
        }
    }

    /** Moves from one state to another only when the client is in the first one. */
    static boolean transitionState(ServiceClient client, int from, int to, IInterface service) {
        synchronized (client.lock) {
            if (client.state != from) {
                return false;
            }
            setState(client, to, service);
            return true;
        }
    }

    /** The connection attempt failed with this status code. */
    static void setErrorState(ServiceClient client, int statusCode) {
        client.handler.sendMessage(client.handler.obtainMessage(4, client.currentToken.get(), statusCode));
    }

    static ConnectedCallbacks getConnectedCallbacks(ServiceClient client) {
        return client.connectedCallbacks;
    }

    static FailureCallbacks getFailureCallbacks(ServiceClient client) {
        return client.failureCallbacks;
    }

    static Object getServiceLock(ServiceClient client) {
        return client.serviceLock;
    }

    static void setService(ServiceClient client, IServiceBroker broker) {
        client.serviceBroker = broker;
    }
}
