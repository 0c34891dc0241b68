package app.function;

/**
 * Common marker of every function type: callbacks of any arity and function declarations.
 */
public interface Callback {
}
