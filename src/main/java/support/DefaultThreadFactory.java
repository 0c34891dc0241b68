/*
 * Singleton thread factory that wraps each task in a plain Thread.
 */
package support;

import java.util.concurrent.ThreadFactory;

/**
 * Plain threads at normal priority.
 */
enum DefaultThreadFactory implements ThreadFactory {
    INSTANCE;

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable);
    }
}
