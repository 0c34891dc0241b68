/*
 * Annotated Declaration that yields one untyped value through get().
 */
package app.valmero;

import app.callback.Annotated;

public interface ValueSource extends Declaration, Annotated {
	Object get();
}
