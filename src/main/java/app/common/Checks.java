/*
 * Static guards: each returns or does nothing when the check holds, and otherwise throws with the
 * message converted to text by String.valueOf.
 */
package app.common;

/**
 * Argument and state checks that fail fast with the given message.
 */
public final class Checks {

    private Checks() {
    }

    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static Object checkNotNull(Object reference, Object errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into the text "null", so the intended exception
            // is still thrown.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static void checkState(boolean expression, Object errorMessage) {
        if (!expression) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
