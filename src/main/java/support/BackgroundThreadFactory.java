/*
 * Singleton thread factory whose threads lower their own priority before running the given task.
 */
package support;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

/**
 * Threads that run their work at Android's background priority, below the UI thread.
 */
enum BackgroundThreadFactory implements ThreadFactory {
    INSTANCE;

    @Override
    public Thread newThread(final Runnable runnable) {
        return new Thread(new Runnable() {
            @Override
            public void run() {
                // The priority is set inside run because Process.setThreadPriority acts on the
                // calling thread, which only exists once the new thread starts.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                runnable.run();
            }
        });
    }
}
