/*
 * Produces an executor object each time create is called.
 */
package provider;

/**
 * Creates the executor it is named for on each create().
 */
public interface ExecutorFactory {
    Object create();
}
