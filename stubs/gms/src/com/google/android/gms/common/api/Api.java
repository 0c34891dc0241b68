/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base,
 * not on the class path), with only Api.ApiOptions.Optional, the options type that
 * service.client.ApiKey implements.
 */
package com.google.android.gms.common.api;

public final class Api {

    private Api() {
    }

    /** Options an API client may be built with. */
    public interface ApiOptions {

        /** The options of an API whose options are optional: it takes none. */
        interface Optional extends ApiOptions {
        }
    }
}
