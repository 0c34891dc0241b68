/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api (play-services-base,
 * not on the class path) under the obfuscated name the code uses: d_2 is Api.ApiOptions.Optional,
 * the options type that service.client.ApiKey implements.
 */
package com.google.android.gms.common.api;

public final class a_2 {

    private a_2() {
    }

    /** Options an API client may be built with; an API whose options are optional takes none. */
    public interface d_2 {
    }
}
