package app.ads.request;

/**
 * The configuration an AdRequestBuilder is given.
 */
public interface AdRequestOptions {
}
