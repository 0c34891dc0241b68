package app.util.resource;

/**
 * Told when a resource is released; NullCloseable holds none, so it is never told.
 */
public interface ReleaseCallback {
}
