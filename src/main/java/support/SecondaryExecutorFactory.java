/*
 * Creates a single-thread executor like the primary factory, but with BackgroundThreadFactory, and
 * registers it before returning it.
 */
package support;

import provider.ExecutorFactory;
import provider.ExecutorRegistry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class SecondaryExecutorFactory implements ExecutorFactory {
    @Override
    public final Object create() {
        // BackgroundThreadFactory is the only difference from PrimaryExecutorFactory.
        final ExecutorService executor = Executors.newSingleThreadExecutor(BackgroundThreadFactory.INSTANCE);
        ExecutorRegistry.register(executor);
        return executor;
    }
}
