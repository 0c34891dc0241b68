/*
 * Keeps the tag given at construction in a final field.
 */
package app.core;

/**
 * A logger named by the tag of the class that owns it.
 */
public final class Logger {
    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }
}
