package app.ads.request;

/**
 * What an AdRequestBuilder builds.
 */
public interface AdRequest {
}
