/*
 * The sentinel is one private object created once, so suspendedMarker() always returns the same
 * reference.
 */
package app.coroutines;

/**
 * A suspending call returns suspendedMarker() instead of a value when it has suspended.
 */
public final class SuspendMarkers {
    private static final Object SUSPENDED = new Object();

    private SuspendMarkers() {
    }

    public static Object suspendedMarker() {
        return SUSPENDED;
    }
}
