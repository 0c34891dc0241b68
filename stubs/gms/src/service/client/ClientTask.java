/*
 * Stand-in for Google Play services' BaseGmsClient connection task (play-services-basement
 * internals): the outcome of a service binding, queued on the client's handler. Status 0 means
 * bound: verify() then decides; any other status is a failure with that code.
 */
package service.client;

import android.app.PendingIntent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

abstract class ClientTask extends CallbackHolder {
    private final ServiceClient client;
    private final int statusCode;
    private final Bundle resolution;

    protected ClientTask(ServiceClient client, int statusCode, Bundle resolution) {
        this.client = client;
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    protected abstract void handleResult(ConnectionResult result);

    protected abstract boolean verify();

    @Override
    protected final void deliverCallback() {
        if (statusCode == ConnectionResult.SUCCESS) {
            if (!verify()) {
                ServiceClient.setState(client, 1, null);
                handleResult(new ConnectionResult(ConnectionResult.INTERNAL_ERROR, null));
            }
            return;
        }
        ServiceClient.setState(client, 1, null);
        PendingIntent pendingIntent = resolution != null ? (PendingIntent) resolution.getParcelable("pendingIntent") : null;
        handleResult(new ConnectionResult(statusCode, pendingIntent));
    }
}
