/*
 * Only a private constructor exists, so no outside code can create one.
 */
package app.tasks;

/**
 * Marker type of BlockingListener's constructor; it is never instantiated, callers pass null.
 */
final class SyntheticMarker {
    private SyntheticMarker() {
    }
}
