/*
 * Takes one untyped argument and returns an untyped result, so callers cast.
 */
package app.callback;

/**
 * One-argument function: a predicate, a transform or a next-value function of the sequences.
 */
public interface UnaryFunction {

    Object invoke(Object obj);

}
