/*
 * Stand-in for Google Play services' IGmsServiceBroker (play-services-basement internals): the
 * broker interface that ServiceConnector stores once the service is bound.
 */
package service.client;

import android.os.IInterface;

/**
 * It has no methods, unlike IGmsServiceBroker, which declares getService.
 */
public interface IServiceBroker extends IInterface {
}
