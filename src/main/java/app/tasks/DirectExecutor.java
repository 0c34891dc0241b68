/*
 * Runs each runnable at once on the calling thread, with no queueing.
 */
package app.tasks;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {

    public final void execute(Runnable runnable) {
        runnable.run();
    }
}
