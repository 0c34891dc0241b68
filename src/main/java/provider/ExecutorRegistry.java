/*
 * Checks an executor on its way from a factory, failing fast with a NullPointerException on null.
 */
package provider;

import java.util.concurrent.ExecutorService;

/**
 * Takes in an executor that a factory made; a factory must never hand out null.
 */
public final class ExecutorRegistry {

    private ExecutorRegistry() {
    }

    /**
     * Returns the same instance it was given, unchanged.
     */
    public static ExecutorService register(ExecutorService executor) {
        if (executor == null) {
            throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
        }
        return executor;
    }
}
