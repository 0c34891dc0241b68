/*
 * Chained builder: the settings and options methods return a builder, and build yields an
 * AdRequest.
 */
package app.ads.request;

import com.google.android.gms.internal.ads.p31;

public interface AdRequestBuilder {

    AdRequestBuilder withSettings(p31 settings);

    AdRequestBuilder withConfig(AdRequestOptions options);

    AdRequest build();
}
