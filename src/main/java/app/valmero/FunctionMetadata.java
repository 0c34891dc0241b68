/*
 * Symbol that is also a Callback, exposing five boolean modifier queries.
 */
package app.valmero;

import app.function.Callback;

public interface FunctionMetadata extends Symbol, Callback {
	boolean isExternal();

	boolean isInfix();

	boolean isInline();

	boolean isOperator();

	boolean isSuspend();
}
