/*
 * Shared executors: directExecutor runs inline, and mainThreadExecutor posts to the main thread.
 */
package app.tasks;

import java.util.concurrent.Executor;

public abstract class TaskExecutors {

    static final Executor directExecutor = new DirectExecutor();
    public static final Executor mainThreadExecutor = new MainThreadExecutor();
}
