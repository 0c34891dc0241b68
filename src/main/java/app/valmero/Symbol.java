package app.valmero;

/**
 * Marker of a callable symbol: a function or a property that can be called.
 */
public interface Symbol {
}
