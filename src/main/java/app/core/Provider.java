/*
 * Single-method supplier: get() takes no arguments and returns an Object.
 */
package app.core;

/**
 * Supplies an instance on each get(); each factory says whether it is new or shared.
 */
public interface Provider {
    Object get();
}
