/*
 * Marker type; its private constructor means only null can be passed for it.
 */
package service.client;

/**
 * Marker type of ApiKeyBuilder's constructor; it is never instantiated, callers pass null.
 */
final class BuilderTag {
    private BuilderTag() {
    }
}
