/*
 * Marker type; its private constructor means only null can be passed for it.
 */
package service.client;

/**
 * Marker type of ApiKey's constructor; it is never instantiated, callers pass null.
 */
final class ApiKeyTag {
    private ApiKeyTag() {
    }
}
