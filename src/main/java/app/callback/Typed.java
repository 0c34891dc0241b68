package app.callback;

/**
 * Marker of an element that has a type.
 */
public interface Typed {
}
