package app.callback;

/**
 * Marker of an element that may carry annotations.
 */
public interface Annotated {
}
