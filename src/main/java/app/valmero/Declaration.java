package app.valmero;

/**
 * Marker of a declaration: something that has a name in the code it describes.
 */
public interface Declaration {
}
